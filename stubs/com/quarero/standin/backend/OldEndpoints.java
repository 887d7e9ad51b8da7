package com.quarero.standin.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in backend's endpoints for the oldest version's screens and services: the usage
 * statistics (big-data) log upload, and the oldest forum's own accounts (userApi/*: SMS codes,
 * register, sign-in, password reset, phone binding, the sensitive-word check); a user's traffic
 * violation notices; the heartbeat that hands a signed-in phone the message (ad) packages
 * updated since its last pull; the oldest host's own sign-out (carNetLogout).
 *
 * Tables: stat_logs (name, bytes: each uploaded log file; text: each log sent as a string);
 * old_sms_codes (phoneNo, type, code: the last code sent per number and use; whoever holds the
 * phone, a test included, reads it there); sensitive_words (word) and penalty_details (userId,
 * date, text), message_policies and message_packages (id, status, updatedTime, messageInfoList),
 * filled by whoever runs the backend; mobile_signins (the main endpoints' phone sign-ins);
 * old_logouts (account, token: each sign-out); the account endpoints' users, user_tokens and third_accounts. Nobody is signed in
 * without a code it sent or the account's password.
 */
public class OldEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(Backend b) {
        b.on("POST", "/bigData/sc/mg/sendLogFile", r -> {
            Map<String, Object> part = filePart(r);
            if (part == null) {
                return Backend.fail("BD_0001", "没有日志文件");
            }
            b.table("stat_logs").add(part);
            return Backend.ok();
        });
        b.on("POST", "/bigData/sc/mg/sendLog", r -> {
            String log = r.param("logStr");
            if (log == null || log.isEmpty()) {
                return Backend.fail("BD_0001", "日志为空");
            }
            b.table("stat_logs").add(Backend.map("text", log));
            return Backend.ok();
        });

        b.on("GET", "/carNet/sc/mg/getPenaltyDetails", r -> {
            Map<String, Object> user = LoginEndpoints.userOf(b, r.param("userToken"));
            if (user == null) {
                return Backend.fail("VC_0002", "token失效");
            }
            java.util.List<Map<String, Object>> details = new ArrayList<>();
            for (Map<String, Object> detail : new ArrayList<>(b.table("penalty_details"))) {
                if (user.get("userId").equals(detail.get("userId"))) {
                    details.add(Backend.map("date", detail.get("date"), "text", detail.get("text")));
                }
            }
            return Backend.ok(Backend.map("details", details));
        });
        b.on("POST", "/heartbeat", r -> {
            String token = r.param("token");
            if (token == null || b.table("mobile_signins").stream().noneMatch(s -> token.equals(s.get("token")))) {
                return Backend.fail("VC_0002", "token失效");
            }
            String since = r.param("lastUpdateTime") == null ? "" : r.param("lastUpdateTime");
            return Backend.ok(Backend.map("messageDeployPolicy", newer(b.table("message_policies"), since),
                    "messagePackage", newer(b.table("message_packages"), since)));
        });
        b.on("POST", "/carNetLogout", r -> {
            String token = r.param("token");
            boolean known = token != null && b.table("mobile_signins").stream().anyMatch(s -> token.equals(s.get("token")));
            if (!known) {
                return Backend.map("result", "F", "kickOut", "Y");
            }
            b.table("old_logouts").add(Backend.map("account", r.param("account"), "token", token));
            return Backend.map("result", "T", "kickOut", "N");
        });
        b.on("POST", "/userApi/sms/verifyCode", r -> sendCode(b, r));
        b.on("POST", "/userApi/register", r -> {
            String phone = r.param("userName");
            if (find(b, "userName", phone) != null) {
                return Backend.fail("VC_1007", "用户已存在");
            }
            if (find(b, "nickName", r.param("nickName")) != null) {
                return Backend.fail("VC_1010", "账户昵称重复");
            }
            if (!useCode(b, phone, "REGISTER", r.param("smsVerifyCode"))) {
                return Backend.fail("VC_1003", "验证码错误或者过期");
            }
            Map<String, Object> user = newUser(b, phone);
            user.put("nickName", r.param("nickName"));
            user.put("password", r.param("password"));
            return signIn(b, user);
        });
        b.on("POST", "/userApi/login", r -> {
            Map<String, Object> user = find(b, "userName", r.param("userName"));
            if (user == null || user.get("password") == null || !((String) user.get("password")).equalsIgnoreCase(r.param("password"))) {
                return Backend.fail("CARNET_2000", "用户名或密码错误");
            }
            return signIn(b, user);
        });
        b.on("POST", "/userApi/resetLoginPwd", r -> {
            Map<String, Object> user = find(b, "userName", r.param("phone"));
            if (user == null) {
                return Backend.fail("VC_1008", "用户不存在");
            }
            if (!useCode(b, r.param("phone"), "PASSWORD_MAINTENANCE", r.param("smsVerifyCode"))) {
                return Backend.fail("VC_1003", "验证码错误或者过期");
            }
            user.put("password", r.param("password"));
            return signIn(b, user);
        });
        b.on("POST", "/userApi/bindPhoneNo", r -> {
            String phone = r.param("phoneNo");
            if (!useCode(b, phone, "BIND_PHONE_NO", r.param("verifyCode"))) {
                return Backend.fail("VC_1003", "验证码错误或者过期");
            }
            Map<String, Object> user = find(b, "userName", phone);
            if (user == null) {
                user = newUser(b, phone);
            }
            b.table("third_accounts").add(Backend.map("appType", r.param("appType"), "appUid", r.param("appUid"), "userId", user.get("userId")));
            return signIn(b, user);
        });
        b.on("GET", "/userApi/isContainSensitiveWord", r -> {
            String nickName = String.valueOf(r.param("nickName"));
            boolean contains = false;
            for (Map<String, Object> word : new ArrayList<>(b.table("sensitive_words"))) {
                contains |= nickName.contains(String.valueOf(word.get("word")));
            }
            return Backend.ok(Backend.map("containt", contains));
        });
    }

    /** Checks the request's signature (see ApiClient.createSign) and keeps a new code for the number and use. */
    private static Object sendCode(Backend b, Backend.Request r) throws Exception {
        String phone = r.param("phoneNo");
        String type = r.param("type");
        if (phone == null || !phone.matches("1\\d{10}") || type == null) {
            return Backend.fail("VC_0001", "手机号或验证码类型有误");
        }
        String[] fields = {"appKey=" + r.param("appKey"), "phoneNo=" + phone, "timestamp=" + r.param("timestamp"), "type=" + type};
        Arrays.sort(fields);
        String sign = md5(String.join("&", fields) + "&key=" + System.getProperty("carnet.key.SMS_SECRET_KEY", "YOUR_SMS_SECRET_KEY"));
        if (!System.getProperty("carnet.key.SMS_APP_KEY", "YOUR_SMS_APP_KEY").equals(r.param("appKey")) || !sign.equalsIgnoreCase(r.param("sign"))) {
            return Backend.fail("VC_0001", "签名错误");
        }
        if ("REGISTER".equals(type) && find(b, "userName", phone) != null) {
            return Backend.fail("VC_1007", "用户已存在");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        b.table("old_sms_codes").removeIf(c -> c.get("phoneNo").equals(phone) && c.get("type").equals(type));
        b.table("old_sms_codes").add(Backend.map("phoneNo", phone, "type", type, "code", code));
        return Backend.ok();
    }

    /** The records updated after since (times as "yyyy-MM-dd HH:mm:ss" text). */
    private static java.util.List<Map<String, Object>> newer(java.util.List<Map<String, Object>> table, String since) {
        java.util.List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> record : new ArrayList<>(table)) {
            if (String.valueOf(record.get("updatedTime")).compareTo(since) > 0) {
                list.add(record);
            }
        }
        return list;
    }

    /** A code serves once: a match removes it. */
    private static boolean useCode(Backend b, String phone, String type, String code) {
        return b.table("old_sms_codes").removeIf(c -> c.get("phoneNo").equals(phone) && c.get("type").equals(type) && c.get("code").equals(code));
    }

    private static Map<String, Object> find(Backend b, String key, Object value) {
        for (Map<String, Object> user : new ArrayList<>(b.table("users"))) {
            if (value != null && value.equals(user.get(key))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> newUser(Backend b, String phone) {
        long userId;
        do {
            userId = 10000 + RANDOM.nextInt(90000000);
        } while (find(b, "userId", userId) != null);
        Map<String, Object> user = Backend.map("userId", userId, "userName", phone, "nickName", "用户" + phone.substring(7), "password", null);
        b.table("users").add(user);
        return user;
    }

    private static Map<String, Object> signIn(Backend b, Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        b.table("user_tokens").add(Backend.map("userToken", token, "userId", user.get("userId")));
        Map<String, Object> info = Backend.map("userToken", token);
        for (String key : new String[]{"userId", "userName", "nickName", "realName", "logoUrl", "gender", "introduction"}) {
            info.put(key, user.get(key));
        }
        return Backend.ok(Backend.map("userInfo", info));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    /** The first file of a multipart/form-data body: its file name and bytes; null when none. */
    static Map<String, Object> filePart(Backend.Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("\r\n--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int name = body.indexOf("filename=\"");
        int start = body.indexOf("\r\n\r\n", name);
        if (name < 0 || start < 0) {
            return null;
        }
        int end = body.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        String fileName = body.substring(name + 10, body.indexOf('"', name + 10));
        byte[] bytes = body.substring(start + 4, end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1);
        return Backend.map("name", fileName, "bytes", bytes);
    }
}
