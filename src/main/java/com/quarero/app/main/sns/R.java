package com.quarero.app.main.sns;

public final class R {
    public static final class styleable {
        public static final int[] AspectRatioImageView = {
                0x49010000
        };
        public static final int AspectRatioLayout_widthHeightRatio = 0;
        public static final int[] AspectRatioLayout = {
                0x49010000
        };
        public static final int AspectRatioImageView_widthHeightRatio = 0;
        public static final int[] CircleImageView = {
                R.attr.border_width,
                R.attr.border_color
        };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] CodeEditView = {
                0x7f010005,
                0x7f0100ea,
                0x7f0100eb,
                0x7f0100ec,
                0x7f0100ed,
                0x7f0100ee
        };
        public static final int CodeEditView_borderMargin = 3;
        public static final int CodeEditView_borderNum = 4;
        public static final int CodeEditView_borderSize = 2;
        public static final int CodeEditView_customTextSize = 1;
        public static final int CodeEditView_enable_keyboard = 5;
        public static final int CodeEditView_textColor = 0;
        public static final int[] CommonTabLayout = {
                0x7f010007,
                0x7f010008,
                0x7f010009,
                0x7f01000a,
                0x7f01000b,
                0x7f01000c,
                0x7f01000d,
                0x7f01000e,
                0x7f01000f,
                0x7f010010,
                0x7f010011,
                0x7f010012,
                0x7f010013,
                0x7f010014,
                0x7f010015,
                0x7f010016,
                0x7f010018,
                0x7f010019,
                0x7f01001a,
                0x7f01001b,
                0x7f01001c,
                0x7f01001d,
                0x7f01001e,
                0x7f01001f,
                0x7f010020,
                0x7f010021,
                0x7f010022,
                0x7f010101,
                0x7f010102,
                0x7f010103,
                0x7f010104,
                0x7f010105
        };
        public static final int CommonTabLayout_tl_divider_color = 0;
        public static final int CommonTabLayout_tl_divider_padding = 1;
        public static final int CommonTabLayout_tl_divider_width = 2;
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
        public static final int CommonTabLayout_tl_iconWidth = 27;
        public static final int CommonTabLayout_tl_iconHeight = 28;
        public static final int CommonTabLayout_tl_iconVisible = 29;
        public static final int CommonTabLayout_tl_iconGravity = 30;
        public static final int CommonTabLayout_tl_iconMargin = 31;
        public static final int[] CustomTheme = {
                0x7f010110
        };
        public static final int CustomTheme_gifViewStyle = 0;
        public static final int[] FastScroller = {
                0x7f01011c,
                0x7f01011d,
                0x7f01011e,
                0x7f01011f,
                0x7f010120,
                0x7f010121,
                0x7f010122
        };
        public static final int FastScroller_fastScrollerAutoHideDelayInMillis = 1;
        public static final int FastScroller_fastScrollerAutoHideEnabled = 0;
        public static final int FastScroller_fastScrollerBubbleEnabled = 2;
        public static final int FastScroller_fastScrollerBubblePosition = 3;
        public static final int FastScroller_fastScrollerHandleAlwaysVisible = 5;
        public static final int FastScroller_fastScrollerHandleOpacity = 6;
        public static final int FastScroller_fastScrollerIgnoreTouchesOutsideHandle = 4;
        public static final int[] FlatButton = {
                0x7f010123,
                0x7f010124,
                0x7f010125
        };
        public static final int FlatButton_pb_colorNormal = 1;
        public static final int FlatButton_pb_colorPressed = 0;
        public static final int FlatButton_pb_cornerRadius = 2;
        public static final int[] FlexboxLayout = {
                R.attr.flexDirection,
                R.attr.flexWrap,
                R.attr.justifyContent,
                R.attr.alignItems,
                R.attr.alignContent,
                R.attr.dividerDrawable,
                R.attr.dividerDrawableHorizontal,
                R.attr.dividerDrawableVertical,
                R.attr.showDivider,
                R.attr.showDividerHorizontal,
                R.attr.showDividerVertical
        };
        public static final int FlexboxLayout_alignContent = 4;
        public static final int FlexboxLayout_alignItems = 3;
        public static final int FlexboxLayout_dividerDrawable = 5;
        public static final int FlexboxLayout_dividerDrawableHorizontal = 6;
        public static final int FlexboxLayout_dividerDrawableVertical = 7;
        public static final int FlexboxLayout_flexDirection = 0;
        public static final int FlexboxLayout_flexWrap = 1;
        public static final int[] FlexboxLayout_Layout = {
                R.attr.layout_order,
                R.attr.layout_flexGrow,
                R.attr.layout_flexShrink,
                R.attr.layout_flexBasisPercent,
                R.attr.layout_alignSelf,
                R.attr.layout_minWidth,
                R.attr.layout_minHeight,
                R.attr.layout_maxWidth,
                R.attr.layout_maxHeight,
                R.attr.layout_wrapBefore
        };
        public static final int FlexboxLayout_justifyContent = 2;
        public static final int FlexboxLayout_Layout_layout_alignSelf = 4;
        public static final int FlexboxLayout_Layout_layout_flexBasisPercent = 3;
        public static final int FlexboxLayout_Layout_layout_flexGrow = 1;
        public static final int FlexboxLayout_Layout_layout_flexShrink = 2;
        public static final int FlexboxLayout_Layout_layout_maxHeight = 8;
        public static final int FlexboxLayout_Layout_layout_maxWidth = 7;
        public static final int FlexboxLayout_Layout_layout_minHeight = 6;
        public static final int FlexboxLayout_Layout_layout_minWidth = 5;
        public static final int FlexboxLayout_Layout_layout_order = 0;
        public static final int FlexboxLayout_Layout_layout_wrapBefore = 9;
        public static final int FlexboxLayout_showDivider = 8;
        public static final int FlexboxLayout_showDividerHorizontal = 9;
        public static final int FlexboxLayout_showDividerVertical = 10;
        public static final int[] GifView = {
                0x7f01014c,
                0x7f01014d
        };
        public static final int GifView_gif = 0;
        public static final int GifView_paused = 1;
        public static final int IjkVideoViewAttr_aspectratio = 0;
        public final static int[] IjkVideoViewAttr = {
                0x7f01015c
        };
        /**
         * <p/>
         * <br>Attributes:
         * <p/>
         * <li><code>mv_backgroundColor</code></li>
         * <li><code>mv_cornerRadius</code></li>
         * <li><code>mv_strokeWidth</code></li>
         * <li><code>mv_strokeColor</code></li>
         * <li><code>mv_isRadiusHalfHeight</code></li>
         * <li><code>mv_isWidthHeightEqual</code></li>
         * </p>
         *
         * @see #MsgView_mv_backgroundColor
         * @see #MsgView_mv_cornerRadius
         * @see #MsgView_mv_isRadiusHalfHeight
         * @see #MsgView_mv_isWidthHeightEqual
         * @see #MsgView_mv_strokeColor
         * @see #MsgView_mv_strokeWidth
         */
        public static final int[] MsgView = {
                0x7f01016c,
                0x7f01016d,
                0x7f01016e,
                0x7f01016f,
                0x7f010170,
                0x7f010171
        };
        public static final int MsgView_mv_backgroundColor = 0;
        public static final int MsgView_mv_cornerRadius = 1;
        public static final int MsgView_mv_isRadiusHalfHeight = 4;
        public static final int MsgView_mv_isWidthHeightEqual = 5;
        public static final int MsgView_mv_strokeColor = 3;
        public static final int MsgView_mv_strokeWidth = 2;
        public static final int[] NineGridView = {
                R.attr.spacing
        };
        public static final int NineGridView_spacing = 0;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;
        public static final int PagerSlidingTabStrip_pstsDividerWidth = 3;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
        public static final int[] PagerSlidingTabStrip = {
                0x7f010179,
                0x7f01017a,
                0x7f01017b,
                0x7f01017c,
                0x7f01017d,
                0x7f01017e,
                0x7f01017f,
                0x7f010180,
                0x7f010181,
                0x7f010182,
                0x7f010183,
                0x7f010184,
                0x7f010185,
                0x7f010186,
                0x7f010187,
                0x7f010188,
                0x7f010189
        };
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
        public static final int ProcessButton_pb_colorComplete = 4;
        public static final int ProcessButton_pb_colorError = 5;
        public static final int[] ProcessButton = {
                0x7f01018c,
                0x7f01018d,
                0x7f01018e,
                0x7f01018f,
                0x7f010190,
                0x7f010191
        };
        public static final int ProcessButton_pb_colorProgress = 3;
        public static final int ProcessButton_pb_textComplete = 1;
        public static final int ProcessButton_pb_textError = 2;
        public static final int ProcessButton_pb_textProgress = 0;
        public static final int RoundProgressBar_max = 5;
        public static final int[] RoundProgress = {
                0x7f01019d,
                0x7f01019e,
                0x7f01019f,
                0x7f0101a0,
                0x7f0101a1,
                0x7f0101a2,
                0x7f0101a3,
                0x7f0101a4
        };
        public static final int RoundProgressBar_roundColor = 1;
        public static final int RoundProgressBar_roundProgressColor = 2;
        public static final int RoundProgressBar_roundWidth = 3;
        public static final int RoundProgressBar_rectWidth = 8;
        public static final int RoundProgressBar_style = 7;
        public static final int[] RoundProgressBar = {
                0x7f010005,
                0x7f0101a5,
                0x7f0101a6,
                0x7f0101a7,
                0x7f0101a8,
                0x7f0101a9,
                0x7f0101aa,
                0x7f0101ab,
                0x7f0101ac,
                0x7f0101ad
        };
        public static final int RoundProgressBar_textColor = 0;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int RoundProgress_max_ = 5;
        public static final int[] SegmentTabLayout = {
                0x7f010007,
                0x7f010008,
                0x7f010009,
                0x7f01000a,
                0x7f01000b,
                0x7f01000c,
                0x7f01000d,
                0x7f01000e,
                0x7f010010,
                0x7f010011,
                0x7f010012,
                0x7f010013,
                0x7f010014,
                0x7f010018,
                0x7f010019,
                0x7f01001a,
                0x7f01001b,
                0x7f01001c,
                0x7f01001d,
                0x7f01001e,
                0x7f01001f,
                0x7f0101bd,
                0x7f0101be,
                0x7f0101bf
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
        public static final int RoundProgress_round_color = 0;
        public static final int RoundProgress_round_progress_color = 1;
        public static final int RoundProgress_round_width = 2;
        public static final int RoundProgressBar_rectIsDisplayable = 9;
        public static final int[] SlidingTabLayout = {
                0x7f010007,
                0x7f010008,
                0x7f010009,
                0x7f01000d,
                0x7f01000e,
                0x7f01000f,
                0x7f010010,
                0x7f010011,
                0x7f010012,
                0x7f010013,
                0x7f010014,
                0x7f010015,
                0x7f010016,
                0x7f010017,
                0x7f010018,
                0x7f010019,
                0x7f01001a,
                0x7f01001b,
                0x7f01001c,
                0x7f01001d,
                0x7f01001e,
                0x7f01001f,
                0x7f010020,
                0x7f010021,
                0x7f010022
        };
        public static final int RoundProgress_style_ = 7;
        public static final int RoundProgress_text_color = 3;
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
        public static final int RoundProgress_text_isDisplayable = 6;
        public static final int RoundProgress_text_size = 4;
        public static final int[] TextClock = {
                0x7f0101dc,
                0x7f0101dd,
                0x7f0101de
        };
        public static final int TextClock_format12Hour = 0;
        public static final int TextClock_format24Hour = 1;
        public static final int TextClock_timeZone = 2;
    }

    public static final class id {
        public static final int activity_media_picker_sns = 0x49080019;
        public static final int activity_my_share = 0x49080013;
        public static final int baseline = 0x4908000e;
        public static final int btPaste = 0x4908005d;
        public static final int btSubmit = 0x4908005c;
        public static final int btn_done = 0x4908004a;
        public static final int btn_edit = 0x49080025;
        public static final int cb_select = 0x49080024;
        public static final int color_black = 0x49080050;
        public static final int color_blue = 0x4908004f;
        public static final int color_gray = 0x49080052;
        public static final int color_green = 0x4908004e;
        public static final int color_picker_button = 0x49080053;
        public static final int color_picker_view = 0x4908004c;
        public static final int color_red = 0x4908004d;
        public static final int color_white = 0x49080051;
        public static final int column = 0x49080003;
        public static final int column_reverse = 0x49080004;
        public static final int content_fl = 0x49080014;
        public static final int cvCommentPhoto = 0x49080062;
        public static final int cvHeadPhoto = 0x49080080;
        public static final int cvPhoto = 0x49080015;
        public static final int divide_v1 = 0x49080032;
        public static final int empty_view = 0x49080078;
        public static final int etComment = 0x4908002d;
        public static final int etWriteComment = 0x4908005b;
        public static final int file_name = 0x49080037;
        public static final int flex_end = 0x4908000a;
        public static final int flex_start = 0x4908000b;
        public static final int full_screen = 0x49080036;
        public static final int gif_preview = 0x49080010;
        public static final int gif_speed = 0x49080011;
        public static final int grid_recycler_view = 0x4908002e;
        public static final int ivCommentBlank = 0x49080058;
        public static final int ivCommentMore = 0x49080065;
        public static final int ivCommentPhoto = 0x49080063;
        public static final int ivDeleteIcon = 0x49080086;
        public static final int ivHeadPhoto = 0x49080081;
        public static final int ivImage = 0x4908003a;
        public static final int ivImageCover = 0x4908003d;
        public static final int ivMessageDot = 0x4908006d;
        public static final int ivNoTopics = 0x49080060;
        public static final int ivPhoto = 0x49080016;
        public static final int ivPraise = 0x4908007e;
        public static final int ivRetry = 0x4908008c;
        public static final int ivShare = 0x4908007d;
        public static final int ivVideoPlay = 0x49080089;
        public static final int ivVideoThumb = 0x49080087;
        public static final int ivVideoVoice = 0x4908008e;
        public static final int iv_icon = 0x4908006c;
        public static final int iv_radio = 0x49080072;
        public static final int llContent = 0x49080079;
        public static final int loading_view = 0x49080045;
        public static final int lvComments = 0x4908007b;
        public static final int lv_msg = 0x49080027;
        public static final int lv_report = 0x4908002c;
        public static final int mediaController = 0x49080092;
        public static final int mediaLayout = 0x4908006a;
        public static final int media_check_view = 0x49080042;
        public static final int media_checkbox = 0x49080043;
        public static final int media_empty_view = 0x49080049;
        public static final int media_item_key_file = 0x49080000;
        public static final int media_item_key_pos = 0x49080001;
        public static final int media_preview = 0x49080041;
        public static final int media_recycler_view = 0x49080048;
        public static final int my_release_count_rl = 0x49080030;
        public static final int nineGridView = 0x4908006b;
        public static final int no_data_img = 0x49080029;
        public static final int no_data_rl = 0x49080028;
        public static final int no_data_tv = 0x4908002a;
        public static final int nowrap = 0x49080007;
        public static final int photo_editor = 0x4908004b;
        public static final int photo_view = 0x49080044;
        public static final int photo_view_pager = 0x49080021;
        public static final int photo_view_top_bar = 0x49080022;
        public static final int preview = 0x49080035;
        public static final int preview_layout = 0x49080034;
        public static final int progressVideoSpeed = 0x49080090;
        public static final int progressVideoWaiting = 0x4908008d;
        public static final int publish_comment = 0x4908001a;
        public static final int publish_location_detail = 0x49080012;
        public static final int publish_location_switch = 0x49080020;
        public static final int publish_location_text = 0x4908001f;
        public static final int publish_photo = 0x49080074;
        public static final int publish_photo_viewer = 0x4908001b;
        public static final int publish_video = 0x49080073;
        public static final int publish_video_layout = 0x4908001c;
        public static final int publish_video_view = 0x4908001d;
        public static final int ratioLayout = 0x49080039;
        public static final int recyclerView = 0x49080033;
        public static final int release_count_tv = 0x49080031;
        public static final int rlBottom = 0x4908007c;
        public static final int rlCommentBlank = 0x49080057;
        public static final int rlHasDelete = 0x49080085;
        public static final int rlItem = 0x49080038;
        public static final int rlNoTopics = 0x4908005f;
        public static final int rlTopicHeadTop = 0x4908007f;
        public static final int rlTopicInfo = 0x49080077;
        public static final int rlTopicTop = 0x49080075;
        public static final int rlVideoError = 0x4908008a;
        public static final int rlVideoPlay = 0x49080088;
        public static final int row = 0x49080005;
        public static final int row_reverse = 0x49080006;
        public static final int sns_photo_delete = 0x49080047;
        public static final int sns_photo_preview = 0x49080046;
        public static final int sns_video_thumbnailUrl = 0x49080002;
        public static final int space_around = 0x4908000c;
        public static final int space_between = 0x4908000d;
        public static final int stretch = 0x4908000f;
        public static final int swipeRefreshComments = 0x4908007a;
        public static final int swipeRefreshTopics = 0x4908005e;
        public static final int swipe_container = 0x49080026;
        public static final int topicTabLayout = 0x49080054;
        public static final int topicViewPager = 0x49080055;
        public static final int trimmer_view_panel = 0x4908002f;
        public static final int tvBrowse = 0x49080040;
        public static final int tvComment = 0x4908003e;
        public static final int tvCommentTime = 0x49080066;
        public static final int tvCommentUserName = 0x49080064;
        public static final int tvContent = 0x49080061;
        public static final int tvCopy = 0x49080059;
        public static final int tvError = 0x4908008b;
        public static final int tvHeadLocation = 0x49080084;
        public static final int tvHeadTime = 0x49080083;
        public static final int tvHeadUserName = 0x49080082;
        public static final int tvImageNum = 0x4908003c;
        public static final int tvLocation = 0x49080068;
        public static final int tvPhotoName = 0x49080023;
        public static final int tvPraise = 0x4908003f;
        public static final int tvReport = 0x4908005a;
        public static final int tvReportDelete = 0x49080076;
        public static final int tvShareCount = 0x49080018;
        public static final int tvTime = 0x49080069;
        public static final int tvTotalTime = 0x4908008f;
        public static final int tvType = 0x4908006e;
        public static final int tvUserName = 0x49080017;
        public static final int tvVideoTime = 0x4908003b;
        public static final int tv_content = 0x49080071;
        public static final int tv_msg = 0x49080070;
        public static final int tv_msg_detail = 0x4908002b;
        public static final int tv_time = 0x4908006f;
        public static final int videoView = 0x49080091;
        public static final int videoViewPlayer = 0x49080056;
        public static final int video_progress = 0x4908001e;
        public static final int vip_icon = 0x49080067;
        public static final int wrap = 0x49080008;
        public static final int wrap_reverse = 0x49080009;
    }

    public static final class color {
        public static final int colorAccent = 0x49070000;
        public static final int colorPrimary = 0x49070001;
        public static final int colorPrimaryDark = 0x49070002;
        public static final int gif_spped_seekbar_bg = 0x49070003;
        public static final int gif_spped_seekbar_progress = 0x49070004;
        public static final int gray_head_text = 0x49070005;
        public static final int photo_border_color = 0x49070006;
        public static final int sns_btn_disable_text = 0x49070007;
        public static final int sns_btn_enable_text = 0x49070008;
        public static final int sns_btn_normal = 0x49070009;
        public static final int sns_btn_praised_text = 0x4907000a;
        public static final int sns_btn_pressed = 0x4907000b;
        public static final int sns_divider_line = 0x4907000c;
        public static final int sns_note_text = 0x4907000d;
        public static final int sns_topic_content_text = 0x4907000e;
        public static final int sns_topic_gray_text = 0x4907000f;
        public static final int sns_topic_list_refresh = 0x49070010;
        public static final int sns_topic_list_refresh_bg = 0x49070011;
        public static final int sns_topic_text = 0x49070012;
        public static final int switch_off = 0x49070013;
        public static final int switch_on = 0x49070014;
        public static final int vip_off_color = 0x49070015;
        public static final int vip_on_color = 0x49070016;
    }

    public static final class style {
        public static final int AppTheme = 0x49060000;
        public static final int CustomProgressStyle = 0x49060001;
        public static final int edit_theme = 0x49060002;
        public static final int git_speed_seekbar = 0x49060003;
        public static final int sns_publish_dialog = 0x49060004;
        public static final int sns_tab_name = 0x49060005;
        public static final int sns_theme = 0x49060006;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x49050000;
        public static final int activity_vertical_margin = 0x49050001;
        public static final int content_text_size = 0x49050002;
        public static final int device_divider_height = 0x49050003;
        public static final int device_list_item_height = 0x49050004;
        public static final int drawable_img_height = 0x49050005;
        public static final int drawable_img_width = 0x49050006;
        public static final int drawable_left_padding = 0x49050007;
        public static final int header_other_size = 0x49050008;
        public static final int left_margin = 0x49050009;
        public static final int margin_1 = 0x4905000a;
        public static final int margin_100 = 0x4905000b;
        public static final int margin_120 = 0x4905000c;
        public static final int margin_140 = 0x4905000d;
        public static final int margin_160 = 0x4905000e;
        public static final int margin_20 = 0x4905000f;
        public static final int margin_40 = 0x49050010;
        public static final int margin_5 = 0x49050011;
        public static final int margin_50 = 0x49050012;
        public static final int margin_60 = 0x49050013;
        public static final int margin_70 = 0x49050014;
        public static final int margin_80 = 0x49050015;
        public static final int margin_90 = 0x49050016;
        public static final int menu_divider_height = 0x49050017;
        public static final int menu_list_item_height = 0x49050018;
        public static final int middle_text_size = 0x49050019;
        public static final int right_margin = 0x4905001a;
        public static final int size_10 = 0x4905001b;
        public static final int size_12 = 0x4905001c;
        public static final int size_13 = 0x4905001d;
        public static final int size_14 = 0x4905001e;
        public static final int size_15 = 0x4905001f;
        public static final int size_16 = 0x49050020;
        public static final int size_18 = 0x49050021;
        public static final int size_22 = 0x49050022;
        public static final int size_24 = 0x49050023;
        public static final int size_28 = 0x49050024;
        public static final int size_30 = 0x49050025;
        public static final int size_32 = 0x49050026;
        public static final int size_34 = 0x49050027;
        public static final int size_8 = 0x49050028;
        public static final int small_text_size = 0x49050029;
        public static final int tab_margin = 0x4905002a;
        public static final int title_text_size = 0x4905002b;
    }

    public static final class string {
        public static final int back_home = 0x49040000;
        public static final int cancel = 0x49040001;
        public static final int click_get_score = 0x49040002;
        public static final int close = 0x49040003;
        public static final int comment_success_to_score = 0x49040004;
        public static final int confirm = 0x49040005;
        public static final int delete = 0x49040006;
        public static final int have_not_more = 0x49040007;
        public static final int known = 0x49040008;
        public static final int load_more = 0x49040009;
        public static final int loading = 0x4904000a;
        public static final int msg_contray = 0x4904000b;
        public static final int msg_dynamic = 0x4904000c;
        public static final int msg_system = 0x4904000d;
        public static final int my_share_title = 0x4904000e;
        public static final int need_connected_device = 0x4904000f;
        public static final int no_message = 0x49040010;
        public static final int no_share = 0x49040011;
        public static final int onroad = 0x49040012;
        public static final int other_share = 0x49040013;
        public static final int other_share_title = 0x49040014;
        public static final int release_count = 0x49040015;
        public static final int report = 0x49040016;
        public static final int sns_being_process = 0x49040017;
        public static final int sns_comment = 0x49040018;
        public static final int sns_comment_blank = 0x49040019;
        public static final int sns_comment_has_delete = 0x4904001a;
        public static final int sns_comment_success = 0x4904001b;
        public static final int sns_confirm_delete = 0x4904001c;
        public static final int sns_copy = 0x4904001d;
        public static final int sns_delete_topic = 0x4904001e;
        public static final int sns_footer_no_more = 0x4904001f;
        public static final int sns_hint = 0x49040020;
        public static final int sns_hold_on = 0x49040021;
        public static final int sns_message_detail = 0x49040022;
        public static final int sns_no_topics = 0x49040023;
        public static final int sns_no_wifi_state = 0x49040024;
        public static final int sns_play = 0x49040025;
        public static final int sns_reply = 0x49040026;
        public static final int sns_report_badness = 0x49040027;
        public static final int sns_report_right_btn = 0x49040028;
        public static final int sns_report_title = 0x49040029;
        public static final int sns_topic_detail = 0x4904002a;
        public static final int sns_topic_has_delete = 0x4904002b;
        public static final int sns_topic_share_content = 0x4904002c;
        public static final int sns_topic_share_title = 0x4904002d;
        public static final int sns_write_comment = 0x4904002e;
        public static final int topic_success_to_score = 0x4904002f;
    }

    public static final class layout {
        public static final int activity_create_gif = 0x49030000;
        public static final int activity_my_share = 0x49030001;
        public static final int activity_other_share = 0x49030002;
        public static final int activity_publish_sns = 0x49030003;
        public static final int activity_share_media = 0x49030004;
        public static final int activity_show_photo_layout_sns = 0x49030005;
        public static final int activity_sns_msg = 0x49030006;
        public static final int activity_sns_msg_detail = 0x49030007;
        public static final int activity_sns_report = 0x49030008;
        public static final int activity_video_frame = 0x49030009;
        public static final int activity_video_to_gif = 0x4903000a;
        public static final int activity_video_trim = 0x4903000b;
        public static final int fragment_my_share = 0x4903000c;
        public static final int frame_item_content = 0x4903000d;
        public static final int frame_item_footer = 0x4903000e;
        public static final int item_my_share = 0x4903000f;
        public static final int media_item_sns = 0x49030010;
        public static final int photo_view_item = 0x49030011;
        public static final int publish_photo_add_item = 0x49030012;
        public static final int publish_photo_preview_item = 0x49030013;
        public static final int sns_activity_media_picker = 0x49030014;
        public static final int sns_activity_photo_editor = 0x49030015;
        public static final int sns_activity_topics = 0x49030016;
        public static final int sns_activity_video_player = 0x49030017;
        public static final int sns_comment_blank = 0x49030018;
        public static final int sns_comment_more_dialog = 0x49030019;
        public static final int sns_comment_window = 0x4903001a;
        public static final int sns_fg_topics = 0x4903001b;
        public static final int sns_item_ad = 0x4903001c;
        public static final int sns_item_comments = 0x4903001d;
        public static final int sns_item_new_topics = 0x4903001e;
        public static final int sns_item_official_topics = 0x4903001f;
        public static final int sns_load_more_footer = 0x49030020;
        public static final int sns_msg_item = 0x49030021;
        public static final int sns_report_content_item = 0x49030022;
        public static final int sns_start_publish_popwindow = 0x49030023;
        public static final int sns_topic_header = 0x49030024;
        public static final int sns_topic_info = 0x49030025;
        public static final int sns_video_media_controller = 0x49030026;
        public static final int sns_video_player = 0x49030027;
    }

    public static final class drawable {
        public static final int button_close = 0x49020000;
        public static final int default_user = 0x49020001;
        public static final int edit_cursor_color = 0x49020002;
        public static final int footer_loop_rotate = 0x49020003;
        public static final int frame_gif_icon = 0x49020004;
        public static final int frame_preview_icon = 0x49020005;
        public static final int frame_save_icon = 0x49020006;
        public static final int gif_speed_bar = 0x49020007;
        public static final int gif_speed_seekbar = 0x49020008;
        public static final int gray_rectangle_shape = 0x49020009;
        public static final int ic_enter = 0x4902000a;
        public static final int icon_ad = 0x4902000b;
        public static final int icon_browse = 0x4902000c;
        public static final int icon_comment = 0x4902000d;
        public static final int icon_edit = 0x4902000e;
        public static final int icon_location = 0x4902000f;
        public static final int icon_pic = 0x49020010;
        public static final int icon_praise_gray = 0x49020011;
        public static final int icon_remove_cur_pic = 0x49020012;
        public static final int icon_share_more = 0x49020013;
        public static final int icon_share_save_as = 0x49020014;
        public static final int icon_share_sns = 0x49020015;
        public static final int icon_undo = 0x49020016;
        public static final int msg_contray = 0x49020017;
        public static final int msg_dynamic = 0x49020018;
        public static final int msg_system = 0x49020019;
        public static final int photo_add = 0x4902001a;
        public static final int pop_background_shape = 0x4902001b;
        public static final int publish_enter_preview_normal = 0x4902001c;
        public static final int publish_enter_preview_pressed = 0x4902001d;
        public static final int publish_exit_preview_normal = 0x4902001e;
        public static final int publish_exit_preview_pressed = 0x4902001f;
        public static final int report_radio_select = 0x49020020;
        public static final int report_radio_unselect = 0x49020021;
        public static final int sns_comment_blank_icon = 0x49020022;
        public static final int sns_comment_edittext_bg = 0x49020023;
        public static final int sns_comment_more = 0x49020024;
        public static final int sns_comment_number_bg = 0x49020025;
        public static final int sns_editor_color_black = 0x49020026;
        public static final int sns_editor_color_blue = 0x49020027;
        public static final int sns_editor_color_gray = 0x49020028;
        public static final int sns_editor_color_green = 0x49020029;
        public static final int sns_editor_color_red = 0x4902002a;
        public static final int sns_editor_color_white = 0x4902002b;
        public static final int sns_footer_loading = 0x4902002c;
        public static final int sns_like = 0x4902002d;
        public static final int sns_like_click = 0x4902002e;
        public static final int sns_like_icon = 0x4902002f;
        public static final int sns_like_selector = 0x49020030;
        public static final int sns_media_empty_icon = 0x49020031;
        public static final int sns_msg_item_selector = 0x49020032;
        public static final int sns_publish = 0x49020033;
        public static final int sns_publish_enter_preview_selector = 0x49020034;
        public static final int sns_publish_exit_preview_selector = 0x49020035;
        public static final int sns_share = 0x49020036;
        public static final int sns_share_click = 0x49020037;
        public static final int sns_share_selector = 0x49020038;
        public static final int sns_video_editor_add = 0x49020039;
        public static final int sns_video_editor_add_gray = 0x4902003a;
        public static final int sns_video_editor_add_pressed = 0x4902003b;
        public static final int sns_video_editor_add_selector = 0x4902003c;
        public static final int sns_video_editor_reduce = 0x4902003d;
        public static final int sns_video_editor_reduce_gray = 0x4902003e;
        public static final int sns_video_editor_reduce_pressed = 0x4902003f;
        public static final int sns_video_editor_reduce_selector = 0x49020040;
        public static final int sns_video_editor_timebox = 0x49020041;
        public static final int sns_video_loading = 0x49020042;
        public static final int sns_video_pause = 0x49020043;
        public static final int sns_video_play = 0x49020044;
        public static final int sns_video_progress = 0x49020045;
        public static final int sns_video_sound_close = 0x49020046;
        public static final int sns_video_sound_open = 0x49020047;
        public static final int vip_icon_small = 0x49020048;
        public static final int white_cover_bg = 0x49020049;
    }

    public static final class attr {
        public static final int alignContent = 0x49010007;
        public static final int alignItems = 0x49010006;
        public static final int border_color = 0x49010002;
        public static final int border_width = 0x49010001;
        public static final int dividerDrawable = 0x49010008;
        public static final int dividerDrawableHorizontal = 0x49010009;
        public static final int dividerDrawableVertical = 0x4901000a;
        public static final int flexDirection = 0x49010003;
        public static final int flexWrap = 0x49010004;
        public static final int justifyContent = 0x49010005;
        public static final int layout_alignSelf = 0x49010012;
        public static final int layout_flexBasisPercent = 0x49010011;
        public static final int layout_flexGrow = 0x4901000f;
        public static final int layout_flexShrink = 0x49010010;
        public static final int layout_maxHeight = 0x49010016;
        public static final int layout_maxWidth = 0x49010015;
        public static final int layout_minHeight = 0x49010014;
        public static final int layout_minWidth = 0x49010013;
        public static final int layout_order = 0x4901000e;
        public static final int layout_wrapBefore = 0x49010017;
        public static final int showDivider = 0x4901000b;
        public static final int showDividerHorizontal = 0x4901000c;
        public static final int showDividerVertical = 0x4901000d;
        public static final int spacing = 0x49010018;
        public static final int widthHeightRatio = 0x49010000;
    }
}
