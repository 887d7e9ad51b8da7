package com.quarero.lib.qqmusic;

public final class R {
    public static final class anim {
        public static final int loop_rotate = 0x63040000;
    }

    public static final class color {
        public static final int app_bg = 0x63080000;
        public static final int black_text = 0x63080001;
        public static final int colorAccent = 0x63080002;
        public static final int colorPrimary = 0x63080003;
        public static final int colorPrimaryDark = 0x63080004;
        public static final int divide_line = 0x63080005;
        public static final int gray_text = 0x63080006;
        public static final int header_bg = 0x63080007;
        public static final int white = 0x63080008;
        public static final int yellow = 0x63080009;
    }

    public static final class drawable {
        public static final int back_click = 0x63020000;
        public static final int back_selector = 0x63020001;
        public static final int back_white = 0x63020002;
        public static final int cycle = 0x63020003;
        public static final int footer_loading = 0x63020004;
        public static final int footer_loop_rotate = 0x63020005;
        public static final int icon_arrow = 0x63020006;
        public static final int icon_music_list = 0x63020007;
        public static final int loading = 0x63020008;
        public static final int next = 0x63020009;
        public static final int next_click = 0x6302000a;
        public static final int next_selector = 0x6302000b;
        public static final int pause = 0x6302000c;
        public static final int play = 0x6302000d;
        public static final int prev = 0x6302000e;
        public static final int prev_click = 0x6302000f;
        public static final int prev_selector = 0x63020010;
        public static final int shape_gray_round_frame_n = 0x63020011;
        public static final int shuffle = 0x63020012;
        public static final int single_cycle = 0x63020013;
        public static final int tab_bg = 0x63020014;
    }

    public static final class id {
        public static final int back_rl = 0x63090009;
        public static final int categoryTx = 0x6309001b;
        public static final int confirm_btn = 0x63090004;
        public static final int content_tv = 0x63090002;
        public static final int divide_view = 0x63090001;
        public static final int divide_view2 = 0x63090003;
        public static final int empty_tx = 0x63090011;
        public static final int header_ic = 0x63090005;
        public static final int header_title_tx = 0x6309000a;
        public static final int load_more_btn = 0x6309000e;
        public static final int loading_img = 0x63090010;
        public static final int loading_pb = 0x6309000c;
        public static final int loading_rl = 0x6309000b;
        public static final int loading_tv = 0x6309000d;
        public static final int music_icon_arrow = 0x6309001d;
        public static final int music_icon_img = 0x63090014;
        public static final int music_info_rl = 0x6309001c;
        public static final int music_listView = 0x63090012;
        public static final int music_rl = 0x63090013;
        public static final int next_btn = 0x6309001a;
        public static final int no_more_tv = 0x6309000f;
        public static final int play_img = 0x63090019;
        public static final int play_mode_img = 0x63090017;
        public static final int player_ll = 0x63090007;
        public static final int prev_btn = 0x63090018;
        public static final int singerNameTx = 0x63090016;
        public static final int songNameTx = 0x63090015;
        public static final int tabLayout = 0x63090006;
        public static final int title_tv = 0x63090000;
        public static final int viewPager = 0x63090008;
    }

    public static final class string {
        public static final int confirm = 0x63050000;
        public static final int data_error = 0x63050001;
        public static final int have_not_copyright = 0x63050002;
        public static final int load_more = 0x63050003;
        public static final int loading = 0x63050004;
        public static final int local = 0x63050005;
        public static final int mobile_network = 0x63050006;
        public static final int no_more = 0x63050007;
        public static final int no_music = 0x63050008;
        public static final int no_music2 = 0x63050009;
        public static final int no_network = 0x6305000a;
        public static final int pcm_error = 0x6305000b;
        public static final int play = 0x6305000c;
        public static final int play_complete = 0x6305000d;
        public static final int play_fail = 0x6305000e;
        public static final int prompt = 0x6305000f;
        public static final int qq_connect_fail = 0x63050010;
        public static final int qq_disconnect = 0x63050011;
        public static final int qq_music = 0x63050012;
        public static final int qq_music_not_login = 0x63050013;
        public static final int qq_right = 0x63050014;
        public static final int radio = 0x63050015;
        public static final int select_music = 0x63050016;
        public static final int song_not_exist = 0x63050017;
        public static final int top = 0x63050018;
    }

    public static final class layout {
        public static final int activity_disconnect = 0x63030000;
        public static final int activity_main = 0x63030001;
        public static final int activity_test = 0x63030002;
        public static final int header_layout = 0x63030003;
        public static final int load_more_footer = 0x63030004;
        public static final int loading = 0x63030005;
        public static final int music = 0x63030006;
        public static final int music_info_item = 0x63030007;
        public static final int player = 0x63030008;
        public static final int radio_item = 0x63030009;
        public static final int top_item = 0x6303000a;
    }

    public static final class style {
        public static final int AppTheme = 0x63070000;
        public static final int CustomProgressStyle = 0x63070001;
        public static final int MyDialogStyle = 0x63070002;
    }

    public static final class dimen {
        public static final int content_text_size = 0x63060000;
        public static final int title_text = 0x63060001;
    }
}
