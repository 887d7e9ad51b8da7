package com.quarero.lib.apkupgrade;

public final class R {
    public static final class drawable {
        public static final int progressbar = 0x71020000;
    }

    public static final class string {
        public static final int cancel = 0x71030000;
        public static final int download_apk_error = 0x71030001;
        public static final int download_failed = 0x71030002;
        public static final int download_success = 0x71030003;
        public static final int download_title = 0x71030004;
        public static final int install = 0x71030005;
        public static final int network_not_used = 0x71030006;
        public static final int notification_download_failed = 0x71030007;
        public static final int notification_download_start = 0x71030008;
        public static final int notification_download_title = 0x71030009;
        public static final int notification_downloading_percent = 0x7103000a;
        public static final int quit = 0x7103000b;
        public static final int upgrade_apk_ready = 0x7103000c;
        public static final int upgrade_btn_later = 0x7103000d;
        public static final int upgrade_btn_now = 0x7103000e;
        public static final int upgrade_check_failed = 0x7103000f;
        public static final int upgrade_force = 0x71030010;
        public static final int upgrade_title = 0x71030011;
        public static final int version_newest = 0x71030012;
        public static final int wait_downloading = 0x71030013;
        public static final int wait_upgrade_checking = 0x71030014;
    }
}
