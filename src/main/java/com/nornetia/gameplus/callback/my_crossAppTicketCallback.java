/*
 * Single-method callback interface that hands a result map to its implementer.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_crossAppTicketCallback {
	public void callback(Map<?, ?> map);
}
