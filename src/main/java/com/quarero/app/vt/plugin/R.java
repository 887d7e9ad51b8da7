package com.quarero.app.vt.plugin;

public final class R {

    public static final class color {

        public static final int colorAccent = 0x60070000;

        public static final int colorPrimary = 0x60070001;

        public static final int colorPrimaryDark = 0x60070002;

        public static final int home_text_bg = 0x60070003;

        public static final int navi_click_color = 0x60070004;

        public static final int video_click_color = 0x60070005;
    }

    public static final class drawable {

        public static final int add_app = 0x60020000;

        public static final int add_app_click = 0x60020001;

        public static final int add_app_selector = 0x60020002;

        public static final int back = 0x60020003;

        public static final int back_click = 0x60020004;

        public static final int back_selector = 0x60020005;

        public static final int blue_bg = 0x60020006;

        public static final int blue_bg_click = 0x60020007;

        public static final int blue_bg_land = 0x60020008;

        public static final int blue_bg_land_click = 0x60020009;

        public static final int call = 0x6002000a;

        public static final int call_button = 0x6002000b;

        public static final int call_button_click = 0x6002000c;

        public static final int call_button_selector = 0x6002000d;

        public static final int call_click = 0x6002000e;

        public static final int cd = 0x6002000f;

        public static final int delete = 0x60020010;

        public static final int green_bg = 0x60020011;

        public static final int green_bg_land = 0x60020012;

        public static final int home_tel_add_selector = 0x60020013;

        public static final int home_tel_selector = 0x60020014;

        public static final int icon_navigation = 0x60020015;

        public static final int icon_select_dot = 0x60020016;

        public static final int icon_unselect_dot = 0x60020017;

        public static final int icon_viedo = 0x60020018;

        public static final int music_button = 0x60020019;

        public static final int music_button_click = 0x6002001a;

        public static final int music_button_selector = 0x6002001b;

        public static final int navi_bg_land_selector = 0x6002001c;

        public static final int navi_bg_selector = 0x6002001d;

        public static final int navi_bottom_bg = 0x6002001e;

        public static final int navi_selector = 0x6002001f;

        public static final int navi_top_bg = 0x60020020;

        public static final int next = 0x60020021;

        public static final int next_click = 0x60020022;

        public static final int next_selector = 0x60020023;

        public static final int pause = 0x60020024;

        public static final int pause_click = 0x60020025;

        public static final int play = 0x60020026;

        public static final int play_click = 0x60020027;

        public static final int prev = 0x60020028;

        public static final int prev_click = 0x60020029;

        public static final int prev_selector = 0x6002002a;

        public static final int red_bg = 0x6002002b;

        public static final int red_bg_land = 0x6002002c;

        public static final int selected = 0x6002002d;

        public static final int tel_add = 0x6002002e;

        public static final int tel_add_click = 0x6002002f;

        public static final int video_bg_land_selector = 0x60020030;

        public static final int video_bg_selector = 0x60020031;

        public static final int video_bottom_bg = 0x60020032;

        public static final int video_selector = 0x60020033;

        public static final int video_top_bg = 0x60020034;

        public static final int yellow_bg = 0x60020035;

        public static final int yellow_bg_click = 0x60020036;

        public static final int yellow_bg_land = 0x60020037;

        public static final int yellow_bg_land_click = 0x60020038;
    }

    public static final class id {

        public static final int btn_help = 0x60080001;

        public static final int cbNoRemind = 0x6008000a;

        public static final int gridView = 0x60080003;

        public static final int ivAppChoose = 0x6008002d;

        public static final int ivAppDelete = 0x60080029;

        public static final int ivAppIcon = 0x6008002c;

        public static final int ivAppImage = 0x60080028;

        public static final int ivBaidu = 0x60080007;

        public static final int ivBaiduChoose = 0x60080008;

        public static final int ivGaode = 0x60080004;

        public static final int ivGaodeChoose = 0x60080005;

        public static final int ivMusicCd = 0x60080024;

        public static final int ivMusicNext = 0x60080010;

        public static final int ivMusicPlay = 0x6008000e;

        public static final int ivMusicPrev = 0x6008000f;

        public static final int ivNavi = 0x60080014;

        public static final int ivPhoneQuick1 = 0x6008001a;

        public static final int ivPhoneQuick2 = 0x6008001d;

        public static final int ivPhoneQuick3 = 0x60080020;

        public static final int ivPhoneQuick4 = 0x60080023;

        public static final int llPoints = 0x60080002;

        public static final int rlAll = 0x6008002b;

        public static final int rlItemAll = 0x60080027;

        public static final int rlMusic = 0x6008000b;

        public static final int rlMusicControl = 0x6008000d;

        public static final int rlNavi = 0x60080012;

        public static final int rlPhone = 0x60080017;

        public static final int rlPhoneQuick1 = 0x60080018;

        public static final int rlPhoneQuick2 = 0x6008001b;

        public static final int rlPhoneQuick3 = 0x6008001e;

        public static final int rlPhoneQuick4 = 0x60080021;

        public static final int rlVideo = 0x60080015;

        public static final int tvAppName = 0x6008002a;

        public static final int tvBaidu = 0x60080009;

        public static final int tvGaode = 0x60080006;

        public static final int tvMusic = 0x6008000c;

        public static final int tvMusicName = 0x60080011;

        public static final int tvNavi = 0x60080013;

        public static final int tvPhoneQuick1 = 0x60080019;

        public static final int tvPhoneQuick2 = 0x6008001c;

        public static final int tvPhoneQuick3 = 0x6008001f;

        public static final int tvPhoneQuick4 = 0x60080022;

        public static final int tvTitleMsg = 0x60080000;

        public static final int tvVideo = 0x60080016;

        public static final int vline1 = 0x60080025;

        public static final int vline2 = 0x60080026;
    }

    public static final class layout {

        public static final int activity_main = 0x60040000;

        public static final int dialog_add_app = 0x60040001;

        public static final int dialog_navi_choose = 0x60040002;

        public static final int dialog_version_note = 0x60040003;

        public static final int fragment_app = 0x60040004;

        public static final int fragment_home = 0x60040005;

        public static final int item_app = 0x60040006;

        public static final int item_dialog_app = 0x60040007;
    }

    public static final class mipmap {

        public static final int default_app_icon = 0x60030000;
    }

    public static final class string {

        public static final int add_app = 0x60050000;

        public static final int add_app_title = 0x60050001;

        public static final int cancel = 0x60050002;

        public static final int choose_navi = 0x60050003;

        public static final int important_prompt = 0x60050004;

        public static final int known = 0x60050005;

        public static final int no_music = 0x60050006;

        public static final int no_navi = 0x60050007;

        public static final int no_navi_dialog = 0x60050008;

        public static final int not_remind = 0x60050009;

        public static final int number1 = 0x6005000a;

        public static final int number2 = 0x6005000b;

        public static final int number3 = 0x6005000c;

        public static final int number4 = 0x6005000d;

        public static final int ok = 0x6005000e;

        public static final int phone = 0x6005000f;

        public static final int prompt = 0x60050010;

        public static final int qq_music = 0x60050011;

        public static final int version_note = 0x60050012;

        public static final int version_note_ignore = 0x60050013;

        public static final int video = 0x60050014;

        public static final int vt_title = 0x60050015;
    }

    public static final class style {

        public static final int AppTheme = 0x60060000;

        public static final int VtAppTheme_Base = 0x60060001;
    }

    public static final class styleable {

        public static final int[] AspectRatioImageView = {
                0x7f010023
        };

        public static final int AspectRatioImageView_widthHeightRatio = 0;

        public static final int[] AspectRatioLayout = {
                0x7f010023
        };

        public static final int AspectRatioLayout_widthHeightRatio = 0;

        public static final int[] CodeEditView = {
                0x7f010005, 0x7f0100e8, 0x7f0100e9, 0x7f0100ea, 0x7f0100eb, 0x7f0100ec
        };

        public static final int CodeEditView_borderMargin = 3;

        public static final int CodeEditView_borderNum = 4;

        public static final int CodeEditView_borderSize = 2;

        public static final int CodeEditView_customTextSize = 1;

        public static final int CodeEditView_enable_keyboard = 5;

        public static final int CodeEditView_textColor = 0;

        public static final int[] CommonTabLayout = {
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
                0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
                0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f0100ff, 0x7f010100, 0x7f010101,
                0x7f010102, 0x7f010103
        };

        public static final int CommonTabLayout_tl_divider_color = 0;

        public static final int CommonTabLayout_tl_divider_padding = 1;

        public static final int CommonTabLayout_tl_divider_width = 2;

        public static final int CommonTabLayout_tl_iconGravity = 30;

        public static final int CommonTabLayout_tl_iconHeight = 28;

        public static final int CommonTabLayout_tl_iconMargin = 31;

        public static final int CommonTabLayout_tl_iconVisible = 29;

        public static final int CommonTabLayout_tl_iconWidth = 27;

        public static final int CommonTabLayout_tl_indicator_anim_duration = 3;

        public static final int CommonTabLayout_tl_indicator_anim_enable = 4;

        public static final int CommonTabLayout_tl_indicator_bounce_enable = 5;

        public static final int CommonTabLayout_tl_indicator_color = 6;

        public static final int CommonTabLayout_tl_indicator_corner_radius = 7;

        public static final int CommonTabLayout_tl_indicator_gravity = 8;

        public static final int CommonTabLayout_tl_indicator_height = 9;

        public static final int CommonTabLayout_tl_indicator_margin_bottom = 10;

        public static final int CommonTabLayout_tl_indicator_margin_left = 11;

        public static final int CommonTabLayout_tl_indicator_margin_right = 12;

        public static final int CommonTabLayout_tl_indicator_margin_top = 13;

        public static final int CommonTabLayout_tl_indicator_style = 14;

        public static final int CommonTabLayout_tl_indicator_width = 15;

        public static final int CommonTabLayout_tl_tab_padding = 16;

        public static final int CommonTabLayout_tl_tab_space_equal = 17;

        public static final int CommonTabLayout_tl_tab_width = 18;

        public static final int CommonTabLayout_tl_textAllCaps = 19;

        public static final int CommonTabLayout_tl_textBold = 20;

        public static final int CommonTabLayout_tl_textSelectColor = 21;

        public static final int CommonTabLayout_tl_textUnselectColor = 22;

        public static final int CommonTabLayout_tl_textsize = 23;

        public static final int CommonTabLayout_tl_underline_color = 24;

        public static final int CommonTabLayout_tl_underline_gravity = 25;

        public static final int CommonTabLayout_tl_underline_height = 26;

        public static final int[] CustomTheme = {
                0x7f01010e
        };

        public static final int CustomTheme_gifViewStyle = 0;

        public static final int[] FastScroller = {
                0x7f01011a, 0x7f01011b, 0x7f01011c, 0x7f01011d, 0x7f01011e, 0x7f01011f, 0x7f010120
        };

        public static final int FastScroller_fastScrollerAutoHideDelayInMillis = 1;

        public static final int FastScroller_fastScrollerAutoHideEnabled = 0;

        public static final int FastScroller_fastScrollerBubbleEnabled = 2;

        public static final int FastScroller_fastScrollerBubblePosition = 3;

        public static final int FastScroller_fastScrollerHandleAlwaysVisible = 5;

        public static final int FastScroller_fastScrollerHandleOpacity = 6;

        public static final int FastScroller_fastScrollerIgnoreTouchesOutsideHandle = 4;

        public static final int[] FlatButton = {
                0x7f010121, 0x7f010122, 0x7f010123
        };

        public static final int FlatButton_pb_colorNormal = 1;

        public static final int FlatButton_pb_colorPressed = 0;

        public static final int FlatButton_pb_cornerRadius = 2;

        public static final int[] GifView = {
                0x7f010135, 0x7f010136
        };

        public static final int GifView_gif = 0;

        public static final int GifView_paused = 1;

        public static final int[] IjkVideoViewAttr = {
                0x7f010145
        };

        public static final int IjkVideoViewAttr_aspectratio = 0;

        public static final int[] MsgView = {
                0x7f010155, 0x7f010156, 0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a
        };

        public static final int MsgView_mv_backgroundColor = 0;

        public static final int MsgView_mv_cornerRadius = 1;

        public static final int MsgView_mv_isRadiusHalfHeight = 4;

        public static final int MsgView_mv_isWidthHeightEqual = 5;

        public static final int MsgView_mv_strokeColor = 3;

        public static final int MsgView_mv_strokeWidth = 2;

        public static final int[] PagerSlidingTabStrip = {
                0x7f010161, 0x7f010162, 0x7f010163, 0x7f010164, 0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a,
                0x7f01016b, 0x7f01016c, 0x7f01016d, 0x7f01016e, 0x7f01016f, 0x7f010170, 0x7f010171
        };

        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;

        public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;

        public static final int PagerSlidingTabStrip_pstsDividerWidth = 3;

        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;

        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;

        public static final int PagerSlidingTabStrip_pstsPaddingMiddle = 12;

        public static final int PagerSlidingTabStrip_pstsScrollOffset = 8;

        public static final int PagerSlidingTabStrip_pstsShouldExpand = 10;

        public static final int PagerSlidingTabStrip_pstsTabBackground = 9;

        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;

        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;

        public static final int PagerSlidingTabStrip_pstsTextAlpha = 14;

        public static final int PagerSlidingTabStrip_pstsTextColorSelected = 13;

        public static final int PagerSlidingTabStrip_pstsTextSelectedStyle = 16;

        public static final int PagerSlidingTabStrip_pstsTextStyle = 15;

        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;

        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 5;

        public static final int[] ProcessButton = {
                0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177, 0x7f010178, 0x7f010179
        };

        public static final int ProcessButton_pb_colorComplete = 4;

        public static final int ProcessButton_pb_colorError = 5;

        public static final int ProcessButton_pb_colorProgress = 3;

        public static final int ProcessButton_pb_textComplete = 1;

        public static final int ProcessButton_pb_textError = 2;

        public static final int ProcessButton_pb_textProgress = 0;

        public static final int[] RoundProgress = {
                0x7f010185, 0x7f010186, 0x7f010187, 0x7f010188, 0x7f010189, 0x7f01018a, 0x7f01018b, 0x7f01018c
        };

        public static final int RoundProgress_max_ = 5;

        public static final int RoundProgress_round_color = 0;

        public static final int RoundProgress_round_progress_color = 1;

        public static final int RoundProgress_round_width = 2;

        public static final int RoundProgress_style_ = 7;

        public static final int RoundProgress_text_color = 3;

        public static final int RoundProgress_text_isDisplayable = 6;

        public static final int RoundProgress_text_size = 4;

        public static final int[] RoundProgressBar = {
                0x7f010005, 0x7f01018d, 0x7f01018e, 0x7f01018f, 0x7f010190, 0x7f010191, 0x7f010192, 0x7f010193, 0x7f010194, 0x7f010195
        };

        public static final int RoundProgressBar_max = 5;

        public static final int RoundProgressBar_rectIsDisplayable = 9;

        public static final int RoundProgressBar_rectWidth = 8;

        public static final int RoundProgressBar_roundColor = 1;

        public static final int RoundProgressBar_roundProgressColor = 2;

        public static final int RoundProgressBar_roundWidth = 3;

        public static final int RoundProgressBar_style = 7;

        public static final int RoundProgressBar_textColor = 0;

        public static final int RoundProgressBar_textIsDisplayable = 6;

        public static final int RoundProgressBar_textSize = 4;

        public static final int[] SegmentTabLayout = {
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f010010, 0x7f010011,
                0x7f010012, 0x7f010013, 0x7f010014, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
                0x7f01001f, 0x7f0101a5, 0x7f0101a6, 0x7f0101a7
        };

        public static final int SegmentTabLayout_tl_bar_color = 21;

        public static final int SegmentTabLayout_tl_bar_stroke_color = 22;

        public static final int SegmentTabLayout_tl_bar_stroke_width = 23;

        public static final int SegmentTabLayout_tl_divider_color = 0;

        public static final int SegmentTabLayout_tl_divider_padding = 1;

        public static final int SegmentTabLayout_tl_divider_width = 2;

        public static final int SegmentTabLayout_tl_indicator_anim_duration = 3;

        public static final int SegmentTabLayout_tl_indicator_anim_enable = 4;

        public static final int SegmentTabLayout_tl_indicator_bounce_enable = 5;

        public static final int SegmentTabLayout_tl_indicator_color = 6;

        public static final int SegmentTabLayout_tl_indicator_corner_radius = 7;

        public static final int SegmentTabLayout_tl_indicator_height = 8;

        public static final int SegmentTabLayout_tl_indicator_margin_bottom = 9;

        public static final int SegmentTabLayout_tl_indicator_margin_left = 10;

        public static final int SegmentTabLayout_tl_indicator_margin_right = 11;

        public static final int SegmentTabLayout_tl_indicator_margin_top = 12;

        public static final int SegmentTabLayout_tl_tab_padding = 13;

        public static final int SegmentTabLayout_tl_tab_space_equal = 14;

        public static final int SegmentTabLayout_tl_tab_width = 15;

        public static final int SegmentTabLayout_tl_textAllCaps = 16;

        public static final int SegmentTabLayout_tl_textBold = 17;

        public static final int SegmentTabLayout_tl_textSelectColor = 18;

        public static final int SegmentTabLayout_tl_textUnselectColor = 19;

        public static final int SegmentTabLayout_tl_textsize = 20;

        public static final int[] SlidingTabLayout = {
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
                0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
                0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
        };

        public static final int SlidingTabLayout_tl_divider_color = 0;

        public static final int SlidingTabLayout_tl_divider_padding = 1;

        public static final int SlidingTabLayout_tl_divider_width = 2;

        public static final int SlidingTabLayout_tl_indicator_color = 3;

        public static final int SlidingTabLayout_tl_indicator_corner_radius = 4;

        public static final int SlidingTabLayout_tl_indicator_gravity = 5;

        public static final int SlidingTabLayout_tl_indicator_height = 6;

        public static final int SlidingTabLayout_tl_indicator_margin_bottom = 7;

        public static final int SlidingTabLayout_tl_indicator_margin_left = 8;

        public static final int SlidingTabLayout_tl_indicator_margin_right = 9;

        public static final int SlidingTabLayout_tl_indicator_margin_top = 10;

        public static final int SlidingTabLayout_tl_indicator_style = 11;

        public static final int SlidingTabLayout_tl_indicator_width = 12;

        public static final int SlidingTabLayout_tl_indicator_width_equal_title = 13;

        public static final int SlidingTabLayout_tl_tab_padding = 14;

        public static final int SlidingTabLayout_tl_tab_space_equal = 15;

        public static final int SlidingTabLayout_tl_tab_width = 16;

        public static final int SlidingTabLayout_tl_textAllCaps = 17;

        public static final int SlidingTabLayout_tl_textBold = 18;

        public static final int SlidingTabLayout_tl_textSelectColor = 19;

        public static final int SlidingTabLayout_tl_textUnselectColor = 20;

        public static final int SlidingTabLayout_tl_textsize = 21;

        public static final int SlidingTabLayout_tl_underline_color = 22;

        public static final int SlidingTabLayout_tl_underline_gravity = 23;

        public static final int SlidingTabLayout_tl_underline_height = 24;

        public static final int[] TextClock = {
                0x7f0101c4, 0x7f0101c5, 0x7f0101c6
        };

        public static final int TextClock_format12Hour = 0;

        public static final int TextClock_format24Hour = 1;

        public static final int TextClock_timeZone = 2;
    }
}
