package com.quarero.standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The stand-in backend's endpoints for the oldest version's screens and services: the usage
 * statistics (big-data) log upload.
 *
 * Tables: stat_logs (name, bytes: each uploaded log file; text: each log sent as a string).
 */
public class OldEndpoints {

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
