/*
 * Shows one Topic, passed as the serializable "topic" extra, under the heading from the "name"
 * extra.
 */
package com.beldevo.helpdesk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldevo.helpdesk.bean.Topic;
import com.beldevo.im.R;

/**
 * 
 * 话题详情界面
 *
 */
public class LinkTopicDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Topic t = (Topic) getIntent().getSerializableExtra("topic");
		String name = getIntent().getStringExtra("name");
		// Without a topic the activity finishes before any layout is set, so the view lookups
		// below never run.
		if (t == null) {
			back(null);
		} else {
			setContentView(R.layout.a_topic_detail);
			((TextView) findViewById(R.id.topic_name)).setText(name);
			((TextView) findViewById(R.id.title)).setText(t.getTopictitle());
			((TextView) findViewById(R.id.content)).setText(t.getTopiccontent());
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

}
