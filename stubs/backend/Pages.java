// Stand-in for the app's own backend server, which can't be had here: the pages the app's WebViews load
// (m/homePage.jsp, m/cartoon.jsp, m/ad/<id>.jsp) as plain HTML whose buttons call the app's _TC_A_ bridge,
// the files the Qiniu stand-in stores (/img/<key>), and the ad pictures and music of places.json (/res/).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static backend.Backend.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Builds what the WebViews load. page() picks home, cartoon or an ad found by adID in data()'s
 * "ads". Every HTML page starts with head(), whose script e() sends a button's data-m and data-p
 * as JSON {method, param} to _TC_A_.emit, and only when that bridge exists. edit() rewrites the
 * onclick so the button calls the bridge method of that name directly. Values put into the HTML go
 * through esc(); btn() turns a parameter that is not a String into JSON before escaping it.
 * cartoon() adds one to the topic's readNum before counting, so the count it shows includes the
 * current view. cartoon() also passes the remark list to initComment with "</" escaped, so the
 * JSON cannot end the script element early. file() resolves the key to its canonical path and
 * answers 404 for any path outside storage(). res() generates its files: a 640x320 striped PNG,
 * and a WAV of 16000 samples of 8-bit mono at 8000 Hz, which is two seconds.
 */
final class Pages {
	/** a stored upload; a style suffix after the extension ("-small", "!s") falls back to the file itself */
	static byte[] file(String key, Req q) throws IOException {
		File dir = storage().getCanonicalFile(), f = new File(dir, key).getCanonicalFile();
		if (!f.isFile()) f = new File(dir, key.replaceAll("^(.+\\.\\w+)[-!].*$", "$1")).getCanonicalFile();
		if (!f.toPath().startsWith(dir.toPath()) || !f.isFile()) throw no(404, "文件不存在");
		String t = URLConnection.guessContentTypeFromName(f.getName());
		q.type = t == null ? "application/octet-stream" : t;
		return Files.readAllBytes(f.toPath());
	}

	/** ad-RRGGBB.png: a striped picture of that colour; tone-HZ.wav: two seconds of that tone */
	static byte[] res(String name, Req q) throws IOException {
		Matcher m = Pattern.compile("ad-([0-9a-fA-F]{6})\\.png").matcher(name);
		if (m.matches()) {
			int rgb = Integer.parseInt(m.group(1), 16);
			BufferedImage img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 320; y++) for (int x = 0; x < 640; x++) img.setRGB(x, y, (x + y) / 40 % 2 == 0 ? rgb : rgb | 0x404040);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			q.type = "image/png";
			return b.toByteArray();
		}
		m = Pattern.compile("tone-(\\d{2,4})\\.wav").matcher(name);
		if (!m.matches()) throw no(404, "文件不存在");
		int hz = Integer.parseInt(m.group(1)), n = 16000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(ISO_8859_1)).putInt(n);
		for (int i = 0; i < n; i++) b.put((byte) (128 + 90 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
		q.type = "audio/wav";
		return b.array();
	}

	static String page(String name, Req q) throws IOException {
		if (name.equals("homePage.jsp")) return home(q);
		if (name.equals("cartoon.jsp")) return cartoon(q);
		Matcher m = Pattern.compile("ad/(\\w+)\\.jsp").matcher(name);
		if (m.matches())
			for (Object a : data().getJSONArray("ads"))
				if (((JSONObject) a).getString("adID").equals(m.group(1))) {
					JSONObject ad = (JSONObject) a;
					return head(ad.getString("title")) + "<h1>" + esc(ad.get("title")) + "</h1><p>" + esc(ad.get("desc")) + "</p>"
							+ btn("分享给微信好友", "wechatShare", o("title", ad.get("title"), "summary", ad.get("desc"), "targetUrl", q.base + "/m/" + name)) + "</body></html>";
				}
		throw no(404, "页面不存在");
	}

	static String esc(Object s) {
		return String.valueOf(s == null ? "" : s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static String head(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:8px}img{max-width:100%}button{margin:2px}</style>"
				+ "<script>function e(b){if(window._TC_A_)_TC_A_.emit(JSON.stringify({method:b.dataset.m,param:b.dataset.p}))}</script></head><body>";
	}

	/** a button that calls the listener method of the app's bridge with the parameter */
	static String btn(String label, String method, Object param) {
		return "<button data-m=\"" + method + "\" data-p=\"" + esc(param instanceof String ? param : json(param)) + "\" onclick=\"e(this)\">" + esc(label) + "</button>";
	}

	/** a button that calls the bridge's method of that name with the parameter (the editors go to its handler, not emit) */
	static String edit(String label, String method, Object param) {
		return btn(label, method, param).replace("e(this)", "if(window._TC_A_)_TC_A_." + method + "(this.dataset.p)");
	}

	/** a user's zone: profile, counts and topics; the owner's page has the editing buttons */
	static String home(Req q) {
		JSONObject u = users.get(q.s("userID"));
		if (u == null) throw no(404, "用户不存在");
		boolean owner = q.s("isOwner").equals("true");
		JSONObject info = Accounts.info(q, u, true);
		JSONArray list = (JSONArray) info.remove("createJourneyList");
		StringBuilder h = new StringBuilder(head(u.getString("userName")));
		if (!info.getString("bigIcon").isEmpty()) h.append("<img src=\"").append(esc(info.get("bigIcon"))).append("\" width=\"80\">");
		h.append("<h2>").append(esc(u.get("userName"))).append("</h2><p>lv.").append(info.get("level")).append(" · 积分 ").append(info.get("integral"))
				.append(" · 里程 ").append(info.getJSONArray("distanceList").getJSONObject(0).getIntValue("distance") / 1000).append(" km · 景点 ")
				.append(info.get("goSightNum")).append(" · 城市 ").append(info.get("goCityNum")).append(" · 国家 ").append(info.get("goCountryNum")).append("</p>");
		if (owner) h.append(btn("消息(" + info.get("newsNum") + ")", "viewMsg", "")).append(btn("设置", "setUserInfo", info)).append(btn("写游记", "writeNew", ""));
		h.append(btn("返回", "homeBack", ""));
		for (Object o : list) {
			JSONObject t = (JSONObject) o;
			String id = t.getString("topicID");
			if (!owner && !"PUBLIC".equals(topics.get(id).getString("topicScope"))) continue;
			h.append("<div><h3>").append(esc(t.get("topicName"))).append("</h3><p>").append(format("yyyy-MM-dd", topics.get(id).getLongValue("time")))
					.append(" · 赞 ").append(t.get("supportNum")).append(" · 评论 ").append(t.get("remarkNum")).append(" · 阅读 ").append(t.get("readNum"))
					.append("</p>").append(btn("查看", "viewTopic", id));
			if (owner) h.append(btn("编辑", "editTopic", id)).append(btn("删除", "delTopic", id));
			h.append("</div>");
		}
		if (list.isEmpty()) h.append("<p>还没有游记</p>");
		return h.append("</body></html>").toString();
	}

	/** the topic player: stops and traces of its trip map with texts, photos, costs and tips, and its comments */
	static String cartoon(Req q) {
		JSONObject t = Topics.topic(q.s("topicID")), u = users.get(t.getString("userID")), tm = tripMaps.get(t.getString("tripMapID"));
		t.put("readNum", t.getIntValue("readNum") + 1);
		String id = t.getString("topicID"), uid = t.getString("userID");
		JSONObject c = Topics.counts(t), ext = t.getJSONObject("extend") == null ? new JSONObject() : t.getJSONObject("extend");
		StringBuilder h = new StringBuilder(head(t.getString("topicName")));
		h.append("<h1>").append(esc(t.get("topicName"))).append("</h1><p>").append(esc(u == null ? "" : u.get("userName"))).append(" · ")
				.append(Topics.days(tm)).append("天 · 赞 ").append(c.get("supportNum")).append(" · 评论 ").append(c.get("remarkNum"))
				.append(" · 阅读 ").append(c.get("readNum")).append("</p>");
		String[] cover = Topics.cover(t);
		if (cover != null) h.append("<img src=\"").append(esc(q.url(cover[0] + "." + cover[1]))).append("\">");
		JSONObject equip = o("cards", new JSONArray(), "foods", new JSONArray(), "eletrics", new JSONArray(), "lives", new JSONArray(),
				"outdoors", new JSONArray(), "drugs", new JSONArray(), "cars", new JSONArray(), "bicycles", new JSONArray());
		JSONObject summary = tm == null ? null : tm.getJSONObject("summary");
		if (summary != null && summary.getJSONObject("equiptments") != null) equip.putAll(summary.getJSONObject("equiptments"));
		h.append("<p>").append(btn("作者", "otherZone", uid))
				.append(btn("评论", "showComment", o("refExtend", o("topicID", id, "topicType", t.get("topicType")), "topicUser", uid)))
				.append(btn("复制路线", "cloneLine", id)).append(btn("音乐", "selectMusic", ext.getString("musicUrl") == null ? "" : ext.getString("musicUrl")))
				.append(btn("装备", "editEquipments", o("tripMapID", t.get("tripMapID"), "userID", uid, "equipList", equip)))
				.append(btn("分享", "wechatShare", o("title", t.get("topicName"), "targetUrl", q.base + "/m/cartoon.jsp?topicID=" + id))).append(btn("返回", "journeyBack", "")).append("</p>");
		for (JSONObject e : TripMaps.ordered(tm)) {
			if ("TRACE".equals(e.getString("elementType"))) {
				h.append("<p>↓ ").append(esc(e.get("manner"))).append(" ").append(e.getIntValue("distance") / 1000.0).append(" km</p>");
				continue;
			}
			h.append("<h3>").append(esc(e.get("name"))).append("</h3><p>").append(esc(e.get("startTime"))).append("</p>");
			if (e.getJSONObject("textInfo") != null) h.append("<p>").append(esc(e.getJSONObject("textInfo").get("text"))).append("</p>");
			for (Object p : arr(e, "photoList")) {
				JSONObject ph = (JSONObject) p;
				if (!Topics.uploaded(ph)) continue;
				String url = q.url(ph.getString("photoID") + "." + ph.getString("fileExt"));
				h.append("<div><img src=\"").append(esc(url)).append("\"><br>").append(esc(ph.get("note"))).append(btn("保存", "saveFile", url)).append("</div>");
			}
			for (Object o : arr(e, "costList")) h.append("<li>").append(esc(((JSONObject) o).get("costType"))).append(" ").append(((JSONObject) o).get("money")).append("</li>");
			for (Object o : arr(e, "tipList")) h.append("<li>").append(esc(((JSONObject) o).get("tipType"))).append(" ").append(esc(((JSONObject) o).get("tipContent"))).append("</li>");
			JSONObject l = e.getJSONObject("locInfo"), tx = e.getJSONObject("textInfo") == null ? o("textID", "", "text", "") : e.getJSONObject("textInfo");
			// the stop's editors: the bridge's own methods, with the stop's data as PhotoInfo / TextInfo / CostList / TipList
			Object ref = o("tripMapID", t.get("tripMapID"), "topicID", id, "topicType", t.get("topicType"), "elementID", e.get("elementID"), "elementType", e.get("elementType"),
					"pathID", e.get("parentPathID"), "locID", l == null ? e.get("locID") : l.get("locID"), "name", e.get("name")), loc = o("lng", e.get("x"), "lat", e.get("y"));
			h.append(edit("图片", "selectPhoto", o("photoList", arr(e, "photoList"), "refExtend", ref, "loc", loc)))
					.append(edit("文字", "editText", o("textID", tx.get("textID"), "text", tx.get("text"), "refExtend", ref, "loc", loc)))
					.append(edit("费用", "editFee", o("costList", arr(e, "costList"), "refExtend", ref, "loc", loc)))
					.append(edit("贴士", "editTip", o("tipList", arr(e, "tipList"), "refExtend", ref, "loc", loc)));
			if (l != null && "SIGHT".equals(l.getString("topType")))
				h.append(btn("景点类型", "toSetSightType", o("tripMapID", t.get("tripMapID"), "elementID", e.get("elementID"), "index", e.get("elementID"), "locID", l.get("locID"), "topType", "SIGHT", "type", l.get("type"))));
		}
		JSONArray rl = Topics.remarkList(q, id).getJSONArray("remarkList");
		h.append("<h3>评论</h3>");
		for (Object o : rl) h.append("<p>").append(esc(((JSONObject) o).get("userName"))).append(": ").append(esc(((JSONObject) o).get("content"))).append("</p>");
		h.append("<script>if(window._TC_A_)_TC_A_.initComment(").append(JSON.toJSONString(json(rl)).replace("</", "<\\/")).append(")</script>");
		return h.append("</body></html>").toString();
	}
}
