/*
 * Converts server responses, already parsed into org.json JSONObjects, into the app's bean objects
 * through one Gson instance. checkCode reads the result status. The single-object methods unwrap
 * the "EntityObject" key. The list methods walk the "Data" array, or "Data2" in json2LabelList,
 * and turn each element back into a string for a private per-type helper to map. Every public
 * method throws JSONException on null input, or when an expected key is missing or holds the wrong
 * JSON type.
 */
package com.beldevo.helpdesk.parse;

import com.google.gson.Gson;
import com.beldevo.helpdesk.bean.Hangjia;
import com.beldevo.helpdesk.bean.HangjiaDetail;
import com.beldevo.helpdesk.bean.House;
import com.beldevo.helpdesk.bean.Huodong;
import com.beldevo.helpdesk.bean.Label;
import com.beldevo.helpdesk.bean.LabelHangjia;
import com.beldevo.helpdesk.bean.LinkUser;
import com.beldevo.helpdesk.bean.Order;
import com.beldevo.helpdesk.bean.Topic;
import com.beldevo.helpdesk.bean.Yetai;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析对象
 * 
 */
public class JsonParse {

	/**
	 * Shared by all the static parse methods below, so no call creates its own Gson.
	 */
	private static Gson gson = new Gson();

	/**
	 * 检查请求返回的状态码
	 * @return json数据的Msg信息
	 * */
	public static String checkCode(JSONObject jobj) throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		// getInt throws JSONException if "Code" is absent or not numeric; for example
		// {"Code":1,"Msg":"busy"} returns "busy", while {"Code":0} returns "" without reading Msg,
		// so an empty result means Code was 0.
		int code = jobj.getInt("Code");
		if (code != 0) {
			// Only reached for a nonzero code, and getString throws if "Msg" is then missing.
			return jobj.getString("Msg");
		}
		return "";
	}

	/**
	 * 用户登录返回的json
	 * 
	 * @param jobj
	 * @throws JSONException
	 */
	public static LinkUser json2Linkuser(JSONObject jobj) throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		// The entity sits one level down under "EntityObject"; turning it back into a string lets
		// Gson fill LinkUser's fields by matching key names.
		JSONObject entityObject = jobj.getJSONObject("EntityObject");
		return gson.fromJson(entityObject.toString(), LinkUser.class);
	}

	/**
	 * 获取员工详情 返回的json
	 * 
	 * @param jobj
	 * @throws JSONException
	 */
	public static HangjiaDetail json2HangjiaDetail(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		// Same unwrapping as json2Linkuser, mapped onto HangjiaDetail instead.
		JSONObject entityObject = jobj.getJSONObject("EntityObject");
		return gson.fromJson(entityObject.toString(), HangjiaDetail.class);
	}

	/**
	 * 返回的json转化yetai
	 * */
	public static List<Yetai> json2YetaiList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		// "Data" must be a JSON array, or getJSONArray throws; an empty array gives an empty list,
		// not null.
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<Yetai> items = new ArrayList<Yetai>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			// Each element must be a JSON object; a non-object element makes getJSONObject throw
			// and no partial list is returned.
			Yetai y = json2Yetai(jsonarray.getJSONObject(i).toString());
			// Null results are skipped, so the list holds only mapped items and may be shorter
			// than the array.
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/**
	 * 返回的json转化Hangjia
	 * */
	public static List<Hangjia> json2HangjiaList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<Hangjia> items = new ArrayList<Hangjia>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			Hangjia y = json2Hangjia(jsonarray.getJSONObject(i).toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/**
	 * 返回的json转化Topic
	 * */
	public static List<Topic> json2TopicList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<Topic> items = new ArrayList<Topic>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			Topic y = json2Topic(jsonarray.getJSONObject(i).toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/**
	 * 返回的json转化Order
	 * */
	public static List<Order> json2OrderList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<Order> items = new ArrayList<Order>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			Order y = json2Order(jsonarray.getJSONObject(i).toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/**
	 * 返回的json转化House
	 * */
	public static List<House> json2HouseList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<House> items = new ArrayList<House>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			House y = json2House(jsonarray.getJSONObject(i).toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/**
	 * 返回的json转化 活动
	 * */
	public static List<Huodong> json2HuodongList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<Huodong> items = new ArrayList<Huodong>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			Huodong y = json2Huodong(jsonarray.getJSONObject(i).toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/**
	 * 返回的json 转换成 标签 数组
	 * */
	public static List<Label> json2LabelList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		// Reads "Data2" rather than "Data"; json2LabelList2 below reads "Data" with the same
		// per-element mapping, so the caller picks the method that matches the response's key.
		JSONArray jsonarray = jobj.getJSONArray("Data2");
		List<Label> items = new ArrayList<Label>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			Label y = json2Label(jsonarray.getJSONObject(i).toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/**
	 * 返回的json 转换成 标签 数组
	 * */
	public static List<Label> json2LabelList2(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<Label> items = new ArrayList<Label>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			Label y = json2Label(jsonarray.getJSONObject(i).toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	/*
	 * 返回的json 转换成 标签行家 数组
	 */
	public static List<LabelHangjia> json2LabelHangjiaList(JSONObject jobj)
			throws JSONException {
		if (jobj == null) {
			throw new JSONException("json is null");
		}
		JSONArray jsonarray = jobj.getJSONArray("Data");
		List<LabelHangjia> items = new ArrayList<LabelHangjia>();
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			// Same element-by-element pattern as the other list methods, mapped onto LabelHangjia.
			LabelHangjia y = json2LabelHangjia(jsonarray.getJSONObject(i)
					.toString());
			if (y != null) {
				items.add(y);
			}
		}
		return items;
	}

	// 解析 业态
	private static Yetai json2Yetai(String jsonStr) {
		// Gson sets each field whose name matches a JSON key, ignores unknown keys and leaves
		// fields without a key at their Java default values, and each private helper here uses
		// this same mapping.
		return gson.fromJson(jsonStr, Yetai.class);
	}

	// 解析 行家 信息
	private static Hangjia json2Hangjia(String jsonStr) {
		return gson.fromJson(jsonStr, Hangjia.class);
	}

	// 解析 topic
	private static Topic json2Topic(String jsonStr) {
		return gson.fromJson(jsonStr, Topic.class);
	}

	// 解析 order
	private static Order json2Order(String jsonStr) {
		return gson.fromJson(jsonStr, Order.class);
	}

	// 解析json 并返回House
	private static House json2House(String jsonStr) {
		return gson.fromJson(jsonStr, House.class);
	}

	// 解析 Huodong
	private static Huodong json2Huodong(String jsonStr) {
		return gson.fromJson(jsonStr, Huodong.class);
	}

	// 解析json 转换成 标签
	private static Label json2Label(String jsonStr) {
		return gson.fromJson(jsonStr, Label.class);
	}

	private static LabelHangjia json2LabelHangjia(String jsonStr) {
		return gson.fromJson(jsonStr, LabelHangjia.class);
	}
}
