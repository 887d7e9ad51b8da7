package com.quarero.app.main.web;

/**
 * 资源工具类
 */
public final class R {
    
    public static final class drawable {
        
        public static final int progressbar = 0x4a020001;
        
        public static final int button_close = 0x4a020000;
    }
    
    public static final class style {
        public static final int AppTheme = 0x4a050000;
    }
    
    public static final class layout {
        public static final int web_pop_window = 0x4a030001;
        public static final int activity_web = 0x4a030000;
    }
    
    public static final class color {
        public static final int colorPrimaryDark = 0x4a060002;
        public static final int colorPrimary = 0x4a060001;
        public static final int colorAccent = 0x4a060000;
        public static final int common_bg = 0x4a060003;
    }
    
    public static final class id {
        public static final int item_longclicked_saveImage = 0x4a070002;
        public static final int item_longclicked_viewImage = 0x4a070003;
        public static final int pbar = 0x4a070000;
        public static final int ivBlank = 0x4a070001;
    }
    
    public static final class string {
        public static final int refresh = 0x4a040001;
        public static final int h5_fail = 0x4a040000;
    }
    
    public static final class styleable {
        public static final int[] RoundProgressBar = new int[]{0x7f010005, 0x7f01018d, 0x7f01018e, 0x7f01018f, 0x7f010190, 0x7f010191, 0x7f010192, 0x7f010193, 0x7f010194, 0x7f010195};
        public static final int[] CodeEditView = new int[]{0x7f010005, 0x7f0100e8, 0x7f0100e9, 0x7f0100ea, 0x7f0100eb, 0x7f0100ec};
        public static final int[] PagerSlidingTabStrip = new int[]{0x7f010161, 0x7f010162, 0x7f010163, 0x7f010164, 0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a, 0x7f01016b, 0x7f01016c, 0x7f01016d, 0x7f01016e, 0x7f01016f, 0x7f010170, 0x7f010171};
        public static final int[] ProcessButton = new int[]{0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177, 0x7f010178, 0x7f010179};
        public static final int[] RoundProgress = new int[]{0x7f010185, 0x7f010186, 0x7f010187, 0x7f010188, 0x7f010189, 0x7f01018a, 0x7f01018b, 0x7f01018c};
        public static final int[] FlatButton = new int[]{0x7f010121, 0x7f010122, 0x7f010123};
        public static final int[] CommonTabLayout = new int[]{0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f0100ff, 0x7f010100, 0x7f010101, 0x7f010102, 0x7f010103};
        public static final int[] SegmentTabLayout = new int[]{0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f0101a5, 0x7f0101a6, 0x7f0101a7};
        public static final int[] FastScroller = new int[]{0x7f01011a, 0x7f01011b, 0x7f01011c, 0x7f01011d, 0x7f01011e, 0x7f01011f, 0x7f010120};
        public static final int[] TextClock = new int[]{0x7f0101c4, 0x7f0101c5, 0x7f0101c6};
        public static final int[] SlidingTabLayout = new int[]{0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022};
        public static final int[] MsgView = new int[]{0x7f010155, 0x7f010156, 0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a};
        public static final int[] AspectRatioImageView = new int[]{0x7f010023};
        public static final int[] IjkVideoViewAttr = new int[]{0x7f010145};
        public static final int[] AspectRatioLayout = new int[]{0x7f010023};
        public static final int[] CustomTheme = new int[]{0x7f01010e};
        public static final int[] GifView = new int[]{0x7f010135, 0x7f010136};
        public static final int CodeEditView_customTextSize = 0x00000001;
        public static final int CodeEditView_borderNum = 0x00000004;
        public static final int CodeEditView_borderSize = 0x00000002;
        public static final int CodeEditView_borderMargin = 0x00000003;
        public static final int TextClock_format12Hour = 0x00000000;
        public static final int CodeEditView_textColor = 0x00000000;
        public static final int FlatButton_pb_cornerRadius = 0x00000002;
        public static final int CodeEditView_enable_keyboard = 0x00000005;
        public static final int CommonTabLayout_tl_underline_gravity = 0x00000019;
        public static final int FastScroller_fastScrollerAutoHideEnabled = 0x00000000;
        public static final int GifView_gif = 0x00000000;
        public static final int CommonTabLayout_tl_iconVisible = 0x0000001d;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 0x00000009;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 0x00000004;
        public static final int CommonTabLayout_tl_tab_padding = 0x00000010;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 0x0000000b;
        public static final int SlidingTabLayout_tl_indicator_height = 0x00000006;
        public static final int ProcessButton_pb_colorProgress = 0x00000003;
        public static final int CommonTabLayout_tl_indicator_style = 0x0000000e;
        public static final int CommonTabLayout_tl_indicator_gravity = 0x00000008;
        public static final int FastScroller_fastScrollerIgnoreTouchesOutsideHandle = 0x00000004;
        public static final int RoundProgressBar_textSize = 0x00000004;
        public static final int SegmentTabLayout_tl_tab_width = 0x0000000f;
        public static final int SegmentTabLayout_tl_indicator_color = 0x00000006;
        public static final int GifView_paused = 0x00000001;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 0x00000005;
        public static final int SlidingTabLayout_tl_divider_width = 0x00000002;
        public static final int PagerSlidingTabStrip_pstsTextStyle = 0x0000000f;
        public static final int SegmentTabLayout_tl_textBold = 0x00000011;
        public static final int MsgView_mv_strokeColor = 0x00000003;
        public static final int CommonTabLayout_tl_iconGravity = 0x0000001e;
        public static final int SlidingTabLayout_tl_textAllCaps = 0x00000011;
        public static final int IjkVideoViewAttr_aspectratio = 0x00000000;
        public static final int SlidingTabLayout_tl_indicator_margin_left = 0x00000008;
        public static final int RoundProgressBar_rectWidth = 0x00000008;
        public static final int CommonTabLayout_tl_textsize = 0x00000017;
        public static final int SegmentTabLayout_tl_textUnselectColor = 0x00000013;
        public static final int PagerSlidingTabStrip_pstsPaddingMiddle = 0x0000000c;
        public static final int SegmentTabLayout_tl_indicator_bounce_enable = 0x00000005;
        public static final int SlidingTabLayout_tl_indicator_margin_right = 0x00000009;
        public static final int SlidingTabLayout_tl_underline_gravity = 0x00000017;
        public static final int PagerSlidingTabStrip_pstsTextColorSelected = 0x0000000d;
        public static final int SegmentTabLayout_tl_tab_space_equal = 0x0000000e;
        public static final int MsgView_mv_isWidthHeightEqual = 0x00000005;
        public static final int CommonTabLayout_tl_textUnselectColor = 0x00000016;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 0x00000006;
        public static final int CommonTabLayout_tl_indicator_corner_radius = 0x00000007;
        public static final int SlidingTabLayout_tl_tab_width = 0x00000010;
        public static final int RoundProgressBar_rectIsDisplayable = 0x00000009;
        public static final int ProcessButton_pb_colorError = 0x00000005;
        public static final int SegmentTabLayout_tl_bar_color = 0x00000015;
        public static final int RoundProgress_round_progress_color = 0x00000001;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0x00000002;
        public static final int SegmentTabLayout_tl_indicator_margin_bottom = 0x00000009;
        public static final int SegmentTabLayout_tl_bar_stroke_width = 0x00000017;
        public static final int AspectRatioLayout_widthHeightRatio = 0x00000000;
        public static final int RoundProgressBar_textIsDisplayable = 0x00000006;
        public static final int RoundProgress_text_isDisplayable = 0x00000006;
        public static final int CommonTabLayout_tl_indicator_height = 0x00000009;
        public static final int SegmentTabLayout_tl_divider_padding = 0x00000001;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0x00000000;
        public static final int CommonTabLayout_tl_indicator_width = 0x0000000f;
        public static final int CommonTabLayout_tl_indicator_margin_right = 0x0000000c;
        public static final int MsgView_mv_cornerRadius = 0x00000001;
        public static final int PagerSlidingTabStrip_pstsTextAlpha = 0x0000000e;
        public static final int ProcessButton_pb_colorComplete = 0x00000004;
        public static final int SegmentTabLayout_tl_divider_color = 0x00000000;
        public static final int SegmentTabLayout_tl_indicator_anim_enable = 0x00000004;
        public static final int CommonTabLayout_tl_indicator_anim_enable = 0x00000004;
        public static final int SlidingTabLayout_tl_textBold = 0x00000012;
        public static final int SegmentTabLayout_tl_indicator_corner_radius = 0x00000007;
        public static final int CustomTheme_gifViewStyle = 0x00000000;
        public static final int CommonTabLayout_tl_indicator_margin_left = 0x0000000b;
        public static final int SlidingTabLayout_tl_textSelectColor = 0x00000013;
        public static final int SlidingTabLayout_tl_tab_space_equal = 0x0000000f;
        public static final int SegmentTabLayout_tl_indicator_margin_left = 0x0000000a;
        public static final int RoundProgressBar_textColor = 0x00000000;
        public static final int SlidingTabLayout_tl_indicator_margin_bottom = 0x00000007;
        public static final int SlidingTabLayout_tl_indicator_corner_radius = 0x00000004;
        public static final int FastScroller_fastScrollerBubbleEnabled = 0x00000002;
        public static final int CommonTabLayout_tl_tab_width = 0x00000012;
        public static final int MsgView_mv_backgroundColor = 0x00000000;
        public static final int FastScroller_fastScrollerBubblePosition = 0x00000003;
        public static final int SegmentTabLayout_tl_tab_padding = 0x0000000d;
        public static final int ProcessButton_pb_textComplete = 0x00000001;
        public static final int TextClock_timeZone = 0x00000002;
        public static final int SlidingTabLayout_tl_divider_padding = 0x00000001;
        public static final int SlidingTabLayout_tl_indicator_gravity = 0x00000005;
        public static final int CommonTabLayout_tl_underline_height = 0x0000001a;
        public static final int PagerSlidingTabStrip_pstsTextSelectedStyle = 0x00000010;
        public static final int RoundProgressBar_style = 0x00000007;
        public static final int CommonTabLayout_tl_divider_width = 0x00000002;
        public static final int CommonTabLayout_tl_textBold = 0x00000014;
        public static final int RoundProgress_text_size = 0x00000004;
        public static final int CommonTabLayout_tl_divider_color = 0x00000000;
        public static final int SegmentTabLayout_tl_indicator_height = 0x00000008;
        public static final int CommonTabLayout_tl_iconWidth = 0x0000001b;
        public static final int CommonTabLayout_tl_indicator_margin_bottom = 0x0000000a;
        public static final int PagerSlidingTabStrip_pstsDividerWidth = 0x00000003;
        public static final int RoundProgress_max_ = 0x00000005;
        public static final int CommonTabLayout_tl_indicator_margin_top = 0x0000000d;
        public static final int CommonTabLayout_tl_iconHeight = 0x0000001c;
        public static final int SlidingTabLayout_tl_indicator_width = 0x0000000c;
        public static final int FlatButton_pb_colorNormal = 0x00000001;
        public static final int SegmentTabLayout_tl_textAllCaps = 0x00000010;
        public static final int RoundProgressBar_roundColor = 0x00000001;
        public static final int MsgView_mv_strokeWidth = 0x00000002;
        public static final int SlidingTabLayout_tl_divider_color = 0x00000000;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 0x0000000a;
        public static final int CommonTabLayout_tl_textSelectColor = 0x00000015;
        public static final int RoundProgressBar_roundWidth = 0x00000003;
        public static final int SlidingTabLayout_tl_indicator_width_equal_title = 0x0000000d;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 0x00000008;
        public static final int CommonTabLayout_tl_textAllCaps = 0x00000013;
        public static final int SlidingTabLayout_tl_tab_padding = 0x0000000e;
        public static final int FastScroller_fastScrollerHandleOpacity = 0x00000006;
        public static final int CommonTabLayout_tl_underline_color = 0x00000018;
        public static final int SegmentTabLayout_tl_indicator_margin_right = 0x0000000b;
        public static final int RoundProgressBar_max = 0x00000005;
        public static final int CommonTabLayout_tl_iconMargin = 0x0000001f;
        public static final int RoundProgress_style_ = 0x00000007;
        public static final int SegmentTabLayout_tl_textSelectColor = 0x00000012;
        public static final int FlatButton_pb_colorPressed = 0x00000000;
        public static final int SlidingTabLayout_tl_underline_color = 0x00000016;
        public static final int FastScroller_fastScrollerHandleAlwaysVisible = 0x00000005;
        public static final int SlidingTabLayout_tl_underline_height = 0x00000018;
        public static final int SegmentTabLayout_tl_textsize = 0x00000014;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int FastScroller_fastScrollerAutoHideDelayInMillis = 1;
        public static final int ProcessButton_pb_textProgress = 0;
        public static final int RoundProgress_text_color = 3;
        public static final int RoundProgress_round_width = 2;
        public static final int RoundProgressBar_roundProgressColor = 2;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int SegmentTabLayout_tl_bar_stroke_color = 0x00000016;
        public static final int SegmentTabLayout_tl_indicator_margin_top = 0x0000000c;
        public static final int ProcessButton_pb_textError = 0x00000002;
        public static final int TextClock_format24Hour = 1;
        public static final int MsgView_mv_isRadiusHalfHeight = 0x00000004;
        public static final int SlidingTabLayout_tl_textUnselectColor = 20;
        public static final int RoundProgress_round_color = 0;
        public static final int SlidingTabLayout_tl_textsize = 21;
        public static final int SlidingTabLayout_tl_indicator_color = 3;
        public static final int SlidingTabLayout_tl_indicator_margin_top = 10;
        public static final int SlidingTabLayout_tl_indicator_style = 11;
        public static final int SegmentTabLayout_tl_divider_width = 2;
        public static final int SegmentTabLayout_tl_indicator_anim_duration = 3;
        public static final int CommonTabLayout_tl_divider_padding = 1;
        public static final int CommonTabLayout_tl_indicator_anim_duration = 3;
        public static final int CommonTabLayout_tl_indicator_bounce_enable = 5;
        public static final int CommonTabLayout_tl_indicator_color = 6;
        public static final int CommonTabLayout_tl_tab_space_equal = 17;
        public static final int AspectRatioImageView_widthHeightRatio = 0;
    }
}
