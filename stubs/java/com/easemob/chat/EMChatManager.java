// Stand-in for the IM SDK's EMChatManager: an in-memory messaging service for running the app here.
// deliverMessage and reportConnectionError play the server's side.
package com.easemob.chat;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the signed-in user, conversations and connection listeners in memory, with no server:
 * login accepts any non-empty name and password, unlike the real SDK, which authenticates
 * remotely.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	String user;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	final List<EMConnectionListener> listeners = new ArrayList<EMConnectionListener>();
	private final EMChatOptions options = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void activityResumed() {
	}

	public void login(String user, String pwd, EMCallBack cb) {
		if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
			cb.onError(-1, "用户名或密码为空");
		} else {
			this.user = user;
			cb.onSuccess();
		}
	}

	public void logout() {
		user = null;
	}

	public void loadAllConversations() {
	}

	public String getNewMessageBroadcastAction() {
		// Reading the context needs EMChat.init to have run first.
		return "easemob.newmsg." + EMChat.getInstance().context.getPackageName();
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : conversations.values())
			for (EMMessage m : c.getAllMessages())
				if (m.getMsgId().equals(msgId))
					return m;
		return null;
	}

	public EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation(username);
			conversations.put(username, c);
		}
		return c;
	}

	public void sendMessage(EMMessage msg, EMCallBack cb) {
		if (user == null) {
			cb.onError(-1, "未登录");
			return;
		}
		msg.direct = EMMessage.Direct.SEND;
		msg.setFrom(user);
		getConversation(msg.getTo()).addMessage(msg);
		cb.onSuccess();
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(EMConnectionListener l) {
		listeners.add(l);
	}

	/** The service side: a message arrives from msg.getFrom(). */
	public void deliverMessage(EMMessage msg) {
		msg.direct = EMMessage.Direct.RECEIVE;
		EMConversation c = getConversation(msg.getFrom());
		c.addMessage(msg);
		c.unread++;
		EMChat.getInstance().context.sendOrderedBroadcast(
				new Intent(getNewMessageBroadcastAction()).putExtra("msgid", msg.getMsgId()), null);
	}

	/** The service side: the connection breaks with this error; the user is signed out. */
	public void reportConnectionError(int error) {
		user = null;
		for (EMConnectionListener l : listeners)
			l.onDisconnected(error);
	}
}
