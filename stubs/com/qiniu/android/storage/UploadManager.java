// Stand-in for Qiniu's UploadManager: Qiniu's cloud storage can't be reached here, so an upload stores the
// file under its key in the directory the backend replacement serves ("braravik.storage"), and answers the
// handler on the main thread as the SDK does: key, hash (SHA-1 hex), w, h (0 if not an image) and size.
package com.qiniu.android.storage;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class UploadManager {
	/**
	 * Unlike the SDK, which uploads on a background thread, this reads and writes the file on the
	 * calling thread and only posts the answer; options is ignored, so no progress or cancel
	 * handler runs.
	 */
	public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
		ResponseInfo info;
		JSONObject body = null;
		try {
			String[] parts = token.split(":");
			if (parts.length != 3 || new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), "UTF-8"))
					.getLong("deadline") < System.currentTimeMillis() / 1000) {
				info = new ResponseInfo(401, "bad or expired token");
			} else {
				byte[] data = Files.readAllBytes(file.toPath());
				File dir = new File(System.getProperty("braravik.storage", System.getProperty("java.io.tmpdir") + "/braravik-storage"));
				dir.mkdirs();
				Files.write(new File(dir, key).toPath(), data);
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
				Map<String, Object> m = new HashMap<>();
				m.put("key", key);
				m.put("hash", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data))));
				m.put("w", Math.max(bounds.outWidth, 0));
				m.put("h", Math.max(bounds.outHeight, 0));
				m.put("size", data.length);
				body = new JSONObject(m);
				info = new ResponseInfo(200, null);
			}
		} catch (IOException e) {
			info = new ResponseInfo(-3, "file error: " + e);
		} catch (Exception e) {
			info = new ResponseInfo(401, "bad token: " + e);
		}
		final ResponseInfo answer = info;
		final JSONObject response = body;
		new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, answer, response));
	}
}
