package com.quarero.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in backend's endpoints for the main app's own screens: start-up notices and home
 * banners (answered by the tags the app sends), the phone's sign-in and screen profile, device
 * exceptions, the user's devices (plugin list and sync), VIP packages, WeChat orders and the
 * user's VIP, purchases and invoices, the app-upgrade check, the points (QY) service, WeChat
 * message subscription, and the files and pages these hand out by address (/files/NAME, legal
 * and H5 pages).
 *
 * Tables (what whoever runs the backend, a test included, puts in, and what the app sent):
 * notices, banners (a record's "tag", when set, must be among the tags sent), banner_marks, files
 * (name, bytes), pages (path, html), mobile_signins, screen_profiles, device_exceptions (userId,
 * id, deviceType, depict, date; handed out once), user_plugins (userId, reversion, list),
 * vip_packages, vip_orders (tradeState NOTPAY until the payment service says otherwise, which
 * only a test does here), user_vips (shared with the account endpoints), orders (a user's
 * purchases), invoices, apk_versions, qy_event_rules, qy_event_scores (eventType, ClickScore,
 * DisplayUrl, limit), qy_pushes, qy_accounts (imeiCode, acctNo), qy_points, wechat_subscriptions.
 * Users are the account endpoints' tables users and user_tokens.
 */
public class MainEndpoints {

    private static final String NO_TOKEN = "VC_0002";
    private static final String BAD_PARAM = "VC_0001";

    public static void register(Backend b) {
        b.on("POST", "/carNet/sc/mg/notice/new", r -> Backend.ok(Backend.map("list", tagged(b.table("notices"), r))));
        b.on("POST", "/carNet/sc/mg/banner/list", r -> Backend.ok(Backend.map("list", tagged(b.table("banners"), r))));
        b.on("POST", "/carNet/sc/mg/banner/mark", r -> {
            JsonObject j = r.json();
            b.table("banner_marks").add(Backend.map("id", j.has("id") ? j.get("id").getAsLong() : null,
                    "type", j.has("type") ? j.get("type").getAsString() : null));
            return Backend.ok();
        });
        b.on("GET", "/files/*", r -> {
            Map<String, Object> file = find(b.table("files"), "name", r.path.substring("/files/".length()));
            return file == null ? null : file.get("bytes");
        });
        b.on("GET", "/bs_pay/*", r -> page(b, r));
        b.on("GET", "/timaapp/*", r -> page(b, r));
        b.on("GET", "/msg_h5/*", r -> page(b, r));
        b.on("GET", "/tcn-wap/*", r -> page(b, r));

        b.on("POST", "/carNet/sc/mg/signIn4Mobile", r -> {
            Map<String, Object> signIn = record(r.json());
            if (signIn.get("deviceSeriesNo") == null || signIn.get("packageName") == null) {
                return Backend.fail(BAD_PARAM, "设备信息不全");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            signIn.put("token", token);
            b.table("mobile_signins").add(signIn);
            return Backend.ok(Backend.map("token", token));
        });
        b.on("POST", "/tcn-mg/m/telematics/mg/forScreenCollect", r -> {
            b.table("screen_profiles").add(record(r.json()));
            return Backend.ok();
        });

        b.on("GET", "/carNet/sc/mg/isDeviceException", r -> withUser(b, r, user ->
                Backend.ok(Backend.map("count", deviceExceptions(b, user).size()))));
        b.on("GET", "/carNet/sc/mg/getDeviceException", r -> withUser(b, r, user -> {
            List<Map<String, Object>> list = deviceExceptions(b, user);
            b.table("device_exceptions").removeAll(list);
            return Backend.ok(Backend.map("list", list));
        }));

        b.on("GET", "/carNet/sc/mg/app/plugin/list", r -> withUser(b, r, user -> {
            Map<String, Object> plugins = find(b.table("user_plugins"), "userId", user.get("userId"));
            return plugins == null ? Backend.ok(Backend.map("reversion", "0", "list", new ArrayList<>()))
                    : Backend.ok(Backend.map("reversion", plugins.get("reversion"), "list", plugins.get("list")));
        }));
        b.on("POST", "/carNet/sc/mg/app/plugin/sync", r -> withUser(b, r, user -> {
            JsonObject j = r.json();
            List<Object> list = new ArrayList<>();
            if (j.has("list") && j.get("list").isJsonArray()) {
                for (JsonElement e : j.getAsJsonArray("list")) {
                    list.add(record(e.getAsJsonObject()));
                }
            }
            b.table("user_plugins").removeIf(p -> same(p.get("userId"), user.get("userId")));
            String reversion = String.valueOf(System.currentTimeMillis());
            b.table("user_plugins").add(Backend.map("userId", user.get("userId"), "reversion", reversion, "list", list));
            return Backend.ok(Backend.map("reversion", reversion, "list", list));
        }));

        b.on("GET", "/sc/user/vip/list", r -> withUser(b, r, user -> Backend.ok(Backend.map("list", new ArrayList<>(b.table("vip_packages"))))));
        b.on("GET", "/sc/user/info/vip", r -> withUser(b, r, user -> {
            Map<String, Object> vip = find(b.table("user_vips"), "userId", user.get("userId"));
            return Backend.ok(Backend.map("userVipInfo", vip == null ? null
                    : Backend.map("vipInfo", vip.get("vipInfo"), "vipRightInfo", vip.get("vipRightInfo"))));
        }));
        b.on("POST", "/carNet/sc/mg/weixin/app/vip/pay", r -> withUser(b, r, user -> {
            Map<String, Object> vip = find(b.table("vip_packages"), "id", number(r.param("vipInfoId")));
            if (vip == null) {
                return Backend.fail(BAD_PARAM, "套餐不存在");
            }
            String tradeNo = "VIP" + System.currentTimeMillis();
            String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
            b.table("vip_orders").add(Backend.map("merchantTradeNo", tradeNo, "prepayId", prepayId, "userId", user.get("userId"),
                    "vipInfoId", vip.get("id"), "totalFee", vip.get("price"), "tradeState", "NOTPAY"));
            // The appid falls back to a placeholder, and partnerid and sign are fixed strings, so
            // these prepay parameters carry no merchant id or signature. In a real WeChat Pay app
            // order, the app id is the registered one, partnerid is the merchant's id and sign is
            // a signature computed over the other fields.
            return Backend.ok(Backend.map("data", Backend.map("appid", System.getProperty("carnet.key.WX_APP_ID", "YOUR_WX_APP_ID"),
                    "partnerid", "stand-in", "prepayid", prepayId, "noncestr", UUID.randomUUID().toString().substring(0, 8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "unsigned", "merchantTradeNo", tradeNo)));
        }));
        b.on("GET", "/carNet/sc/mg/weixin/app/vip/order/query", r -> {
            Map<String, Object> order = find(b.table("vip_orders"), "merchantTradeNo", r.param("merchantTradeNo"));
            return order == null ? Backend.fail(BAD_PARAM, "订单不存在") : Backend.ok(Backend.map("data",
                    Backend.map("outTradeNo", order.get("merchantTradeNo"), "tradeState", order.get("tradeState"))));
        });

        b.on("GET", "/carNet/sc/mg/invoice/new/order/all/list", r -> withUser(b, r, user -> Backend.ok(Backend.map("list", orders(b, user, null)))));
        b.on("GET", "/carNet/sc/mg/invoice/new/order/not/list", r -> withUser(b, r, user -> Backend.ok(Backend.map("list", orders(b, user, 0)))));
        b.on("GET", "/carNet/sc/mg/invoice/new/history/list", r -> withUser(b, r, user ->
                Backend.ok(Backend.map("list", where(b.table("invoices"), "userId", user.get("userId"))))));
        b.on("GET", "/carNet/sc/mg/invoice/new/history/order/list", r -> withUser(b, r, user -> {
            Map<String, Object> invoice = find(b.table("invoices"), "id", number(r.param("id")));
            if (invoice == null || !same(invoice.get("userId"), user.get("userId"))) {
                return Backend.fail(BAD_PARAM, "发票不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object orderId : (List<?>) invoice.get("orderIds")) {
                list.add(find(b.table("orders"), "orderId", orderId));
            }
            return Backend.ok(Backend.map("list", list));
        }));
        b.on("POST", "/carNet/sc/mg/invoice/new/apply", r -> withUser(b, r, user -> {
            JsonObject j = r.json();
            List<Map<String, Object>> picked = new ArrayList<>();
            for (String key : new String[]{"orderIdList", "vipOrderIdList"}) {
                if (j.has(key) && j.get(key).isJsonArray()) {
                    for (JsonElement id : (JsonArray) j.get(key)) {
                        Map<String, Object> order = find(b.table("orders"), "orderId", id.getAsLong());
                        if (order == null || !same(order.get("userId"), user.get("userId")) || !same(0, order.get("invoiceStatus"))) {
                            return Backend.fail(BAD_PARAM, "订单不可开票");
                        }
                        picked.add(order);
                    }
                }
            }
            Map<String, Object> invoice = record(j);
            if (picked.isEmpty() || blank(invoice.get("invoiceTitle")) || blank(invoice.get("postAddress"))) {
                return Backend.fail(BAD_PARAM, "开票信息不完整");
            }
            List<Object> orderIds = new ArrayList<>();
            for (Map<String, Object> order : picked) {
                order.put("invoiceStatus", 1);
                orderIds.add(order.get("orderId"));
            }
            invoice.remove("orderIdList");
            invoice.remove("vipOrderIdList");
            invoice.putAll(Backend.map("id", (long) b.table("invoices").size() + 1, "userId", user.get("userId"), "userName", user.get("userName"),
                    "invoiceTime", System.currentTimeMillis(), "invoiceContent", "信息服务费", "orderIds", orderIds));
            b.table("invoices").add(invoice);
            return Backend.ok();
        }));

        b.on("GET", "/carNet/sc/mg/upgradeapp/checkApkUpgrade", r -> {
            long spec = number(r.param("specVersion"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> apk : new ArrayList<>(b.table("apk_versions"))) {
                if (((Number) apk.get("specVersion")).longValue() > spec && String.valueOf(apk.get("apkStatus")).equals(r.param("apkStatus"))) {
                    list.add(apk);
                }
            }
            return Backend.ok(Backend.map("list", list));
        });

        b.on("GET", "/QylInterface/timastar/getEventRules.do", r -> {
            Map<String, Object> rules = b.table("qy_event_rules").isEmpty() ? null : b.table("qy_event_rules").get(0);
            return rules == null ? Backend.map("RetStatus", "9999") : qy(rules);
        });
        b.on("POST", "/QylInterface/timastar/getAcctInfo.do", r -> {
            Map<String, Object> account = find(b.table("qy_accounts"), "imeiCode", r.param("imeiCode"));
            return Backend.map("RetStatus", "0000", "acctNo", account == null ? "" : account.get("acctNo"));
        });
        b.on("POST", "/QylInterface/timastar/pushAdviseToAcct.do", r -> {
            Map<String, Object> score = find(b.table("qy_event_scores"), "eventType", r.param("eventType"));
            if (score == null) {
                return Backend.map("RetStatus", "1003");
            }
            String acct = r.param("phoneNo") != null ? r.param("phoneNo") : r.param("imeiCode");
            int pushed = 0;
            for (Map<String, Object> push : new ArrayList<>(b.table("qy_pushes"))) {
                pushed += same(push.get("eventType"), score.get("eventType")) && same(push.get("acct"), acct) ? 1 : 0;
            }
            if (score.get("limit") != null && pushed >= ((Number) score.get("limit")).intValue()) {
                return Backend.map("RetStatus", "9999");
            }
            b.table("qy_pushes").add(Backend.map("eventType", score.get("eventType"), "acct", acct));
            return Backend.map("RetStatus", "0000", "ClickScore", score.get("ClickScore"), "DisplayUrl", score.get("DisplayUrl"));
        });
        b.on("*", "/QylInterface/timastar/getUserPoint.do", r -> {
            Map<String, Object> points = find(b.table("qy_points"), "acct", r.param("phoneNo") != null ? r.param("phoneNo") : r.param("imeiCode"));
            return points == null ? Backend.map("RetStatus", "9999") : qy(points);
        });
        b.on("POST", "/H5Interface/htmlfive/getIndexPage.do", r -> Backend.map("RetStatus", "0000",
                "retPage", System.getProperty("carnet.host", "http://127.0.0.1:18080") + "/tcn-wap/qy/index.html?acctNo=" + r.param("acctNo")));

        b.on("POST", "/OTEE/wechatmsg/pushmsg.do", r -> {
            if (blank(r.param("template_id")) || blank(r.param("open_id"))) {
                return Backend.map("errNo", 1, "errMsg", "参数不全");
            }
            b.table("wechat_subscriptions").add(Backend.map("channel_no", r.param("channel_no"), "template_id", r.param("template_id"),
                    "open_id", r.param("open_id"), "scene", r.param("scene")));
            return Backend.map("errNo", 0, "errMsg", "");
        });
    }

    private interface UserHandler {
        Object handle(Map<String, Object> user) throws Exception;
    }

    /** Runs the handler for the user that the request's userToken (query, body or header) names. */
    private static Object withUser(Backend b, Backend.Request r, UserHandler handler) throws Exception {
        String userToken = r.param("userToken");
        Map<String, Object> token = userToken == null ? null : find(b.table("user_tokens"), "userToken", userToken);
        Map<String, Object> user = token == null ? null : find(b.table("users"), "userId", token.get("userId"));
        return user == null ? Backend.fail(NO_TOKEN, "token失效") : handler.handle(user);
    }

    /** The records without a tag and those whose tag is among the tags the app sent (body "list"). */
    private static List<Map<String, Object>> tagged(List<Map<String, Object>> table, Backend.Request r) {
        Set<String> tags = new HashSet<>();
        JsonObject j = r.json();
        if (j.has("list") && j.get("list").isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray("list")) {
                tags.add(e.getAsString());
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : new ArrayList<>(table)) {
            if (item.get("tag") == null || tags.contains(String.valueOf(item.get("tag")))) {
                list.add(item);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> deviceExceptions(Backend b, Map<String, Object> user) {
        return where(b.table("device_exceptions"), "userId", user.get("userId"));
    }

    private static List<Map<String, Object>> orders(Backend b, Map<String, Object> user, Integer invoiceStatus) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : where(b.table("orders"), "userId", user.get("userId"))) {
            if (invoiceStatus == null || same(invoiceStatus, order.get("invoiceStatus"))) {
                list.add(order);
            }
        }
        return list;
    }

    private static Object page(Backend b, Backend.Request r) {
        Map<String, Object> page = find(b.table("pages"), "path", r.path);
        return page == null ? null : page.get("html");
    }

    private static Map<String, Object> qy(Map<String, Object> fields) {
        Map<String, Object> reply = Backend.map("RetStatus", "0000");
        reply.putAll(fields);
        return reply;
    }

    /** A JSON object's fields as a record (numbers as long or double, arrays as lists). */
    private static Map<String, Object> record(JsonObject j) {
        Map<String, Object> m = Backend.map();
        for (Map.Entry<String, JsonElement> e : j.entrySet()) {
            m.put(e.getKey(), value(e.getValue()));
        }
        return m;
    }

    private static Object value(JsonElement e) {
        if (e.isJsonNull()) {
            return null;
        } else if (e.isJsonObject()) {
            return record(e.getAsJsonObject());
        } else if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(value(item));
            }
            return list;
        } else if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) && !e.getAsString().contains(".") ? (Object) e.getAsLong() : (Object) d;
        } else if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        return e.getAsString();
    }

    private static boolean blank(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Equal values; numbers of any type compare by value. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a != null && a.equals(b);
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, String key, Object value) {
        for (Map<String, Object> row : new ArrayList<>(table)) {
            if (same(value, row.get(key))) {
                return row;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> table, String key, Object value) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : new ArrayList<>(table)) {
            if (same(value, row.get(key))) {
                list.add(row);
            }
        }
        return list;
    }
}
