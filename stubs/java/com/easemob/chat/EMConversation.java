// Stand-in for the IM SDK's EMConversation: the messages with one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unread;

	EMConversation(String username) {
		this.username = username;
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

	public String getUserName() {
		return username;
	}
}
