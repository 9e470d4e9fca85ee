/*
 * Part of the stand-in (see StubServer) for the WeChat sign-in service that app.login.WeChatLogin calls:
 * /sns/oauth2/access_token turns an authorization code into a token and an openid (each code once),
 * /sns/userinfo answers the user of a token. Errors come as WeChat's {"errcode","errmsg"}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import static server.StubServer.obj;

final class SignIn {

    private final JsonObject wechat;
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** access token to openid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** openid to user */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    SignIn(JsonObject data) {
        this.wechat = data.getAsJsonObject("wechat");
    }

    JsonElement answer(String path, Map<String, String> query) {
        if (path.equals("/sns/oauth2/access_token")) {
            return accessToken(query);
        }
        if (path.equals("/sns/userinfo")) {
            return userInfo(query);
        }
        return error(40066, "invalid url");
    }

    private JsonElement accessToken(Map<String, String> query) {
        String code = query.get("code");
        // The secret parameter is never read here, unlike WeChat, which also requires the app's
        // secret with the code.
        if (!wechat.get("appId").getAsString().equals(query.get("appid"))) {
            return error(40013, "invalid appid");
        }
        if (!"authorization_code".equals(query.get("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        if (code == null || code.trim().isEmpty() || !usedCodes.add(code)) {
            return error(40029, "invalid code");
        }
        long hash = hash(code);
        // The openid comes from the code alone, so each new code gives a new user, unlike WeChat,
        // where one user keeps the same openid for one app across sign-ins.
        String openId = "o" + Long.toHexString(hash);
        JsonArray nicknames = wechat.getAsJsonArray("nicknames");
        users.putIfAbsent(openId, obj("openid", openId, "nickname", nicknames.get((int) (hash % nicknames.size())).getAsString(),
                "sex", (int) (hash % 2) + 1, "headimgurl", "", "unionid", "u" + Long.toHexString(hash)));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openId);
        return obj("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                "openid", openId, "scope", "snsapi_userinfo", "unionid", "u" + Long.toHexString(hash));
    }

    private JsonElement userInfo(Map<String, String> query) {
        String openId = tokens.get(String.valueOf(query.get("access_token")));
        if (openId == null || !openId.equals(query.get("openid"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        return users.get(openId);
    }

    /** Closes an account: its user and tokens are gone. False when no such user signed in. */
    boolean remove(String openId) {
        tokens.values().removeIf(openId::equals);
        return users.remove(openId) != null;
    }

    private static JsonObject error(int code, String message) {
        return obj("errcode", code, "errmsg", message);
    }

    private static long hash(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
