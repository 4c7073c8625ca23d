// Stand-in for the IM SDK's EMConversation: the messages with one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unread;

	EMConversation(String username) {
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void addMessage(EMMessage msg) {
		if (!messages.contains(msg))
			messages.add(msg);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public void resetUnreadMsgCount() {
		unread = 0;
	}
}
