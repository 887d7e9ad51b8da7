package com.quarero.lib.netbridge;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int bridge_confirm_dialog = 2131493042;
        public static final int bridge_notification_layout = 2131493043;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int bridge_notification_exit = 2131230915;
        public static final int bridge_notification_icon = 2131230916;
        public static final int bridge_toggle_default_icon = 2131230917;
        public static final int bridge_toggle_off_bg = 2131230918;
        public static final int bridge_toggle_off_icon = 2131230919;
        public static final int bridge_toggle_on_bg = 2131230920;
        public static final int bridge_toggle_on_icon = 2131230921;
        public static final int bridge_toggle_selector = 2131230922;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bridge_confirm_dialog_view = 2131296538;
        public static final int bridge_exit_btn = 2131296539;
        public static final int bridge_toggle_btn = 2131296540;
        public static final int notification_iv_portrait = 2131298198;

        private id() {
        }
    }

    public static final class string {
        public static final int bridge_confirm_dialog_msg = 2131820621;
        public static final int bridge_confirm_dialog_title = 2131820622;
        public static final int bridge_notify_msg_content = 2131820623;
        public static final int bridge_notify_msg_title = 2131820624;
        public static final int bridge_notify_stop_btn_txt = 2131820625;
        public static final int bridge_service_name = 2131820626;

        private string() {
        }
    }

    public static final class style {
        public static final int Bridge_Theme_UserDialog = 2131886316;

        private style() {
        }
    }
}
