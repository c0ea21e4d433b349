/*
 * Sends GET, form POST and download requests on a fresh thread per call. Every URL is rewritten to
 * the configured server and percent-escaped, and results come back through reply, which posts to
 * the handler's thread. reply closes the progress dialog, settles the request type, then either
 * shows a toast or dispatches a message wrapping the result. The shared type field, its
 * typeVersion counter and the last JSON reply are instance state, so one instance handles one
 * logical request at a time.
 */
package com.braravik.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 网络请求: 后台线程发送, 结果在 handler 的线程上交给 handler.
 * 成功 msg.what=500, 失败 404 (仅 setSendFail(true) 时, 否则提示服务器拒绝的 message 或网络错误),
 * msg.obj 为 AbstractRequest (type 为当前 getType(), object 为回复的 JSONObject 或失败码).
 */
public class HttpSendUtil {
	private Context context;
	private Handler handler;
	private String type = "";
	/** setType 的次数; 发送后再 setType 的请求, 回复时用新的 type */
	private int typeVersion;
	private JSONObject json;
	private boolean sendFail = false;
	private boolean isshowWindow = true;
	private ProgressDialog dialog;

	public HttpSendUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** url 的 scheme://host[:port] 换成服务器设置 braravik.server, 路径与参数不变 */
	public static String local(String url) {
		int i = url.indexOf("://"), j = i < 0 ? 0 : i + 3;
		while (j < url.length() && "/?#".indexOf(url.charAt(j)) < 0)
			j++;
		// Falls back to a built-in default server when the braravik.server property is unset; a
		// URL with no path yields just the server.
		return System.getProperty("braravik.server", "http://127.0.0.1:8765") + url.substring(j);
	}

	public void sendHttpGet(String url, String type) {
		send(url, null, type, null, isshowWindow);
	}

	public void sendHttpPost(String url, String value, String type, String key) {
		send(url, encode(key) + "=" + encode(value), type, null, isshowWindow);
	}

	public void sendHttpPost(String url, ArrayList<String> values, String type, ArrayList<String> keys) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keys.size(); i++)
			body.append(i > 0 ? "&" : "").append(encode(keys.get(i))).append('=').append(encode(values.get(i)));
		send(url, body.toString(), type, null, isshowWindow);
	}

	/** 第二个参数各调用处均为 null */
	public void sendHttpPost(String url, Object none, ArrayList<String> values, String type, ArrayList<String> keys) {
		sendHttpPost(url, values, type, keys);
	}

	/** 下载 url 存为 path; 成功回 500, object 为 path */
	public void Download(String url, String path, String type, boolean isshowWindow) {
		send(url, null, type, path, isshowWindow);
	}

	/** 本地结果按成功回复交给 handler */
	public void addHandlerSuccess(Object obj, String type) {
		reply(500, obj, typeVersion, type, null);
	}

	public void addHandlerFail(int code, String type) {
		reply(404, code, typeVersion, type, null);
	}

	private void send(final String url, final String body, final String type, final String path, boolean show) {
		this.type = type;
		// The version captured here lets reply tell whether setType ran after this send.
		final int version = typeVersion;
		if (show)
			showWindow();
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				int code = -1;
				String refusal = null;
				try {
					// Rewriting runs before escaping, so the configured server is escaped too; "%"
					// passes through unchanged, so already-encoded URLs are not encoded twice.
					HttpURLConnection conn = (HttpURLConnection) new URL(escape(local(url))).openConnection();
					// 15 s to connect and 30 s to read; a timeout ends up as a failure carrying
					// code -1, or the HTTP code if it was already read.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// Any status other than 200 is a failure; the error body's "message" is kept
					// only when that body parses.
					code = conn.getResponseCode();
					if (code == 200) {
						byte[] data = read(conn.getInputStream());
						if (path == null) {
							result = JSONObject.parseObject(new String(data, "UTF-8"));
						} else {
							FileOutputStream out = new FileOutputStream(path);
							out.write(data);
							out.close();
							result = path;
						}
					} else if (conn.getErrorStream() != null) {
						refusal = JSONObject.parseObject(new String(read(conn.getErrorStream()), "UTF-8")).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success is judged by a non-null result, not by the status alone, so a 200 whose
				// body yields no object is reported as 404 carrying code 200.
				reply(result != null ? 500 : 404, result != null ? result : (Object) code, version, type, refusal);
			}
		}.start();
	}

	/** refusal: 服务器拒绝时回复中的 message, 不处理失败的调用者以它代替网络错误提示 */
	private void reply(final int what, final Object obj, final int version, final String sentType, final String refusal) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeWindow();
				// If setType ran after this request was sent, the newer type is kept.
				if (version == typeVersion)
					type = sentType;
				// Unless setSendFail(true) was called, failures never reach the handler; the user
				// sees only a toast.
				if (what == 404 && !sendFail) {
					UTil.showToast(context, refusal != null ? refusal : "网络君貌似出走了，请稍后再试！");
					return;
				}
				// json is replaced on every delivered reply, and becomes null for downloads and
				// failures.
				json = obj instanceof JSONObject ? (JSONObject) obj : null;
				AbstractRequest request = new AbstractRequest();
				request.setType(type);
				request.setObject(obj);
				// dispatchMessage runs the handler at once on this posted Runnable's thread
				// instead of queueing a second message.
				handler.dispatchMessage(handler.obtainMessage(what, request));
			}
		});
	}

	private static String encode(String s) {
		try {
			// A null value becomes an empty string, so a missing field is sent as "key=".
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 地址中的空格、中文等字符按 UTF-8 百分号编码 */
	private static String escape(String url) {
		StringBuilder b = new StringBuilder();
		// URLEncoder turns a space into "+", which is replaced with "%20" for paths; a CJK
		// character becomes its UTF-8 bytes, each percent-encoded.
		for (char c : url.toCharArray())
			b.append(c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0 ? String.valueOf(c)
					: encode(String.valueOf(c)).replace("+", "%20"));
		return b.toString();
	}

	/** 读完并关闭 in (UTil 读草稿也用它) */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Stops on a 0 or -1 read; the stream is closed only after a normal finish, not if read
		// throws.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	public void showWindow() {
		// One dialog is created lazily and reused, so overlapping requests share it and the first
		// reply to arrive dismisses it.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载中...");
		}
		if (!dialog.isShowing())
			dialog.show();
	}

	public void removeWindow() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void setIsshowWindow(boolean isshowWindow) {
		this.isshowWindow = isshowWindow;
	}

	public void setSendFail(boolean sendFail) {
		this.sendFail = sendFail;
	}

	public void setType(String type) {
		this.type = type;
		// Each call bumps the version, so a reply to an earlier send no longer overwrites this
		// type.
		typeVersion++;
	}

	public String getType() {
		return type;
	}

	public JSONObject getJson() {
		return json;
	}
}
