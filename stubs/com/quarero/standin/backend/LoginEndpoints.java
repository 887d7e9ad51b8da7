/*
 * Serves account, vehicle-catalogue, upload and WeChat token requests from the Backend's in-memory
 * tables. Each sign-in path checks one of three things: a one-use SMS code, a stored password, or
 * a third-party account. It then adds a random token to user_tokens, which later calls resolve
 * through userOf. Uploads need a token from /topicApi/uploadToken and are read back by key under
 * /qiniu/file/.
 */
package com.quarero.standin.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in backend's accounts (MG2 /sc/user/*): SMS codes, sign-in by code, password and
 * third-party account, profile, vehicle, sign-out and account deletion; the vehicle catalogue; the
 * upload token and the upload path that the Qiniu stand-in posts to; and, standing in for WeChat's
 * OAuth server, the exchange of an authorization code for an access token.
 *
 * Tables: users, user_tokens, sms_codes (the last code sent per phone number and code type: whoever
 * holds the phone, a test included, reads it there), third_accounts, wechat_codes (codes the WeChat
 * app handed out; only a test puts any there), vehicle_brands and vehicle_series (the catalogue,
 * filled by whoever runs the backend), user_vips (only a test puts any there), upload_tokens,
 * uploads. Nothing here signs anyone in without a code it sent or a token it issued.
 */
public class LoginEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String NO_TOKEN = "VC_0002";
    private static final String BAD_PARAM = "VC_0001";
    private static final String BAD_CODE = "VC_1003";
    private static final String LOGIN_FAILED = "VC_1004";
    private static final String NICK_NAME_TAKEN = "VC_1010";
    private static final String BAD_USER_OR_PASSWORD = "CARNET_2000";

    public static void register(Backend b) {
        b.on("POST", "/sc/user/code", r -> sendCode(b, r));
        b.on("POST", "/sc/user/code/check", r -> codeMatches(b, r.param("mobileNo"), r.param("smsCodeType"), r.param("verificationCode"))
                ? Backend.ok() : Backend.fail(BAD_CODE, "验证码错误或者过期"));
        b.on("POST", "/sc/user/login/code", r -> {
            String mobileNo = r.param("mobileNo");
            if (!useCode(b, mobileNo, "SMS_CODE_TYPE_REGISTER_OR_LOGIN", r.param("verificationCode"))) {
                return Backend.fail(BAD_CODE, "验证码错误或者过期");
            }
            Map<String, Object> user = find(b.table("users"), "userName", mobileNo);
            boolean newUser = user == null;
            if (newUser) {
                user = newUser(b, mobileNo);
            }
            return login(b, user, true, newUser);
        });
        b.on("POST", "/sc/user/login/password", r -> {
            Map<String, Object> user = find(b.table("users"), "userName", r.param("userName"));
            if (user == null || user.get("password") == null || !((String) user.get("password")).equalsIgnoreCase(r.param("password"))) {
                return Backend.fail(BAD_USER_OR_PASSWORD, "用户名或密码错误");
            }
            return login(b, user, true, false);
        });
        b.on("POST", "/sc/user/login/oneClick", r -> Backend.fail(LOGIN_FAILED, "一键登录失败：运营商未确认该令牌"));
        b.on("POST", "/sc/user/login/third", r -> {
            Map<String, Object> account = thirdAccount(b, r, true);
            if (account == null) {
                return Backend.fail(LOGIN_FAILED, "第三方授权无效");
            }
            Map<String, Object> user = find(b.table("users"), "userId", account.get("userId"));
            if (user == null) {
                return Backend.ok(Backend.map("bindMobileNo", false, "newUser", false));
            }
            return login(b, user, true, false);
        });
        b.on("POST", "/sc/user/login/third/bind", r -> {
            Map<String, Object> account = thirdAccount(b, r, false);
            if (account == null) {
                return Backend.fail(LOGIN_FAILED, "第三方授权无效");
            }
            String mobileNo = r.param("mobileNo");
            if (!useCode(b, mobileNo, "SMS_CODE_TYPE_BIND_MOBILE", r.param("verificationCode"))) {
                return Backend.fail(BAD_CODE, "验证码错误或者过期");
            }
            Map<String, Object> user = find(b.table("users"), "userName", mobileNo);
            boolean newUser = user == null;
            if (newUser) {
                user = newUser(b, mobileNo);
            }
            account.put("userId", user.get("userId"));
            return login(b, user, true, newUser);
        });
        b.on("POST", "/sc/user/reset/exist", r -> Backend.ok(Backend.map("userExist", find(b.table("users"), "userName", r.param("mobileNo")) != null)));
        b.on("POST", "/sc/user/reset", r -> {
            Map<String, Object> user = find(b.table("users"), "userName", r.param("mobileNo"));
            if (user == null) {
                return Backend.fail(BAD_USER_OR_PASSWORD, "用户不存在");
            }
            if (!useCode(b, r.param("mobileNo"), "SMS_CODE_TYPE_RESET_PASSWORD", r.param("verificationCode"))) {
                return Backend.fail(BAD_CODE, "验证码错误或者过期");
            }
            user.put("password", r.param("password"));
            return Backend.ok();
        });
        b.on("POST", "/sc/user/logout", r -> {
            b.table("user_tokens").removeIf(t -> t.get("userToken").equals(r.param("userToken")));
            return Backend.ok();
        });
        b.on("POST", "/sc/user/logoff", r -> {
            Map<String, Object> user = userOf(b, r.param("userToken"));
            if (user == null) {
                return Backend.fail(NO_TOKEN, "token失效");
            }
            if (!useCode(b, (String) user.get("userName"), "SMS_CODE_TYPE_LOGOFF", r.param("verificationCode"))) {
                return Backend.fail(BAD_CODE, "验证码错误或者过期");
            }
            b.table("users").remove(user);
            b.table("user_tokens").removeIf(t -> t.get("userId").equals(user.get("userId")));
            b.table("third_accounts").removeIf(t -> user.get("userId").equals(t.get("userId")));
            return Backend.ok();
        });
        b.on("PUT", "/sc/user/info/vehicle", r -> withUser(b, r, user -> {
            String error = setVehicle(b, user, number(r.param("vehicleBrandId")), number(r.param("vehicleSeriesId")));
            return error == null ? Backend.ok() : Backend.fail(BAD_PARAM, error);
        }));
        b.on("PUT", "/sc/user/info/logo", r -> withUser(b, r, user -> {
            if (find(b.table("uploads"), "key", r.param("logoUrl")) == null) {
                return Backend.fail(BAD_PARAM, "没有这个文件");
            }
            user.put("logoUrl", host(r) + "/qiniu/file/" + r.param("logoUrl"));
            return Backend.ok(Backend.map("userInfo", userInfo(user, null), "userVehicleInfo", vehicleInfo(user)));
        }));
        b.on("PUT", "/sc/user/info/nickname", r -> withUser(b, r, user -> {
            String error = setNickName(b, user, r.param("nickName"));
            return error == null ? Backend.ok() : Backend.fail(NICK_NAME_TAKEN, error);
        }));
        b.on("GET", "/sc/user/info/data/details", r -> {
            Map<String, Object> me = userOf(b, r.param("userToken"));
            Map<String, Object> user = r.param("targetUserId") == null ? me : find(b.table("users"), "userId", number(r.param("targetUserId")));
            if (me == null || user == null) {
                return me == null ? Backend.fail(NO_TOKEN, "token失效") : Backend.fail(BAD_PARAM, "用户不存在");
            }
            return Backend.ok(Backend.map("userId", user.get("userId"), "nickName", user.get("nickName"), "logoUrl", user.get("logoUrl"),
                    "gender", user.get("gender"), "age", user.get("age"), "userHabitation", user.get("userHabitation"),
                    "userIntroduce", user.get("introduction"), "vip", vip(b, user) == null ? 0 : 1, "vehicle", vehicleInfo(user)));
        });
        b.on("POST", "/sc/user/info/data/update", r -> withUser(b, r, user -> {
            JsonObject j = r.json();
            String error = null;
            if (j.has("nickName") && !j.get("nickName").isJsonNull()) {
                error = setNickName(b, user, j.get("nickName").getAsString());
            }
            if (error == null && j.has("vehicleBrandId") && !j.get("vehicleBrandId").isJsonNull()) {
                error = setVehicle(b, user, j.get("vehicleBrandId").getAsLong(),
                        j.has("vehicleSeriesId") && !j.get("vehicleSeriesId").isJsonNull() ? j.get("vehicleSeriesId").getAsLong() : 0);
            }
            if (error != null) {
                return Backend.fail(BAD_PARAM, error);
            }
            for (String[] field : new String[][]{{"userIntroduce", "introduction"}, {"userHabitation", "userHabitation"}, {"age", "age"}, {"logoUrl", "logoUrl"}}) {
                if (j.has(field[0]) && !j.get(field[0]).isJsonNull()) {
                    user.put(field[1], j.get(field[0]).getAsString());
                }
            }
            return Backend.ok();
        }));
        b.on("GET", "/carNet/sc/mg/user/vehicle/brand", r -> Backend.ok(Backend.map("list", new ArrayList<>(b.table("vehicle_brands")))));
        b.on("GET", "/carNet/sc/mg/user/vehicle/series", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> series : new ArrayList<>(b.table("vehicle_series"))) {
                if (String.valueOf(series.get("vehicleBrandId")).equals(String.valueOf(number(r.param("vehicleBrandId"))))) {
                    list.add(series);
                }
            }
            return Backend.ok(Backend.map("list", list));
        });
        b.on("GET", "/topicApi/uploadToken", r -> withUser(b, r, user -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            b.table("upload_tokens").add(Backend.map("uploadToken", token, "userId", user.get("userId"), "nameSpace", r.param("nameSpace")));
            return Backend.ok(Backend.map("uploadToken", token));
        }));
        b.on("POST", "/qiniu/upload", r -> upload(b, r));
        b.on("GET", "/qiniu/file/*", r -> {
            Map<String, Object> file = find(b.table("uploads"), "key", r.path.substring("/qiniu/file/".length()));
            return file == null ? null : file.get("bytes");
        });
        // WeChat's real access_token endpoint also requires appid and secret; this stub checks
        // only code and grant_type and ignores any other parameter.
        b.on("GET", "/sns/oauth2/access_token", r -> {
            Map<String, Object> code = find(b.table("wechat_codes"), "code", r.param("code"));
            if (code == null || !"authorization_code".equals(r.param("grant_type"))) {
                return Backend.map("errcode", 40029, "errmsg", "invalid code");
            }
            b.table("wechat_codes").remove(code);
            String accessToken = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> account = null;
            for (Map<String, Object> a : new ArrayList<>(b.table("third_accounts"))) {
                if (a.get("appType").equals("WE_CHAT") && a.get("appUid").equals(code.get("openid"))) {
                    account = a;
                }
            }
            if (account == null) {
                account = Backend.map("appType", "WE_CHAT", "appUid", code.get("openid"), "userId", null);
                b.table("third_accounts").add(account);
            }
            account.put("accessToken", accessToken);
            // WeChat's reply also carries refresh_token and scope; this stub returns only
            // access_token, openid and expires_in, so a caller reading the others gets nothing.
            return Backend.map("access_token", accessToken, "openid", code.get("openid"), "expires_in", 7200);
        });
    }

    /** The signed-in user that the token names, or null. */
    public static Map<String, Object> userOf(Backend b, String userToken) {
        Map<String, Object> token = userToken == null ? null : find(b.table("user_tokens"), "userToken", userToken);
        return token == null ? null : find(b.table("users"), "userId", token.get("userId"));
    }

    private interface UserHandler {
        Object handle(Map<String, Object> user) throws Exception;
    }

    private static Object withUser(Backend b, Backend.Request r, UserHandler handler) throws Exception {
        Map<String, Object> user = userOf(b, r.param("userToken"));
        return user == null ? Backend.fail(NO_TOKEN, "token失效") : handler.handle(user);
    }

    private static Object sendCode(Backend b, Backend.Request r) {
        String mobileNo = r.param("mobileNo");
        String type = r.param("smsCodeType");
        if (mobileNo == null || !mobileNo.matches("1\\d{10}") || type == null) {
            return Backend.fail(BAD_PARAM, "手机号或验证码类型有误");
        }
        String appKey = System.getProperty("carnet.key.SMS_APP_KEY", "YOUR_SMS_APP_KEY");
        String[] fields = {"appKey=" + r.param("appKey"), "mobileNo=" + mobileNo, "smsCodeType=" + type, "timestamp=" + r.param("timestamp")};
        Arrays.sort(fields);
        String sign = md5(String.join("&", fields) + "&key=" + System.getProperty("carnet.key.SMS_SECRET_KEY", "YOUR_SMS_SECRET_KEY"));
        if (!appKey.equals(r.param("appKey")) || !sign.equalsIgnoreCase(r.param("sign"))) {
            return Backend.fail(BAD_PARAM, "签名错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        b.table("sms_codes").removeIf(c -> c.get("mobileNo").equals(mobileNo) && c.get("smsCodeType").equals(type));
        b.table("sms_codes").add(Backend.map("mobileNo", mobileNo, "smsCodeType", type, "code", code));
        return Backend.ok();
    }

    private static boolean codeMatches(Backend b, String mobileNo, String type, String code) {
        for (Map<String, Object> c : new ArrayList<>(b.table("sms_codes"))) {
            if (c.get("mobileNo").equals(mobileNo) && c.get("smsCodeType").equals(type)) {
                return c.get("code").equals(code);
            }
        }
        return false;
    }

    /** A code serves once: a match removes it. */
    private static boolean useCode(Backend b, String mobileNo, String type, String code) {
        if (!codeMatches(b, mobileNo, type, code)) {
            return false;
        }
        b.table("sms_codes").removeIf(c -> c.get("mobileNo").equals(mobileNo) && c.get("smsCodeType").equals(type));
        return true;
    }

    private static Map<String, Object> newUser(Backend b, String mobileNo) {
        long userId;
        do {
            userId = 10000 + RANDOM.nextInt(90000000);
        } while (find(b.table("users"), "userId", userId) != null);
        Map<String, Object> user = Backend.map("userId", userId, "userName", mobileNo, "nickName", "用户" + mobileNo.substring(7),
                "password", null, "logoUrl", null, "gender", null, "introduction", null, "vehicleBrandId", 0L, "vehicleBrandName", null,
                "vehicleSeriesId", 0L, "vehicleSeriesName", null);
        b.table("users").add(user);
        return user;
    }

    private static Map<String, Object> login(Backend b, Map<String, Object> user, boolean bindMobileNo, boolean newUser) {
        String token = UUID.randomUUID().toString().replace("-", "");
        b.table("user_tokens").add(Backend.map("userToken", token, "userId", user.get("userId")));
        return Backend.ok(Backend.map("userInfo", userInfo(user, token), "userVehicleInfo", vehicleInfo(user),
                "userVipInfo", vip(b, user), "bindMobileNo", bindMobileNo, "newUser", newUser));
    }

    private static Map<String, Object> userInfo(Map<String, Object> user, String token) {
        Map<String, Object> info = Backend.map("userToken", token);
        for (String key : new String[]{"userId", "nickName", "logoUrl", "gender", "introduction", "userName"}) {
            info.put(key, user.get(key));
        }
        return info;
    }

    private static Map<String, Object> vehicleInfo(Map<String, Object> user) {
        return Backend.map("vehicleBrandId", user.get("vehicleBrandId"), "vehicleBrandName", user.get("vehicleBrandName"),
                "vehicleSeriesId", user.get("vehicleSeriesId"), "vehicleSeriesName", user.get("vehicleSeriesName"));
    }

    private static Object vip(Backend b, Map<String, Object> user) {
        Map<String, Object> vip = find(b.table("user_vips"), "userId", user.get("userId"));
        return vip == null ? null : Backend.map("vipInfo", vip.get("vipInfo"), "vipRightInfo", vip.get("vipRightInfo"));
    }

    private static String setNickName(Backend b, Map<String, Object> user, String nickName) {
        if (nickName == null || nickName.trim().isEmpty()) {
            return "昵称不能为空";
        }
        for (Map<String, Object> other : new ArrayList<>(b.table("users"))) {
            if (other != user && nickName.equals(other.get("nickName"))) {
                return "账户昵称重复";
            }
        }
        user.put("nickName", nickName);
        return null;
    }

    /** A series id of 0 leaves the series empty. */
    private static String setVehicle(Backend b, Map<String, Object> user, long brandId, long seriesId) {
        Map<String, Object> brand = find(b.table("vehicle_brands"), "id", brandId);
        Map<String, Object> series = seriesId == 0 ? null : find(b.table("vehicle_series"), "id", seriesId);
        if (brand == null || (seriesId != 0 && (series == null || number(String.valueOf(series.get("vehicleBrandId"))) != brandId))) {
            return "没有这个品牌或车系";
        }
        user.put("vehicleBrandId", brandId);
        user.put("vehicleBrandName", brand.get("name"));
        user.put("vehicleSeriesId", seriesId);
        user.put("vehicleSeriesName", series == null ? null : series.get("name"));
        return null;
    }

    /**
     * The third-party account the request names: by its access token when signing in; binding
     * sends none, so there the account needs only to have been authorized before.
     */
    private static Map<String, Object> thirdAccount(Backend b, Backend.Request r, boolean byToken) {
        for (Map<String, Object> account : new ArrayList<>(b.table("third_accounts"))) {
            if (account.get("appType").equals(r.param("appType")) && account.get("appUid").equals(r.param("appUid"))
                    && (!byToken || account.get("accessToken").equals(r.param("accessToken")))) {
                return account;
            }
        }
        return null;
    }

    /** Qiniu's form upload: token, optional key, file; the reply names the key the file is kept under. */
    private static Object upload(Backend b, Backend.Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return Backend.map("error", "not a form");
        }
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String token = null;
        String key = null;
        byte[] file = null;
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.contains("name=\"")) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = head.substring(head.indexOf("name=\"") + 6);
            name = name.substring(0, name.indexOf('"'));
            if (name.equals("token")) {
                token = content;
            } else if (name.equals("key")) {
                key = content;
            } else if (name.equals("file")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        // Qiniu accepts only a token signed with an access key over an encoded upload policy; this
        // stub accepts any token it handed out from /topicApi/uploadToken and never checks the
        // nameSpace stored with it.
        if (token == null || find(b.table("upload_tokens"), "uploadToken", token) == null) {
            return Backend.map("error", "bad token");
        }
        if (file == null) {
            return Backend.map("error", "no file");
        }
        if (key == null) {
            // Qiniu names a keyless upload by its etag hash, which is derived from SHA-1 of the
            // content; this stub uses the lowercase MD5 hex of the bytes instead.
            key = md5(new String(file, StandardCharsets.ISO_8859_1)).toLowerCase();
        }
        b.table("uploads").add(Backend.map("key", key, "bytes", file));
        // Qiniu's hash is the content's etag whatever the key; here it is just the key, so it
        // matches the content hash only when no key was sent.
        return Backend.map("key", key, "hash", key);
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, String key, Object value) {
        for (Map<String, Object> row : new ArrayList<>(table)) {
            Object v = row.get(key);
            if (v != null && value != null && String.valueOf(v).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String host(Backend.Request r) {
        return "http://" + r.headers.get("host");
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
