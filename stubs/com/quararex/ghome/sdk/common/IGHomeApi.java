// The game platform SDK's API interface (com.quararex.ghome.sdk), which no registry serves: the
// callback through which each answer comes back.
package com.quararex.ghome.sdk.common;

import java.util.Map;

public interface IGHomeApi {
    interface Callback {
        void callback(int resultCode, String message, Map<String, String> data);
    }
}
