// Stand-in for the IM SDK's EMCallBack: the result of a login or send in the in-memory messaging service.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
