/*
 * Each getData call runs post on a new thread and delivers the result to the main looper, so the
 * callback may update views. Because post returns a failure object instead of null, the callback
 * always receives a JSONObject.
 */
package com.calrano.doctor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式 POST 参数到服务器，在主线程回调返回的 JSON 对象；
 * 请求失败或返回的不是 JSON 对象时回调 {"code":-1}
 */
public class LoadDataFromServer {

	private Context context;
	private String url;
	private Map<String, String> params;

	public LoadDataFromServer(Context context, String url,
			Map<String, String> params) {
		this.context = context;
		this.url = url;
		this.params = params;
	}

	public void getData(final DataCallBack dataCallBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject data = post();
				handler.post(new Runnable() {
					@Override
					public void run() {
						dataCallBack.onDataCallBack(data);
					}
				});
			}
		}).start();
	}

	private JSONObject post() {
		try {
			StringBuilder body = new StringBuilder();
			// Builds a form body in the map's iteration order; {"a":"x y","b":null} gives
			// "a=x+y&b=", with pairs ordered as the map yields them.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// For an HTTP error status HttpURLConnection throws here, which reaches the catch and
			// the failure object.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();

			// Valid JSON that is not an object, such as an array, falls through to the failure
			// object; invalid JSON throws and ends the same way.
			Object result = JSON.parse(bytes.toString("UTF-8"));
			if (result instanceof JSONObject) {
				return (JSONObject) result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject failure = new JSONObject();
		failure.put("code", -1);
		return failure;
	}

	public static interface DataCallBack {
		void onDataCallBack(JSONObject data);
	}
}
