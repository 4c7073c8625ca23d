/*
 * Supplies fragments with an ErrorListener that turns each Volley error type into a short toast.
 * If a progress dialog was passed in, it cancels that dialog first. Error types not matched by any
 * branch show no toast.
 */
package com.beldevo.helpdesk.activity.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.beldevo.helpdesk.utils.ToastUtils;

public class BaseFragment extends Fragment{

	public class ErrorListener implements Response.ErrorListener{
		private ProgressDialog dialog;

		public ErrorListener(){
			super();
		}

		/**
		 * The no-argument constructor leaves dialog null, so no dialog is cancelled.
		 */
		public ErrorListener(ProgressDialog dialog){
			this.dialog=dialog;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if(dialog!=null){
				dialog.cancel();
			}
			// Volley's NoConnectionError is a subclass of NetworkError, so it is excluded here to
			// reach its own message further down.
			if(error instanceof NetworkError&&!(error instanceof NoConnectionError)){
				ToastUtils.show(getActivity(), "网络错误");
			}else if(error instanceof ServerError){
				ToastUtils.show(getActivity(), "服务器错误");
			}else if(error instanceof AuthFailureError){
				ToastUtils.show(getActivity(), "身份验证错误");
			}else if(error instanceof ParseError){
				ToastUtils.show(getActivity(), "数据解析失败");
			}else if(error instanceof NoConnectionError){
				ToastUtils.show(getActivity(), "网络连接失败");
			}else if(error instanceof TimeoutError){
				ToastUtils.show(getActivity(), "网络连接超时");
			}
		}
	}
}
