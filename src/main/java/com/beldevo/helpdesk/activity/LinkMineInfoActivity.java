/*
 * Shows the signed-in user's profile from UserPreferenceUtils and lets each field be edited or the
 * avatar replaced. Tapping a field opens LinkMineUpdateActivity with a tag for that field under
 * request code 102, and any return from it re-reads the stored user through initView. Tapping the
 * avatar slides up a bottom sheet, and addImage then starts a gallery pick (194) or a camera
 * capture (1337). Both lead into a 1:1 crop (195), whose bitmap is saved as a JPEG and uploaded by
 * update. EditRequestCallBack handles the upload reply: it stores the new avatar and posts to
 * handler so the view is rebuilt.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.bean.LinkUser;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkMineInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Reloaded from preferences on every initView call, so it reflects the latest saved values;
	 * onClick and update read it.
	 */
	private LinkUser u;
	/**
	 * Bottom sheet holding the image source choices; its visibility decides whether Back closes
	 * the sheet or the screen.
	 */
	private View bottom;
	/**
	 * Backdrop shown behind the sheet; tapping it hides the sheet.
	 */
	private View bottom_background;
	private Animation animShow;
	private Animation animHide;
	/**
	 * Target file for a camera capture. It is kept across activity recreation through
	 * onSaveInstanceState because the 1337 result branch needs it to start the crop.
	 */
	private File output;

	/**
	 * Brings upload outcomes back to the activity: what 0 rebuilds the view from preferences after
	 * a new avatar is stored, and what 1 shows msg.obj as a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initView();
				break;
			case 1:
				ToastUtils.show(LinkMineInfoActivity.this,msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mineinfo);
		// Restore output before any result arrives; if the activity was recreated while the camera
		// was open, output would otherwise be null when the 1337 result is handled.
		if (savedInstanceState != null) {
			output = (File) savedInstanceState.getSerializable("output");
		}
		initView();
		addListener();
		initAnim();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("output", output);
	}

	/**
	 * Fills every field from the stored user, using an empty string for missing values except sex.
	 * Sex falls back to the same default string the editor writes for its first option. It is
	 * called again after edits and uploads, so it must stay repeatable: it re-finds the views and
	 * resets the backdrop listener each time.
	 */
	private void initView() {
		u = UserPreferenceUtils.getInstance().getLinkUser();
		((TextView) findViewById(R.id.nick_text)).setText(StringUtils.isEmpty(u
				.getNickname()) ? "" : u.getNickname());
		((TextView) findViewById(R.id.gender_text))
				.setText(StringUtils.isEmpty(u.getSex()) ? "男" : u.getSex());
		((TextView) findViewById(R.id.phone_text)).setText(StringUtils
				.isEmpty(u.getPhone()) ? "" : u.getPhone());
		((TextView) findViewById(R.id.email_text)).setText(StringUtils
				.isEmpty(u.getEmail()) ? "" : u.getEmail());
		((TextView) findViewById(R.id.area_text)).setText(StringUtils
				.isEmpty(u.getArea()) ? "" : u.getArea());
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The head drawable stands in while loading, for an empty avatar and on failure; images
		// are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		imageLoader.displayImage(u.getAvatar(),
				((ImageView) findViewById(R.id.head_t)), options);
		bottom = findViewById(R.id.bottom_layout);
		bottom_background = findViewById(R.id.bottom_background);
		bottom_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBottom();

			}
		});
	}

	private void initAnim() {
		// Slides the sheet up over 300 ms, starting one full own height below its final position
		// (y offset 1.0 to 0.0).
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300);

		// Reverse slide, from its position down by its own height (y offset 0.0 to 1.0).
		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animHide.setDuration(300);
	}

	private void addListener() {
		findViewById(R.id.nick).setOnClickListener(this);
		findViewById(R.id.email).setOnClickListener(this);
		findViewById(R.id.gender).setOnClickListener(this);
		findViewById(R.id.area).setOnClickListener(this);
		findViewById(R.id.phone).setOnClickListener(this);
		findViewById(R.id.head).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag selects the field in LinkMineUpdateActivity: 0 nickname, 1 email, 2 sex, 3 area.
		// Sex passes no current content. All of them use 102, so onActivityResult refreshes the
		// view afterwards.
		switch (v.getId()) {
		case R.id.head:
			showBottom();
			break;
		case R.id.nick:
			startActivityForResult(
					new Intent(LinkMineInfoActivity.this,
							LinkMineUpdateActivity.class).putExtra("tag", 0)
							.putExtra("content", u.getNickname()), 102);
			break;
		case R.id.gender:
			startActivityForResult(
					new Intent(LinkMineInfoActivity.this,
							LinkMineUpdateActivity.class).putExtra("tag", 2),
					102);
			break;
		case R.id.email:
			startActivityForResult(
					new Intent(LinkMineInfoActivity.this,
							LinkMineUpdateActivity.class).putExtra("tag", 1)
							.putExtra("content", u.getEmail()), 102);
			break;
		case R.id.area:
			startActivityForResult(
					new Intent(LinkMineInfoActivity.this,
							LinkMineUpdateActivity.class).putExtra("tag", 3)
							.putExtra("content", u.getArea()), 102);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 refreshes whatever the result code, since the editor finishes both after saving and
		// on back.
		if (requestCode == 102) {
			initView();
		} else if (requestCode == 401 && resultCode == RESULT_OK) {
			initView();
		} else if (requestCode == 194 && resultCode == RESULT_OK) {
			if (data != null) {
				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 195);
			}
		} else if (requestCode == 195 && resultCode == RESULT_OK) {
			if (data != null) {
				Bitmap bmap = data.getParcelableExtra("data");
				update(saveMyBitmap(bmap));
			}
		} else if (requestCode == 1337 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(output), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 195);
		}
	}

	private void showBottom() {
		bottom_background.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
		bottom.startAnimation(animShow);
	}

	private void hideBottom() {
		bottom_background.setVisibility(View.GONE);
		bottom.startAnimation(animHide);
		bottom.setVisibility(View.GONE);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 into LIM/DCIM under external storage, creating
	 * the folder if needed. The file is named by the current time in milliseconds. Returns the
	 * file path, or null on any exception while writing.
	 */
	private String saveMyBitmap(Bitmap mBitmap) {
		String cache = Environment.getExternalStorageDirectory()
				+ File.separator + "LIM" + File.separator + "DCIM";
		File d = new File(cache);
		if (!d.exists()) {
			d.mkdirs();
		}
		File f = new File(d.getPath() + File.separator
				+ System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return f.getPath();
	}

	/**
	 * Hides the sheet first, then starts the chosen source. The gallery path uses
	 * ACTION_GET_CONTENT for any image type and shows a toast when no app can handle it.
	 */
	public void addImage(View v) {
		hideBottom();
		switch (v.getId()) {
		case R.id.from_local:
			try {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT)
						.setType("image/*");
				startActivityForResult(i, 194);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.crop__pick_error,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.from_photo:
			// The camera writes its full image to a new timestamped file under
			// androidlinkshop/DCIM, and output records that file for the 1337 branch.
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String cache = Environment.getExternalStorageDirectory()
					+ File.separator + "androidlinkshop" + File.separator
					+ "DCIM";
			File d = new File(cache);
			if (!d.exists()) {
				d.mkdirs();
			}
			output = new File(d.getPath() + File.separator
					+ System.currentTimeMillis() + ".jpg");
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
			startActivityForResult(i, 1337);
			break;
		}

	}

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the sheet open only closes the sheet and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& bottom.getVisibility() == View.VISIBLE) {
			hideBottom();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handles the avatar upload reply and cancels the progress dialog in every case. An empty
	 * string from JsonParse.checkCode counts as success: the reply's Msg value is stored as the
	 * avatar, and message 0 makes initView pass it to the image loader. Any other checkCode
	 * string, a JSON parse error or an HTTP failure becomes a what-1 toast.
	 */
	class EditRequestCallBack extends RequestCallBack<String> {
		private ProgressDialog dialog;

		public EditRequestCallBack(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (dialog != null) {
				dialog.cancel();
			}
			try {
				JSONObject obj = new JSONObject(responseInfo.result);
				String msg = JsonParse.checkCode(obj);
				if ("".equals(msg)) {
					String face = obj.getString("Msg");
					UserPreferenceUtils.getInstance().setAvatar(face);
					handler.obtainMessage(0).sendToTarget();
				} else {
					handler.obtainMessage(1, msg).sendToTarget();
				}
			} catch (JSONException e) {
				handler.obtainMessage(1,
						getResources().getString(R.string.parse_json_error)).sendToTarget();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (dialog != null) {
				dialog.cancel();
			}
			handler.obtainMessage(1, "上传失败").sendToTarget();
		}

	}

	/**
	 * Shows a progress dialog that outside touches cannot dismiss, then sends a multipart POST. It
	 * carries the user's phone as username, the password, and the image file as imageData. The
	 * dialog is handed to EditRequestCallBack, which closes it; it is closed here only when
	 * building or sending the request throws.
	 */
	private void update(String path) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在上传中...");
		dialog.show();
		Log.i("info", u.getPhone());
		try {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", u.getPhone());
			params.addBodyParameter("password", u.getPassword());
			params.addBodyParameter("imageData", new File(path));
			http.send(HttpRequest.HttpMethod.POST,
					"https://api.helpdesk.example/adviser/api/user/uploadavatar",
					params, new EditRequestCallBack(dialog));
		} catch (Exception e) {
			if (dialog != null) {
				dialog.cancel();
			}
			ToastUtils.show(this, "请求异常");
		}
	}
}
