/*
 * Gives a one-line preview of a chat message: a text message's body, or a bracketed label for
 * image, voice, video, location and every other type.
 */
package com.beldevo.helpdesk.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/** 消息摘要: 文字消息取其内容, 其它类型给出简短说明 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case VIDEO:
			return "[视频]";
		case LOCATION:
			return "[位置]";
		default:
			return "[文件]";
		}
	}
}
