// The upgrade SDK's callback interface (com.nornetia.gameplus.upgrade), which no registry serves: the
// events that sdgUpgradeU3dCallback receives.
package com.nornetia.gameplus.upgrade;

public interface UpgradeCallback {
	void onDownloadCancel();

	void onDownloadChange(int progress, int total);

	void onDownloadFinish(boolean success, String message);

	void onDownloadStart();

	void onError(String msgString);

	void onMD5CheckFinish(boolean success, String message);

	void onMD5CheckStart();

	void onUpgradeInfoResult(int retCode, String message);
}
