// Stand-in for WeChat's sign-in service (api.weixin.qq.com), which can't be had here. The WeChat SDK stand-in
// (WXAPIFactory) asks it for a sign-in code for the account the run named; the backend replacement hands it the
// two paths the app asks: /sns/oauth2/access_token trades a code (once) for a token and the account's openid,
// /sns/userinfo answers that account's profile for its token. Other codes and tokens get an errcode.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static backend.Backend.o;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class WeChat {
	/** code -> account, access token -> account, openid -> unionid */
	private static final Map<String, JSONObject> codes = new HashMap<>(), tokens = new HashMap<>();
	private static final Map<String, String> unions = new HashMap<>();

	/** A fresh sign-in code for the account {openid, nickname, sex (1 male, 2 female), city}. */
	public static synchronized String code(String openid, String nickname, int sex, String city) {
		String code = UUID.randomUUID().toString().replace("-", "");
		unions.putIfAbsent(openid, "union" + (unions.size() + 1));
		codes.put(code, o("openid", openid, "unionid", unions.get(openid), "nickname", nickname, "sex", sex, "city", city,
				"headimgurl", ""));
		return code;
	}

	static synchronized byte[] route(String path, Backend.Req q) {
		JSONObject a;
		if (path.endsWith("/oauth2/access_token") && (a = codes.remove(q.s("code"))) != null) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, a);
			// Unlike WeChat, this answer carries no refresh_token, and the token never lapses even
			// though it reports expires_in 7200; a real WeChat access token expires and comes with
			// a refresh_token.
			a = o("access_token", token, "expires_in", 7200, "openid", a.getString("openid"), "scope", "snsapi_userinfo");
		} else if (!path.endsWith("/userinfo") || (a = tokens.get(q.s("access_token"))) == null
				|| !a.getString("openid").equals(q.s("openid"))) {
			a = o("errcode", path.endsWith("/userinfo") ? 40001 : 40029, "errmsg", "invalid code or access_token");
		}
		return a.toJSONString().getBytes(UTF_8);
	}
}
