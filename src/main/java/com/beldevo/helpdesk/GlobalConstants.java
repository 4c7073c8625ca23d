/*
 * Holds process-wide state and constants: a mutable list of Yetai items, a download id, the server
 * endpoint URLs that activities pass to Volley POST requests, and the app's version code and name.
 * The activities here read AUTH_CODE and SEND_SMS; the other fields are reached only through their
 * public static names.
 */
package com.beldevo.helpdesk;

import com.beldevo.helpdesk.bean.Yetai;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract only so it can't be instantiated; every field of the nested interfaces is implicitly
 * public, static and final.
 */
public abstract class GlobalConstants {
	/**
	 * Starts empty and, being public, static and not final, can be read, filled or even replaced
	 * by any class in the process.
	 */
	public static List<Yetai> yetais = new ArrayList<Yetai>();

	/** 下载该应用使用的广播ID */
	public static long downLoadId = -1;

	// 接口
	public interface WebApi {
		/** 发送短信 */
		public static final String SEND_SMS = "https://api.helpdesk.example/adviser/api/user/sendsms";
		/** 校验邀请码 */
		public static final String AUTH_CODE = "https://api.helpdesk.example/adviser/api/user/CheckInvitationCode";
		/** 注册接口 */
		public static final String CREATE_ACCOUNT = "https://api.helpdesk.example/adviser/api/user/createaccount";
		/** 申请成为行家接口 */
		public static final String APPLY = "https://api.helpdesk.example/adviser/api/user/AddApplyForReg";
		/** 登录 */
		public static final String LOGIN = "https://api.helpdesk.example/adviser/api/user/login";
		/** 用户添加自己基本信息 */
		public static final String USER_INFO = "https://api.helpdesk.example/adviser/api/user/adduserinfo";
		/** 新增问卷调查 */
		public static final String QUESTION_SUBMIT = "https://api.helpdesk.example/adviser/api/user/submitquestion";
		/** 上传用户头像 */
		public static final String UPLOAD_AVATAR = "https://api.helpdesk.example/adviser/api/user/uploadavatar";
		/** 找回密码 */
		public static final String RETRIEVE_PWD = "https://api.helpdesk.example/adviser/api/user/RetrievePassword";
		/** 修改密码 */
		public static final String CHANGE_PWD = "https://api.helpdesk.example/adviser/api/user/changepassword";
		/** 活动列表 */
		public static final String HUODONG_LIST = "https://api.helpdesk.example/adviser/api/user/getactivitylist";
		/**标签行家列表*/
		public static final String LABEL_HANGJIA_LIST="https://api.helpdesk.example/adviser/api/user/tagexpertlist";
		/**每日一句*/
		public static final String DAILY_SLOGAN="https://api.helpdesk.example/adviser/api/user/DailySentence";
		/** 行家列表 */
		public static final String HANGJIA_LIST = "https://api.helpdesk.example/adviser/api/user/getexpertlist";
		/** 行家详情 */
		public static final String HANGJIA_DETAIL = "https://api.helpdesk.example/adviser/api/user/getexpertdetail";
		/** 标签列表 */
		public static final String LABEL_LIST = "https://api.helpdesk.example/adviser/api/user/experttaglist";
		/** 获取版本信息 */
		public static final String VERSION = "https://api.helpdesk.example/adviser/api/user/checkversion";
		/** 获取业态列表 */
		public static final String GET_YETAI = "https://api.helpdesk.example/adviser/api/user/GetRetailFormats";

		/** 收藏行家 */
		public static final String HOUSE = "https://api.helpdesk.example/adviser/api/user/addfavorite";

		/** 收藏列表 */
		public static final String HOUSE_LIST = "https://api.helpdesk.example/adviser/api/user/favoritelist";

		/** 订单列表 */
		public static final String ORDER_LIST = "https://api.helpdesk.example/adviser/api/user/userexpertorderlist";
	}

	// 最新版本号
	public interface VersionInfo {
		/**
		 * Integer form of the version, suited to ordering comparisons; keep it in step with
		 * VERSION_NAME below.
		 */
		public static final int VERSION_CODE = 4;
		/**
		 * Human-readable form of the same version as VERSION_CODE.
		 */
		public static final String VERSION_NAME = "1.2.1";
	}
}
