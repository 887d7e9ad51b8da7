package com.quarero.standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's cloud for the 4G dash cams' remote monitor (/carNet/sc/mg/...): bindings
 * of users to devices, the devices' state (online, location, remote menu), cloud-storage packages,
 * remote capture tasks with their files, exception (alarm) records and SIM changes.
 *
 * Tables: monitor_devices {deviceSeriesNo, online, latitude, longitude, addr, uploadTime, menu,
 * p2pUid, p2pUserName, p2pPassword, channelType, p2pNo, activeSim, pendingSim, lens}; monitor_bindings {userId,
 * deviceSeriesNo, deviceName, deviceType, isDefault, isMaster}; monitor_packages {deviceSeriesNo,
 * name, serviceType, valid, free, flowTotalSize, flowUsageSize, startTime, endTime};
 * monitor_free_offers {deviceSeriesNo}; monitor_tasks {id, deviceSeriesNo, userName, type,
 * status, description, taskProgress, urls, latitude, longitude, address, timestamp, removed};
 * monitor_exceptions {id, deviceSeriesNo, type, depict, urls, latitude, longitude, timestamp};
 * files {name, bytes} (served by /files/).
 *
 * What the devices do themselves (register, report their place and menu, carry out a task and
 * upload its files, record an exception) reaches the cloud from the devices, not from the app:
 * a test does it through these tables or device(...), deviceUpload(...). No device has a package
 * or a free offer until such a call gives it one.
 */
public class MonitorEndpoints {
    static final String NOT_LOGGED_IN = "CARNET_0002";
    static final String BAD_PARAM = "0001";
    static final String NOT_BOUND = "CARNET_1006";
    static final String BOUND_TO_OTHER = "CARNET_1013";
    static final String NO_MENU = "CARNET_1011";
    static final String NOT_REGISTERED = "CARNET_1027";
    static final String NO_PACKAGE = "CARNET_8001";
    static final String BAD_CODE = "VC_0003";

    private static final String MG = "/carNet/sc/mg";

    public static void register(Backend b) {
        b.on("GET", MG + "/getBindList", r -> withUser(b, r, user -> Backend.ok(Backend.map("data", bindings(b, user)))));
        b.on("POST", MG + "/mobileDeviceBind", r -> withUser(b, r, user -> bind(b, user, r.param("deviceSeriesNo"), r.param("operation"))));
        b.on("POST", MG + "/exchangeDevice", r -> withUser(b, r, user -> exchange(b, user, r.param("deviceSeriesNo"))));
        b.on("PUT", MG + "/renameDevice", r -> withBinding(b, r, (user, binding) -> {
            if (blank(r.param("deviceName"))) {
                return Backend.fail(BAD_PARAM, "设备名称不能为空");
            }
            binding.put("deviceName", r.param("deviceName"));
            return Backend.ok();
        }));
        b.on("GET", MG + "/isOnline", r -> withBinding(b, r, (user, binding) ->
                Backend.ok(Backend.map("online", Boolean.TRUE.equals(device(b, binding).get("online"))))));
        // The cloud wakes the device (by SMS to its SIM); the stand-in's devices wake at once.
        b.on("PUT", MG + "/wakeup", r -> withBinding(b, r, (user, binding) -> {
            device(b, binding).put("online", true);
            return Backend.ok();
        }));
        b.on("GET", MG + "/remoteLocation", r -> withBinding(b, r, (user, binding) -> {
            Map<String, Object> device = device(b, binding);
            if (device.get("latitude") == null) {
                return Backend.fail("CARNET_1008", "设备尚未上传位置");
            }
            return Backend.ok(Backend.map("addr", device.get("addr"), "latitude", device.get("latitude"),
                    "longitude", device.get("longitude"), "uploadTime", device.get("uploadTime")));
        }));

        b.on("POST", MG + "/invocation", r -> withBinding(b, r, (user, binding) -> invoke(b, user, binding, r.param("operation"))));
        b.on("GET", MG + "/getTaskStatus", r -> withBinding(b, r, (user, binding) -> {
            Map<String, Object> task = lastTask(b, binding);
            if (task == null) {
                return Backend.ok(Backend.map("status", "NO"));
            }
            return Backend.ok(Backend.map("status", task.get("status"), "description", task.get("description"),
                    "type", task.get("type"), "userName", task.get("userName"), "taskProgress", task.get("taskProgress")));
        }));
        b.on("GET", MG + "/getLastTask", r -> withBinding(b, r, (user, binding) -> {
            Map<String, Object> task = lastTask(b, binding);
            return task == null ? Backend.fail("CARNET_1009", "没有任务") : Backend.ok(task);
        }));
        b.on("PUT", MG + "/closeTask", r -> withBinding(b, r, (user, binding) -> {
            Map<String, Object> task = lastTask(b, binding);
            if (task != null && !TERMINAL.contains(task.get("status"))) {
                task.put("status", "CANCEL");
            }
            return Backend.ok();
        }));
        b.on("GET", MG + "/getRealTimeTaskList", r -> withBinding(b, r, (user, binding) -> {
            List<Map<String, Object>> done = new ArrayList<>();
            for (Map<String, Object> task : tasks(b, binding)) {
                if ("SUCCESS".equals(task.get("status")) && task.get("removed") == null) {
                    done.add(task);
                }
            }
            return Backend.ok(Backend.map("realTimeTaskList", page(done, r.param("pageSize"), r.param("currPage"))));
        }));
        b.on("PUT", MG + "/removeRealTimeTask", r -> withUser(b, r, user -> {
            Map<String, Object> task = find(b.table("monitor_tasks"), "id", parseLong(r.param("id")));
            if (task == null || bindingOf(b, user, (String) task.get("deviceSeriesNo")) == null) {
                return Backend.fail(BAD_PARAM, "没有这条记录");
            }
            task.put("removed", true);
            return Backend.ok();
        }));
        b.on("GET", MG + "/getExceptionsRecordList", r -> withBinding(b, r, (user, binding) -> {
            List<Map<String, Object>> records = new ArrayList<>();
            long cursor = parseLong(r.param("cursorId"));
            for (Map<String, Object> record : b.table("monitor_exceptions")) {
                if (binding.get("deviceSeriesNo").equals(record.get("deviceSeriesNo"))
                        && (cursor == 0 || ((Number) record.get("id")).longValue() < cursor)) {
                    records.add(record);
                }
            }
            records.sort((x, y) -> Long.compare(((Number) y.get("id")).longValue(), ((Number) x.get("id")).longValue()));
            return Backend.ok(Backend.map("exceptionRecordList", page(records, r.param("pageSize"), "1")));
        }));
        b.on("PUT", MG + "/removeExceptionRecord", r -> withUser(b, r, user -> {
            Map<String, Object> record = find(b.table("monitor_exceptions"), "id", parseLong(r.param("id")));
            if (record == null || bindingOf(b, user, (String) record.get("deviceSeriesNo")) == null) {
                return Backend.fail(BAD_PARAM, "没有这条记录");
            }
            b.table("monitor_exceptions").remove(record);
            return Backend.ok();
        }));

        // The menu is what the device last uploaded or the app last saved.
        Backend.Handler menu = r -> withBinding(b, r, (user, binding) -> {
            Object data = device(b, binding).get("menu");
            return data == null ? Backend.fail(NO_MENU, "设备未上传菜单") : Backend.ok(Backend.map("data", data));
        });
        b.on("GET", MG + "/syncMenu", menu);
        b.on("GET", MG + "/refreshMenu", menu);
        b.on("PUT", MG + "/setMobileMenu", r -> withBinding(b, r, (user, binding) -> {
            if (!validPackage(b, binding)) {
                return Backend.fail(NO_PACKAGE, "云空间服务套餐已过期");
            }
            if (blank(r.param("menus"))) {
                return Backend.fail(BAD_PARAM, "菜单为空");
            }
            device(b, binding).put("menu", r.param("menus"));
            return Backend.ok();
        }));

        b.on("GET", MG + "/package/isGetPackage", r -> withBinding(b, r, (user, binding) -> {
            String serial = (String) binding.get("deviceSeriesNo");
            boolean free = false;
            boolean paid = false;
            for (Map<String, Object> p : packages(b, serial)) {
                free |= Boolean.TRUE.equals(p.get("free"));
                paid |= !Boolean.TRUE.equals(p.get("free"));
            }
            return Backend.ok(Backend.map("params", Backend.map("isExistFreePackage",
                    find(b.table("monitor_free_offers"), "deviceSeriesNo", serial) != null,
                    "freePackage", free, "payPackage", paid, "vailPackage", validPackage(b, binding))));
        }));
        b.on("GET", MG + "/package/getfreePackage", r -> withBinding(b, r, (user, binding) -> {
            String serial = (String) binding.get("deviceSeriesNo");
            Map<String, Object> offer = find(b.table("monitor_free_offers"), "deviceSeriesNo", serial);
            if (offer == null) {
                return Backend.fail("CARNET_8003", "没有可领取的免费套餐");
            }
            for (Map<String, Object> p : packages(b, serial)) {
                if (Boolean.TRUE.equals(p.get("free"))) {
                    return Backend.fail("CARNET_8004", "免费套餐已领取");
                }
            }
            long now = System.currentTimeMillis();
            long end = now + parseLong(String.valueOf(offer.getOrDefault("days", 30))) * 86400000L;
            Map<String, Object> p = Backend.map("deviceSeriesNo", serial, "free", true, "valid", true, "serviceType", "CLOUD",
                    "packageStartTime", String.valueOf(now), "packageExpirationTime", String.valueOf(end),
                    "startTime", String.valueOf(now), "endTime", String.valueOf(end), "currentPeriod", 1, "allPeriods", 1,
                    "flowTotalSize", 1024f, "flowUsageSize", 0f);
            p.putAll(offer);
            b.table("monitor_packages").add(p);
            return Backend.ok(Backend.map("data", p.get("name")));
        }));
        b.on("GET", MG + "/package/detail", r -> withBinding(b, r, (user, binding) ->
                Backend.ok(Backend.map("list", packages(b, (String) binding.get("deviceSeriesNo"))))));

        // A new SIM in the device: the number's owner confirms it with the code sent to it.
        b.on("POST", MG + "/replace/sim/active", r -> withBinding(b, r, (user, binding) -> {
            if (!codeSent(b, r.param("mobileNo"), r.param("verificationCode"))) {
                return Backend.fail(BAD_CODE, "验证码错误或者过期");
            }
            device(b, binding).put("activeSim", r.param("mobileNo"));
            return Backend.ok();
        }));
        // The jxw cameras' own way: the cloud texts a code to the new SIM, in the camera, which
        // answers with it; the stand-in's camera answers at once. The request is signed, not logged in.
        b.on("POST", MG + "/replace/code", r -> {
            Map<String, Object> device = device(b, r.param("deviceSeriesNo"));
            if (device == null) {
                return Backend.fail(NOT_REGISTERED, "设备未注册");
            }
            if (blank(r.param("mobileNo")) || blank(r.param("sign"))) {
                return Backend.fail(BAD_PARAM, "参数错误");
            }
            device.put("pendingSim", r.param("mobileNo"));
            device.put("activeSim", r.param("mobileNo"));
            return Backend.ok();
        });
        b.on("POST", MG + "/replace/sim/getActiveSim", r -> withBinding(b, r, (user, binding) -> {
            Map<String, Object> device = device(b, binding);
            return device.get("pendingSim") != null && device.get("pendingSim").equals(device.get("activeSim"))
                    ? Backend.ok() : Backend.fail("CARNET_1031", "SIM卡尚未激活");
        }));
        // The cloud asks the camera to show its other lens in the live view.
        b.on("GET", MG + "/remoteSwitch", r -> withBinding(b, r, (user, binding) -> {
            Map<String, Object> device = device(b, binding);
            device.put("lens", "1".equals(String.valueOf(device.get("lens"))) ? 0 : 1);
            return Backend.ok();
        }));
    }

    private static final List<String> TERMINAL = java.util.Arrays.asList("SUCCESS", "REJECTED", "EXPIRED",
            "COMMON_ERROR", "RECORD_FAILED", "UPLOAD_FAILED", "OUT_OF_DATA_TRAFFIC", "NO", "CANCEL");

    interface UserHandler {
        Object handle(Map<String, Object> user) throws Exception;
    }

    interface BindingHandler {
        Object handle(Map<String, Object> user, Map<String, Object> binding) throws Exception;
    }

    static Object withUser(Backend b, Backend.Request r, UserHandler handler) throws Exception {
        Map<String, Object> user = LoginEndpoints.userOf(b, r.param("userToken"));
        return user == null ? Backend.fail(NOT_LOGGED_IN, "登录已失效，请重新登录") : handler.handle(user);
    }

    /** The request's device (deviceSeriesNo) as the signed-in user has it bound. */
    static Object withBinding(Backend b, Backend.Request r, BindingHandler handler) throws Exception {
        return withUser(b, r, user -> {
            Map<String, Object> binding = bindingOf(b, user, r.param("deviceSeriesNo"));
            return binding == null ? Backend.fail(NOT_BOUND, "设备未绑定") : handler.handle(user, binding);
        });
    }

    static Map<String, Object> bindingOf(Backend b, Map<String, Object> user, String serial) {
        for (Map<String, Object> binding : b.table("monitor_bindings")) {
            if (binding.get("userId").equals(user.get("userId")) && binding.get("deviceSeriesNo").equals(serial)) {
                return binding;
            }
        }
        return null;
    }

    /** A registered device; the test's call of a device that reaches the cloud. */
    public static Map<String, Object> device(Backend b, String serial) {
        return find(b.table("monitor_devices"), "deviceSeriesNo", serial);
    }

    static Map<String, Object> device(Backend b, Map<String, Object> binding) {
        return device(b, (String) binding.get("deviceSeriesNo"));
    }

    /** The user's bound devices, each with the device's P2P account, as the app lists them. */
    static List<Map<String, Object>> bindings(Backend b, Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> binding : b.table("monitor_bindings")) {
            if (binding.get("userId").equals(user.get("userId"))) {
                Map<String, Object> item = new java.util.LinkedHashMap<>(binding);
                Map<String, Object> device = device(b, binding);
                for (String key : new String[]{"p2pUid", "p2pUserName", "p2pPassword", "channelType", "p2pNo"}) {
                    item.put(key, device.get(key));
                }
                list.add(item);
            }
        }
        return list;
    }

    static Object bind(Backend b, Map<String, Object> user, String serial, String operation) {
        if (blank(serial)) {
            return Backend.fail(BAD_PARAM, "设备串号为空");
        }
        if ("UNBIND".equals(operation)) {
            Map<String, Object> binding = bindingOf(b, user, serial);
            if (binding == null) {
                return Backend.fail(NOT_BOUND, "设备未绑定");
            }
            b.table("monitor_bindings").remove(binding);
            return Backend.ok();
        }
        if (device(b, serial) == null) {
            return Backend.fail(NOT_REGISTERED, "设备未注册");
        }
        Map<String, Object> other = find(b.table("monitor_bindings"), "deviceSeriesNo", serial);
        if (other != null) {
            return other.get("userId").equals(user.get("userId")) ? Backend.ok()
                    : Backend.fail(BOUND_TO_OTHER, "该设备已被其他用户绑定");
        }
        boolean first = bindings(b, user).isEmpty();
        b.table("monitor_bindings").add(Backend.map("userId", user.get("userId"), "deviceSeriesNo", serial,
                "deviceName", "记录仪" + serial.substring(Math.max(0, serial.length() - 4)), "deviceType", "TACHOGRAPH",
                "isDefault", first ? "Y" : "N", "isMaster", "Y"));
        return Backend.ok();
    }

    /** A changed device: the user's binding moves to the new one, which must be registered and free. */
    static Object exchange(Backend b, Map<String, Object> user, String serial) {
        if (blank(serial)) {
            return Backend.fail(BAD_PARAM, "设备串号为空");
        }
        if (device(b, serial) == null) {
            return Backend.fail(NOT_REGISTERED, "设备未注册");
        }
        if (find(b.table("monitor_bindings"), "deviceSeriesNo", serial) != null) {
            return Backend.fail(BOUND_TO_OTHER, "该设备已被绑定");
        }
        for (Map<String, Object> binding : b.table("monitor_bindings")) {
            if (binding.get("userId").equals(user.get("userId")) && "Y".equals(binding.get("isDefault"))) {
                binding.put("deviceSeriesNo", serial);
                return Backend.ok();
            }
        }
        return Backend.fail(NOT_BOUND, "没有可更换的设备");
    }

    static List<Map<String, Object>> packages(Backend b, String serial) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : b.table("monitor_packages")) {
            if (serial.equals(p.get("deviceSeriesNo"))) {
                list.add(p);
            }
        }
        return list;
    }

    static boolean validPackage(Backend b, Map<String, Object> binding) {
        for (Map<String, Object> p : packages(b, (String) binding.get("deviceSeriesNo"))) {
            if (Boolean.TRUE.equals(p.get("valid"))) {
                return true;
            }
        }
        return false;
    }

    /** A remote photo or video: a task that the device carries out; it needs a valid package. */
    static Object invoke(Backend b, Map<String, Object> user, Map<String, Object> binding, String operation) {
        String type = "remote_img".equals(operation) ? "IMG" : "remote_video".equals(operation) ? "VIDEO" : null;
        if (type == null) {
            return Backend.fail(BAD_PARAM, "不支持的操作：" + operation);
        }
        if (!validPackage(b, binding)) {
            return Backend.fail(NO_PACKAGE, "云空间服务套餐已过期");
        }
        Map<String, Object> running = lastTask(b, binding);
        if (running != null && !TERMINAL.contains(running.get("status"))) {
            return Backend.fail("CARNET_1016", "设备正在执行其他任务");
        }
        Map<String, Object> task = Backend.map("id", (long) b.table("monitor_tasks").size() + 1,
                "deviceSeriesNo", binding.get("deviceSeriesNo"), "deviceType", "TACHOGRAPH", "userName", user.get("userName"),
                "type", type, "status", "TODO", "taskProgress", "0", "urls", new ArrayList<>(),
                "timestamp", String.valueOf(System.currentTimeMillis()));
        b.table("monitor_tasks").add(task);
        return Backend.ok(Backend.map("status", "TODO", "taskProgress", "0"));
    }

    static List<Map<String, Object>> tasks(Backend b, Map<String, Object> binding) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> task : b.table("monitor_tasks")) {
            if (binding.get("deviceSeriesNo").equals(task.get("deviceSeriesNo"))) {
                list.add(task);
            }
        }
        return list;
    }

    static Map<String, Object> lastTask(Backend b, Map<String, Object> binding) {
        List<Map<String, Object>> list = tasks(b, binding);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * The device's side of its open task: it uploads these files (name, bytes) and the task
     * succeeds; the files are served under /files/ and listed with the task.
     */
    public static void deviceUpload(Backend b, String serial, String baseUrl, Object... namesAndBytes) {
        Map<String, Object> task = null;
        for (Map<String, Object> t : b.table("monitor_tasks")) {
            if (serial.equals(t.get("deviceSeriesNo"))) {
                task = t;
            }
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> urls = (List<Map<String, Object>>) task.get("urls");
        upload(b, baseUrl, (String) task.get("type"), urls, namesAndBytes);
        place(b, serial, task);
        task.put("depict", "IMG".equals(task.get("type")) ? "远程拍照" : "远程录制");
        task.put("taskProgress", "100");
        task.put("status", "SUCCESS");
    }

    /**
     * The device's exception record (WARNING: collision warning, CRASH: collision) with the clip
     * it uploads (name, bytes).
     */
    public static void deviceException(Backend b, String serial, String type, String baseUrl, Object... namesAndBytes) {
        List<Map<String, Object>> urls = new ArrayList<>();
        upload(b, baseUrl, "VIDEO", urls, namesAndBytes);
        Map<String, Object> record = Backend.map("id", (long) b.table("monitor_exceptions").size() + 1, "deviceSeriesNo", serial,
                "type", type, "depict", "CRASH".equals(type) ? "紧急碰撞" : "碰撞预警", "urls", urls,
                "timestamp", String.valueOf(System.currentTimeMillis()));
        place(b, serial, record);
        b.table("monitor_exceptions").add(record);
    }

    private static void upload(Backend b, String baseUrl, String type, List<Map<String, Object>> urls, Object... namesAndBytes) {
        for (int i = 0; i + 1 < namesAndBytes.length; i += 2) {
            String name = (String) namesAndBytes[i];
            byte[] bytes = (byte[]) namesAndBytes[i + 1];
            b.table("files").add(Backend.map("name", name, "bytes", bytes));
            urls.add(Backend.map("id", (long) urls.size() + 1, "cameraType", "FRONT", "url", baseUrl + "/files/" + name,
                    "type", type, "thumbnailUrl", baseUrl + "/files/" + name, "size", (long) bytes.length));
        }
    }

    /** Where the device was when it made the record. */
    private static void place(Backend b, String serial, Map<String, Object> record) {
        Map<String, Object> device = device(b, serial);
        record.put("latitude", device.get("latitude"));
        record.put("longitude", device.get("longitude"));
        record.put("address", device.get("addr"));
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> all, String pageSize, String currPage) {
        int size = (int) Math.max(1, parseLong(pageSize));
        int from = (int) Math.max(0, (parseLong(currPage) - 1) * size);
        return from >= all.size() ? Collections.emptyList() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static boolean codeSent(Backend b, String mobileNo, String code) {
        for (Map<String, Object> sent : b.table("sms_codes")) {
            if (sent.get("mobileNo").equals(mobileNo) && sent.get("code").equals(code)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> find(List<Map<String, Object>> table, String key, Object value) {
        for (Map<String, Object> row : new ArrayList<>(table)) {
            if (value != null && row.get(key) != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
