package com.quarero.app.vt.video;

public final class R {
    /**
     * Drawable resources
     */
    public static final class drawable {
        public static final int back_click = 1711407104;
        public static final int back_selector = 1711407105;
        public static final int back_white = 1711407106;
        public static final int video_no_thumbnail_shape = 1711407107;
        public static final int video_play = 1711407108;
    }

    public static final class id {
        public static final int back_rl = 1711800334;
        public static final int empty_rl = 1711800324;
        public static final int empty_tv = 1711800325;
        public static final int header_ic = 1711800320;
        public static final int header_title_tx = 1711800335;
        public static final int loading_rl = 1711800326;
        public static final int loading_tv = 1711800327;
        public static final int name_tv = 1711800331;
        public static final int no_data_swipe_container = 1711800323;
        public static final int play_img = 1711800330;
        public static final int size_tv = 1711800333;
        public static final int swipe_container = 1711800321;
        public static final int thumbnail_img = 1711800329;
        public static final int thumbnail_rl = 1711800328;
        public static final int time_tv = 1711800332;
        public static final int video_gv = 1711800322;
    }

    /**
     * Color resources - App theme colors
     */
    public static final class color {
        public static final int app_bg = 1711734784;
        public static final int colorAccent = 1711734785;
        public static final int colorPrimary = 1711734786;
        public static final int colorPrimaryDark = 1711734787;
        public static final int gray = 1711734788;
        public static final int header_bg = 1711734789;
        public static final int list_refresh = 1711734790;
        public static final int list_refresh_bg = 1711734791;
        public static final int video_item_no_thumbnail = 1711734792;
        public static final int white = 1711734793;
    }

    /**
     * Dimension resources - text sizes
     */
    public static final class dimen {
        public static final int content_text_size = 1711603712;
        public static final int title_text = 1711603713;
    }

    /**
     * Layout XML resources
     */
    public static final class layout {
        public static final int activity_main = 1711472640;
        public static final int adapter_video_list_item = 1711472641;
        public static final int header_layout = 1711472642;
    }

    /**
     * String resources
     */
    public static final class string {
        public static final int loading = 1711538176;
        public static final int no_video = 1711538177;
        public static final int no_video_player = 1711538178;
        public static final int video = 1711538179;
    }

    /**
     * Style resources
     */
    public static final class style {
        public static final int AppTheme = 1711669248;
    }

    /**
     * Styleable attributes - custom view attributes
     */
    public static final class styleable {
        /**
         * Attributes for AspectRatioImageView
         */
        public static final int AspectRatioImageView_widthHeightRatio = 0;
        public static final int[] AspectRatioImageView = {
            0x7f010023};
        
        /**
         * Attributes for AspectRatioLayout
         */
        public static final int AspectRatioLayout_widthHeightRatio = 0;
        public static final int[] AspectRatioLayout = {
            0x7f010023};
        
        /**
         * Attributes for CodeEditView
         */
        public static final int[] CodeEditView = {
            0x7f010005, 0x7f0100e8, 0x7f0100e9, 0x7f0100ea, 0x7f0100eb, 0x7f0100ec};
        public static final int CodeEditView_borderMargin = 3;
        public static final int CodeEditView_borderNum = 4;
        public static final int CodeEditView_borderSize = 2;
        public static final int CodeEditView_customTextSize = 1;
        public static final int CodeEditView_enable_keyboard = 5;
        public static final int CodeEditView_textColor = 0;
        
        /**
         * Attributes for CommonTabLayout
         */
        public static final int[] CommonTabLayout = {
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
            0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f0100ff,
            0x7f010100, 0x7f010101, 0x7f010102, 0x7f010103};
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
        
        /**
         * Attributes for CustomTheme
         */
        public static final int CustomTheme_gifViewStyle = 0;
        public static final int[] CustomTheme = {
            0x7f01010e};
        
        /**
         * Attributes for FastScroller
         */
        public static final int[] FastScroller = {
            0x7f01011a, 0x7f01011b, 0x7f01011c, 0x7f01011d,
            0x7f01011e, 0x7f01011f, 0x7f010120};
        public static final int FastScroller_fastScrollerAutoHideDelayInMillis = 1;
        public static final int FastScroller_fastScrollerAutoHideEnabled = 0;
        public static final int FastScroller_fastScrollerBubbleEnabled = 2;
        public static final int FastScroller_fastScrollerBubblePosition = 3;
        public static final int FastScroller_fastScrollerHandleAlwaysVisible = 5;
        public static final int FastScroller_fastScrollerHandleOpacity = 6;
        public static final int FastScroller_fastScrollerIgnoreTouchesOutsideHandle = 4;
        
        /**
         * Attributes for FlatButton
         */
        public static final int[] FlatButton = {
            0x7f010121, 0x7f010122, 0x7f010123};
        public static final int FlatButton_pb_colorNormal = 1;
        public static final int FlatButton_pb_colorPressed = 0;
        public static final int FlatButton_pb_cornerRadius = 2;
        
        /**
         * Attributes for GifView
         */
        public static final int[] GifView = {
            0x7f010135, 0x7f010136};
        public static final int GifView_gif = 0;
        public static final int GifView_paused = 1;
        
        /**
         * Attributes for IjkVideoViewAttr
         */
        public static final int IjkVideoViewAttr_aspectratio = 0;
        public static final int[] IjkVideoViewAttr = {
            0x7f010145};
        
        /**
         * Attributes for MsgView
         */
        public static final int[] MsgView = {
            0x7f010155, 0x7f010156, 0x7f010157, 0x7f010158,
            0x7f010159, 0x7f01015a};
        public static final int MsgView_mv_backgroundColor = 0;
        public static final int MsgView_mv_cornerRadius = 1;
        public static final int MsgView_mv_isRadiusHalfHeight = 4;
        public static final int MsgView_mv_isWidthHeightEqual = 5;
        public static final int MsgView_mv_strokeColor = 3;
        public static final int MsgView_mv_strokeWidth = 2;
        
        /**
         * Attributes for PagerSlidingTabStrip
         */
        public static final int[] PagerSlidingTabStrip = {
            0x7f010161, 0x7f010162, 0x7f010163, 0x7f010164,
            0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168,
            0x7f010169, 0x7f01016a, 0x7f01016b, 0x7f01016c,
            0x7f01016d, 0x7f01016e, 0x7f01016f, 0x7f010170,
            0x7f010171};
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
        
        /**
         * Attributes for ProcessButton
         */
        public static final int[] ProcessButton = {
            0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177,
            0x7f010178, 0x7f010179};
        public static final int ProcessButton_pb_colorComplete = 4;
        public static final int ProcessButton_pb_colorError = 5;
        public static final int ProcessButton_pb_colorProgress = 3;
        public static final int ProcessButton_pb_textComplete = 1;
        public static final int ProcessButton_pb_textError = 2;
        public static final int ProcessButton_pb_textProgress = 0;
        
        /**
         * Attributes for RoundProgress
         */
        public static final int[] RoundProgress = {
            0x7f010185, 0x7f010186, 0x7f010187, 0x7f010188,
            0x7f010189, 0x7f01018a, 0x7f01018b, 0x7f01018c};
        public static final int RoundProgress_round_color = 0;
        public static final int RoundProgress_round_progress_color = 1;
        public static final int RoundProgress_round_width = 2;
        public static final int RoundProgress_max_ = 5;
        public static final int RoundProgress_style_ = 7;
        public static final int RoundProgress_text_color = 3;
        public static final int RoundProgress_text_size = 4;
        public static final int RoundProgress_text_isDisplayable = 6;
        
        /**
         * Attributes for RoundProgressBar
         */
        public static final int[] RoundProgressBar = {
            0x7f010005, 0x7f01018d, 0x7f01018e, 0x7f01018f,
            0x7f010190, 0x7f010191, 0x7f010192, 0x7f010193,
            0x7f010194, 0x7f010195};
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
        
        /**
         * Attributes for SegmentTabLayout
         */
        public static final int[] SegmentTabLayout = {
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f0101a5, 0x7f0101a6, 0x7f0101a7};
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
        
        /**
         * Attributes for SlidingTabLayout
         */
        public static final int[] SlidingTabLayout = {
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022};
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
        
        /**
         * Attributes for TextClock
         */
        public static final int TextClock_format12Hour = 0;
        public static final int TextClock_format24Hour = 1;
        public static final int TextClock_timeZone = 2;
        public static final int[] TextClock = {
            0x7f0101c4, 0x7f0101c5, 0x7f0101c6};
    }
}
