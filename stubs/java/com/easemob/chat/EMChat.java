// Stand-in for the IM SDK's EMChat: keeps the app context for the in-memory messaging service.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context context;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context appContext) {
		context = appContext;
		// a new process: the service starts signed out and with no listeners
		EMChatManager.getInstance().user = null;
		EMChatManager.getInstance().listeners.clear();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().user != null;
	}
}
