/*
 * Chat tab with the support account. It lists the local "support_user" conversation as prefixed
 * text lines, sends typed text to that account, and shows a slogan fetched when the view is built.
 * refresh rebuilds the list from the conversation and clears its unread count. It runs on resume
 * while the tab is visible, whenever the tab is shown, and after each send. The host activity must
 * be LinkMainActivity.
 */
package com.beldevo.helpdesk.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beldevo.helpdesk.GlobalConstants;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.activity.LinkMainActivity;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.CommonUtils;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 助手: 与客服的会话
 * 
 */
public class MainFragment extends BaseFragment {

	private View v;
	private TextView slogan;
	private EditText content;
	/**
	 * Backing list of the ArrayAdapter; refresh clears and refills it in place.
	 */
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.a_mainfragment, null);
		slogan = (TextView) v.findViewById(R.id.slogan);
		content = (EditText) v.findViewById(R.id.content);

		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, messages);
		((ListView) v.findViewById(R.id.message_list)).setAdapter(adapter);

		v.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ViewUtils.isFastDoubleClick())
					sendMessage();
			}
		});

		// Requested in each onCreateView, so recreating the view fetches the slogan again.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, GlobalConstants.WebApi.DAILY_SLOGAN, null, new SloganListener(),
				new ErrorListener());
		LinkApplication.getInstance().getRequestQueue().add(request);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden tab skips refresh here; onHiddenChanged handles the moment it is shown.
		if (!isHidden())
			refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden)
			refresh();
	}

	// 刷新会话并清除未读数
	public void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation("support_user");
		messages.clear();
		for (EMMessage m : conversation.getAllMessages()) {
			// Received messages get the "客服: " prefix and all others get "我: ". For example, a
			// sent message whose digest is "ok" shows as "我: ok".
			messages.add((m.direct == EMMessage.Direct.RECEIVE ? "客服: " : "我: ") + CommonUtils.getMessageDigest(m, getActivity()));
		}
		adapter.notifyDataSetChanged();
		// Marks the conversation read, then tells the host activity there are 0 new messages.
		conversation.resetUnreadMsgCount();
		((LinkMainActivity) getActivity()).showNewMessage(0);
	}

	private void sendMessage() {
		String text = content.getEditableText().toString();
		if (StringUtils.isEmpty(text))
			return;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt("support_user");
		// The message is added to the local conversation before sending, so the refresh below
		// shows it without waiting for the server.
		EMChatManager.getInstance().getConversation("support_user").addMessage(message);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Clears the input and redraws the list right after the send is queued.
		content.setText("");
		refresh();
	}

	private class SloganListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// The slogan changes only on a success code; otherwise the layout's own text
				// stays.
				if (StringUtils.isEmpty(JsonParse.checkCode(response)))
					slogan.setText(response.getString("Msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
