// Stand-in for the IM SDK's EMMessage: one message of the in-memory messaging service.
package com.easemob.chat;

import java.util.UUID;

/**
 * Each message gets a random UUID as its id when it is built, and direct stays public so the
 * messaging service can set it on send or delivery.
 */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final Type type;
	private final String msgId = UUID.randomUUID().toString();
	private MessageBody body;
	private String from, to;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}
}
