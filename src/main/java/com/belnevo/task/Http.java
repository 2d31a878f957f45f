/*
 * Builds GET addresses for the task list, the shop types and the shop list, reads each answer as
 * UTF-8 text and turns it into a model by reflection. The answer's "status" goes into the model's
 * status field. Each object of its "data" array becomes one item whose declared fields are filled
 * from the keys of the same names. Any failure along the way is printed and turns into null.
 */
package com.belnevo.task;

import android.content.Context;

import com.belnevo.app.MyApplication;
import com.belnevo.model.Constant;
import com.belnevo.model.ShopInfoModel;
import com.belnevo.model.ShopModel;
import com.belnevo.model.ShopTypeDataModel;
import com.belnevo.model.ShopTypeModel;
import com.belnevo.model.TaskDataModel;
import com.belnevo.model.TaskModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to the shop server. Each answer is JSON with "status" and "data"; its fields are copied
 * into the model's fields of the same name. A failed request gives null.
 */
public class Http {
	private static final int TIME_OUT = 10 * 1000;

	public Http(Context context) {
	}

	public TaskModel getLeftData(int page, String lastId) {
		// Example: page 2 and a null lastId give URL_LEFT + "?page=2&id=", since encode turns null
		// into an empty value.
		return getModel(Constant.URL_LEFT + "?page=" + page + "&id=" + encode(lastId),
				TaskModel.class, TaskDataModel.class);
	}

	public ShopTypeModel getShopTypeData() {
		return getModel(Constant.URL_SHOP_TYPE, ShopTypeModel.class, ShopTypeDataModel.class);
	}

	/**
	 * The current location goes along, so the server can order the shops by distance.
	 */
	public ShopModel getShopData(String url, String type, int page, String order, String keyword, String lastId) {
		// Every text parameter is encoded, and a null location is sent as an empty value.
		return getModel(url + "?type=" + encode(type) + "&page=" + page + "&order=" + encode(order)
				+ "&keyword=" + encode(keyword) + "&id=" + encode(lastId)
				+ "&location=" + encode(MyApplication.getInstance().currentLocation),
				ShopModel.class, ShopInfoModel.class);
	}

	/**
	 * GET 请求，返回响应正文
	 */
	public static String getString(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		try {
			// Any answer but 200 is thrown as an IOException carrying the code, so callers never
			// parse an error page.
			if (conn.getResponseCode() != 200) {
				throw new IOException("response code " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is read fully before it is decoded, so a multi-byte character split across
			// two buffer reads stays whole.
			return out.toString("UTF-8");
		} finally {
			// Runs on both the normal path and the error path.
			conn.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			// Form encoding: "a b&c" becomes "a+b%26c", and null becomes "".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static <M> M getModel(String url, Class<M> modelClass, Class<?> itemClass) {
		try {
			JSONObject json = new JSONObject(getString(url));
			// The model and item classes need a no-argument constructor that newInstance can call.
			M model = modelClass.newInstance();
			setField(model, "status", json.optString("status"));
			// Without a "data" array, the model's data field keeps its default null.
			JSONArray array = json.optJSONArray("data");
			if (array != null) {
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Object data = itemClass.newInstance();
					for (Field field : itemClass.getDeclaredFields()) {
						// optString gives "" for a missing key, so absent keys become empty
						// strings. A declared field that is not a String would make set throw, and
						// the whole call would return null.
						setField(data, field.getName(), item.optString(field.getName()));
					}
					list.add(data);
				}
				setField(model, "data", list);
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only in the class itself, not in its superclasses; setAccessible
		// lets package-private fields be set from here.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
