// Stand-in for the IM SDK's EMChatOptions: the notice settings of the in-memory messaging service.
package com.easemob.chat;

public class EMChatOptions {
	private boolean sound = true, vibrate = true;

	public void setNoticeBySound(boolean on) {
		sound = on;
	}

	public void setNoticedByVibrate(boolean on) {
		vibrate = on;
	}

	public boolean getNoticedBySound() {
		return sound;
	}

	public boolean getNoticedByVibrate() {
		return vibrate;
	}
}
