package com.quarero.lib.main.common;

public final class R {
    public static final class styleable {
        /**
         * Attributes that can be used with a MsgView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MsgView_mv_backgroundColor com.quarero.lib.main.common:mv_backgroundColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #MsgView_mv_cornerRadius com.quarero.lib.main.common:mv_cornerRadius}</code></td><td></td></tr>
         * <tr><td><code>{@link #MsgView_mv_strokeWidth com.quarero.lib.main.common:mv_strokeWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #MsgView_mv_strokeColor com.quarero.lib.main.common:mv_strokeColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #MsgView_mv_isRadiusHalfHeight com.quarero.lib.main.common:mv_isRadiusHalfHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #MsgView_mv_isWidthHeightEqual com.quarero.lib.main.common:mv_isWidthHeightEqual}</code></td><td></td></tr>
         * </table>
         * @see #MsgView_mv_backgroundColor
         * @see #MsgView_mv_cornerRadius
         * @see #MsgView_mv_isRadiusHalfHeight
         * @see #MsgView_mv_isWidthHeightEqual
         * @see #MsgView_mv_strokeColor
         * @see #MsgView_mv_strokeWidth
         */
        public static final int[] MsgView = {
                1124139071, 1124139072, 1124139073, 1124139074,
                1124139075, 1124139076
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#mv_backgroundColor}
         * attribute's value can be found in the {@link #MsgView} array.
         * @attr name com.quarero.lib.main.common:mv_backgroundColor
         */
        public static final int MsgView_mv_backgroundColor = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#mv_cornerRadius}
         * attribute's value can be found in the {@link #MsgView} array.
         * @attr name com.quarero.lib.main.common:mv_cornerRadius
         */
        public static final int MsgView_mv_cornerRadius = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#mv_isRadiusHalfHeight}
         * attribute's value can be found in the {@link #MsgView} array.
         * @attr name com.quarero.lib.main.common:mv_isRadiusHalfHeight
         */
        public static final int MsgView_mv_isRadiusHalfHeight = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#mv_isWidthHeightEqual}
         * attribute's value can be found in the {@link #MsgView} array.
         * @attr name com.quarero.lib.main.common:mv_isWidthHeightEqual
         */
        public static final int MsgView_mv_isWidthHeightEqual = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#mv_strokeColor}
         * attribute's value can be found in the {@link #MsgView} array.
         * @attr name com.quarero.lib.main.common:mv_strokeColor
         */
        public static final int MsgView_mv_strokeColor = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#mv_strokeWidth}
         * attribute's value can be found in the {@link #MsgView} array.
         * @attr name com.quarero.lib.main.common:mv_strokeWidth
         */
        public static final int MsgView_mv_strokeWidth = 2;
        /**
         * Attributes that can be used with a PagerSlidingTabStrip.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsIndicatorColor com.quarero.lib.main.common:pstsIndicatorColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsUnderlineColor com.quarero.lib.main.common:pstsUnderlineColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsDividerColor com.quarero.lib.main.common:pstsDividerColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsDividerWidth com.quarero.lib.main.common:pstsDividerWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsIndicatorHeight com.quarero.lib.main.common:pstsIndicatorHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsUnderlineHeight com.quarero.lib.main.common:pstsUnderlineHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsDividerPadding com.quarero.lib.main.common:pstsDividerPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsTabPaddingLeftRight com.quarero.lib.main.common:pstsTabPaddingLeftRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsScrollOffset com.quarero.lib.main.common:pstsScrollOffset}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsTabBackground com.quarero.lib.main.common:pstsTabBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsShouldExpand com.quarero.lib.main.common:pstsShouldExpand}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsTextAllCaps com.quarero.lib.main.common:pstsTextAllCaps}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsPaddingMiddle com.quarero.lib.main.common:pstsPaddingMiddle}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsTextColorSelected com.quarero.lib.main.common:pstsTextColorSelected}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsTextAlpha com.quarero.lib.main.common:pstsTextAlpha}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsTextStyle com.quarero.lib.main.common:pstsTextStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerSlidingTabStrip_pstsTextSelectedStyle com.quarero.lib.main.common:pstsTextSelectedStyle}</code></td><td></td></tr>
         * </table>
         * @see #PagerSlidingTabStrip_pstsDividerColor
         * @see #PagerSlidingTabStrip_pstsDividerPadding
         * @see #PagerSlidingTabStrip_pstsDividerWidth
         * @see #PagerSlidingTabStrip_pstsIndicatorColor
         * @see #PagerSlidingTabStrip_pstsIndicatorHeight
         * @see #PagerSlidingTabStrip_pstsPaddingMiddle
         * @see #PagerSlidingTabStrip_pstsScrollOffset
         * @see #PagerSlidingTabStrip_pstsShouldExpand
         * @see #PagerSlidingTabStrip_pstsTabBackground
         * @see #PagerSlidingTabStrip_pstsTabPaddingLeftRight
         * @see #PagerSlidingTabStrip_pstsTextAllCaps
         * @see #PagerSlidingTabStrip_pstsTextAlpha
         * @see #PagerSlidingTabStrip_pstsTextColorSelected
         * @see #PagerSlidingTabStrip_pstsTextSelectedStyle
         * @see #PagerSlidingTabStrip_pstsTextStyle
         * @see #PagerSlidingTabStrip_pstsUnderlineColor
         * @see #PagerSlidingTabStrip_pstsUnderlineHeight
         */
        public static final int[] PagerSlidingTabStrip = {
                1124139077, 1124139078, 1124139079, 1124139080, 1124139081, 1124139082,
                1124139083, 1124139084, 1124139085, 1124139086, 1124139087, 1124139088,
                1124139089, 1124139090, 1124139091, 1124139092, 1124139093
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsDividerColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsDividerColor
         */
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsDividerPadding}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsDividerPadding
         */
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsDividerWidth}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsDividerWidth
         */
        public static final int PagerSlidingTabStrip_pstsDividerWidth = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsIndicatorColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsIndicatorColor
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsIndicatorHeight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsIndicatorHeight
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsPaddingMiddle}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsPaddingMiddle
         */
        public static final int PagerSlidingTabStrip_pstsPaddingMiddle = 12;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsScrollOffset}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsScrollOffset
         */
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 8;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsShouldExpand}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsShouldExpand
         */
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 10;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsTabBackground}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsTabBackground
         */
        public static final int PagerSlidingTabStrip_pstsTabBackground = 9;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsTabPaddingLeftRight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsTabPaddingLeftRight
         */
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsTextAllCaps}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsTextAllCaps
         */
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsTextAlpha}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsTextAlpha
         */
        public static final int PagerSlidingTabStrip_pstsTextAlpha = 14;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsTextColorSelected}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsTextColorSelected
         */
        public static final int PagerSlidingTabStrip_pstsTextColorSelected = 13;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsTextSelectedStyle}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsTextSelectedStyle
         */
        public static final int PagerSlidingTabStrip_pstsTextSelectedStyle = 16;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsTextStyle}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsTextStyle
         */
        public static final int PagerSlidingTabStrip_pstsTextStyle = 15;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsUnderlineColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsUnderlineColor
         */
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pstsUnderlineHeight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         * @attr name com.quarero.lib.main.common:pstsUnderlineHeight
         */
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 5;
        /**
         * Attributes that can be used with a AspectRatioImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #AspectRatioImageView_widthHeightRatio com.quarero.lib.main.common:widthHeightRatio}</code></td><td></td></tr>
         * </table>
         * @see #AspectRatioImageView_widthHeightRatio
         */
        public static final int[] AspectRatioImageView = {
                1124139037
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#widthHeightRatio}
         * attribute's value can be found in the {@link #AspectRatioImageView} array.
         * @attr name com.quarero.lib.main.common:widthHeightRatio
         */
        public static final int AspectRatioImageView_widthHeightRatio = 0;
        /**
         * Attributes that can be used with a AspectRatioLayout.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #AspectRatioLayout_widthHeightRatio com.quarero.lib.main.common:widthHeightRatio}</code></td><td></td></tr>
         * </table>
         * @see #AspectRatioLayout_widthHeightRatio
         */
        public static final int[] AspectRatioLayout = {
                1124139037
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#widthHeightRatio}
         * attribute's value can be found in the {@link #AspectRatioLayout} array.
         * @attr name com.quarero.lib.main.common:widthHeightRatio
         */
        public static final int AspectRatioLayout_widthHeightRatio = 0;
        /**
         * Attributes that can be used with a BaseCircleIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_width com.quarero.lib.main.common:ci_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_height com.quarero.lib.main.common:ci_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_margin com.quarero.lib.main.common:ci_margin}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_animator com.quarero.lib.main.common:ci_animator}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_animator_reverse com.quarero.lib.main.common:ci_animator_reverse}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_drawable com.quarero.lib.main.common:ci_drawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_drawable_unselected com.quarero.lib.main.common:ci_drawable_unselected}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_orientation com.quarero.lib.main.common:ci_orientation}</code></td><td></td></tr>
         * <tr><td><code>{@link #BaseCircleIndicator_ci_gravity com.quarero.lib.main.common:ci_gravity}</code></td><td></td></tr>
         * </table>
         * @see #BaseCircleIndicator_ci_animator
         * @see #BaseCircleIndicator_ci_animator_reverse
         * @see #BaseCircleIndicator_ci_drawable
         * @see #BaseCircleIndicator_ci_drawable_unselected
         * @see #BaseCircleIndicator_ci_gravity
         * @see #BaseCircleIndicator_ci_height
         * @see #BaseCircleIndicator_ci_margin
         * @see #BaseCircleIndicator_ci_orientation
         * @see #BaseCircleIndicator_ci_width
         */
        public static final int[] BaseCircleIndicator = {
                1124139038, 1124139039, 1124139040, 1124139041, 1124139042,
                1124139043, 1124139044, 1124139045, 1124139046
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_animator}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_animator
         */
        public static final int BaseCircleIndicator_ci_animator = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_animator_reverse}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_animator_reverse
         */
        public static final int BaseCircleIndicator_ci_animator_reverse = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_drawable}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_drawable
         */
        public static final int BaseCircleIndicator_ci_drawable = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_drawable_unselected}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_drawable_unselected
         */
        public static final int BaseCircleIndicator_ci_drawable_unselected = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_gravity}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_gravity
         */
        public static final int BaseCircleIndicator_ci_gravity = 8;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_height}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_height
         */
        public static final int BaseCircleIndicator_ci_height = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_margin}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_margin
         */
        public static final int BaseCircleIndicator_ci_margin = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_orientation}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_orientation
         */
        public static final int BaseCircleIndicator_ci_orientation = 7;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#ci_width}
         * attribute's value can be found in the {@link #BaseCircleIndicator} array.
         * @attr name com.quarero.lib.main.common:ci_width
         */
        public static final int BaseCircleIndicator_ci_width = 0;
        /**
         * Attributes that can be used with a CodeEditView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CodeEditView_textColor com.quarero.lib.main.common:textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CodeEditView_customTextSize com.quarero.lib.main.common:customTextSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #CodeEditView_borderSize com.quarero.lib.main.common:borderSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #CodeEditView_borderMargin com.quarero.lib.main.common:borderMargin}</code></td><td></td></tr>
         * <tr><td><code>{@link #CodeEditView_borderNum com.quarero.lib.main.common:borderNum}</code></td><td></td></tr>
         * <tr><td><code>{@link #CodeEditView_enable_keyboard com.quarero.lib.main.common:enable_keyboard}</code></td><td></td></tr>
         * </table>
         * @see #CodeEditView_borderMargin
         * @see #CodeEditView_borderNum
         * @see #CodeEditView_borderSize
         * @see #CodeEditView_customTextSize
         * @see #CodeEditView_enable_keyboard
         * @see #CodeEditView_textColor
         */
        public static final int[] CodeEditView = {
                1124139008, 1124139047, 1124139048, 1124139049,
                1124139050, 1124139051
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#borderMargin}
         * attribute's value can be found in the {@link #CodeEditView} array.
         * @attr name com.quarero.lib.main.common:borderMargin
         */
        public static final int CodeEditView_borderMargin = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#borderNum}
         * attribute's value can be found in the {@link #CodeEditView} array.
         * @attr name com.quarero.lib.main.common:borderNum
         */
        public static final int CodeEditView_borderNum = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#borderSize}
         * attribute's value can be found in the {@link #CodeEditView} array.
         * @attr name com.quarero.lib.main.common:borderSize
         */
        public static final int CodeEditView_borderSize = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#customTextSize}
         * attribute's value can be found in the {@link #CodeEditView} array.
         * @attr name com.quarero.lib.main.common:customTextSize
         */
        public static final int CodeEditView_customTextSize = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#enable_keyboard}
         * attribute's value can be found in the {@link #CodeEditView} array.
         * @attr name com.quarero.lib.main.common:enable_keyboard
         */
        public static final int CodeEditView_enable_keyboard = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#textColor}
         * attribute's value can be found in the {@link #CodeEditView} array.
         * @attr name com.quarero.lib.main.common:textColor
         */
        public static final int CodeEditView_textColor = 0;
        /**
         * Attributes that can be used with a CommonTabLayout.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_divider_color com.quarero.lib.main.common:tl_divider_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_divider_padding com.quarero.lib.main.common:tl_divider_padding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_divider_width com.quarero.lib.main.common:tl_divider_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_anim_duration com.quarero.lib.main.common:tl_indicator_anim_duration}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_anim_enable com.quarero.lib.main.common:tl_indicator_anim_enable}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_bounce_enable com.quarero.lib.main.common:tl_indicator_bounce_enable}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_color com.quarero.lib.main.common:tl_indicator_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_corner_radius com.quarero.lib.main.common:tl_indicator_corner_radius}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_gravity com.quarero.lib.main.common:tl_indicator_gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_height com.quarero.lib.main.common:tl_indicator_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_margin_bottom com.quarero.lib.main.common:tl_indicator_margin_bottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_margin_left com.quarero.lib.main.common:tl_indicator_margin_left}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_margin_right com.quarero.lib.main.common:tl_indicator_margin_right}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_margin_top com.quarero.lib.main.common:tl_indicator_margin_top}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_style com.quarero.lib.main.common:tl_indicator_style}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_indicator_width com.quarero.lib.main.common:tl_indicator_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_tab_padding com.quarero.lib.main.common:tl_tab_padding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_tab_space_equal com.quarero.lib.main.common:tl_tab_space_equal}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_tab_width com.quarero.lib.main.common:tl_tab_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_textAllCaps com.quarero.lib.main.common:tl_textAllCaps}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_textBold com.quarero.lib.main.common:tl_textBold}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_textSelectColor com.quarero.lib.main.common:tl_textSelectColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_textUnselectColor com.quarero.lib.main.common:tl_textUnselectColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_textsize com.quarero.lib.main.common:tl_textsize}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_underline_color com.quarero.lib.main.common:tl_underline_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_underline_gravity com.quarero.lib.main.common:tl_underline_gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_underline_height com.quarero.lib.main.common:tl_underline_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_iconWidth com.quarero.lib.main.common:tl_iconWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_iconHeight com.quarero.lib.main.common:tl_iconHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_iconVisible com.quarero.lib.main.common:tl_iconVisible}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_iconGravity com.quarero.lib.main.common:tl_iconGravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #CommonTabLayout_tl_iconMargin com.quarero.lib.main.common:tl_iconMargin}</code></td><td></td></tr>
         * </table>
         * @see #CommonTabLayout_tl_divider_color
         * @see #CommonTabLayout_tl_divider_padding
         * @see #CommonTabLayout_tl_divider_width
         * @see #CommonTabLayout_tl_indicator_anim_duration
         * @see #CommonTabLayout_tl_indicator_anim_enable
         * @see #CommonTabLayout_tl_indicator_bounce_enable
         * @see #CommonTabLayout_tl_indicator_color
         * @see #CommonTabLayout_tl_indicator_corner_radius
         * @see #CommonTabLayout_tl_indicator_gravity
         * @see #CommonTabLayout_tl_indicator_height
         * @see #CommonTabLayout_tl_indicator_margin_bottom
         * @see #CommonTabLayout_tl_indicator_margin_left
         * @see #CommonTabLayout_tl_indicator_margin_right
         * @see #CommonTabLayout_tl_indicator_margin_top
         * @see #CommonTabLayout_tl_indicator_style
         * @see #CommonTabLayout_tl_indicator_width
         * @see #CommonTabLayout_tl_tab_padding
         * @see #CommonTabLayout_tl_tab_space_equal
         * @see #CommonTabLayout_tl_tab_width
         * @see #CommonTabLayout_tl_textAllCaps
         * @see #CommonTabLayout_tl_textBold
         * @see #CommonTabLayout_tl_textSelectColor
         * @see #CommonTabLayout_tl_textUnselectColor
         * @see #CommonTabLayout_tl_textsize
         * @see #CommonTabLayout_tl_underline_color
         * @see #CommonTabLayout_tl_underline_gravity
         * @see #CommonTabLayout_tl_underline_height
         * @see #CommonTabLayout_tl_iconWidth
         * @see #CommonTabLayout_tl_iconHeight
         * @see #CommonTabLayout_tl_iconVisible
         * @see #CommonTabLayout_tl_iconGravity
         * @see #CommonTabLayout_tl_iconMargin
         */
        public static final int[] CommonTabLayout = {
                1124139009, 1124139010, 1124139011, 1124139012,
                1124139013, 1124139014, 1124139015, 1124139016,
                1124139017, 1124139018, 1124139019, 1124139020,
                1124139021, 1124139022, 1124139023, 1124139024,
                1124139026, 1124139027, 1124139028, 1124139029,
                1124139030, 1124139031, 1124139032, 1124139033,
                1124139034, 1124139035, 1124139036, 1124139052,
                1124139053, 1124139054, 1124139055, 1124139056
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_color}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_color
         */
        public static final int CommonTabLayout_tl_divider_color = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_padding}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_padding
         */
        public static final int CommonTabLayout_tl_divider_padding = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_width}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_width
         */
        public static final int CommonTabLayout_tl_divider_width = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_anim_duration}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_anim_duration
         */
        public static final int CommonTabLayout_tl_indicator_anim_duration = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_anim_enable}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_anim_enable
         */
        public static final int CommonTabLayout_tl_indicator_anim_enable = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_bounce_enable}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_bounce_enable
         */
        public static final int CommonTabLayout_tl_indicator_bounce_enable = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_color}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_color
         */
        public static final int CommonTabLayout_tl_indicator_color = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_corner_radius}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_corner_radius
         */
        public static final int CommonTabLayout_tl_indicator_corner_radius = 7;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_gravity}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_gravity
         */
        public static final int CommonTabLayout_tl_indicator_gravity = 8;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_height}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_height
         */
        public static final int CommonTabLayout_tl_indicator_height = 9;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_bottom}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_bottom
         */
        public static final int CommonTabLayout_tl_indicator_margin_bottom = 10;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_left}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_left
         */
        public static final int CommonTabLayout_tl_indicator_margin_left = 11;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_right}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_right
         */
        public static final int CommonTabLayout_tl_indicator_margin_right = 12;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_top}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_top
         */
        public static final int CommonTabLayout_tl_indicator_margin_top = 13;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_style}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_style
         */
        public static final int CommonTabLayout_tl_indicator_style = 14;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_width}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_width
         */
        public static final int CommonTabLayout_tl_indicator_width = 15;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_padding}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_padding
         */
        public static final int CommonTabLayout_tl_tab_padding = 16;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_space_equal}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_space_equal
         */
        public static final int CommonTabLayout_tl_tab_space_equal = 17;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_width}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_width
         */
        public static final int CommonTabLayout_tl_tab_width = 18;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textAllCaps}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textAllCaps
         */
        public static final int CommonTabLayout_tl_textAllCaps = 19;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textBold}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textBold
         */
        public static final int CommonTabLayout_tl_textBold = 20;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textSelectColor}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textSelectColor
         */
        public static final int CommonTabLayout_tl_textSelectColor = 21;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textUnselectColor}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textUnselectColor
         */
        public static final int CommonTabLayout_tl_textUnselectColor = 22;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textsize}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textsize
         */
        public static final int CommonTabLayout_tl_textsize = 23;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_underline_color}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_underline_color
         */
        public static final int CommonTabLayout_tl_underline_color = 24;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_underline_gravity}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_underline_gravity
         */
        public static final int CommonTabLayout_tl_underline_gravity = 25;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_underline_height}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_underline_height
         */
        public static final int CommonTabLayout_tl_underline_height = 26;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_iconWidth}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_iconWidth
         */
        public static final int CommonTabLayout_tl_iconWidth = 27;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_iconHeight}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_iconHeight
         */
        public static final int CommonTabLayout_tl_iconHeight = 28;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_iconVisible}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_iconVisible
         */
        public static final int CommonTabLayout_tl_iconVisible = 29;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_iconGravity}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_iconGravity
         */
        public static final int CommonTabLayout_tl_iconGravity = 30;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_iconMargin}
         * attribute's value can be found in the {@link #CommonTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_iconMargin
         */
        public static final int CommonTabLayout_tl_iconMargin = 31;
        /**
         * Attributes that can be used with a CustomTheme.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CustomTheme_gifViewStyle com.quarero.lib.main.common:gifViewStyle}</code></td><td></td></tr>
         * </table>
         * @see #CustomTheme_gifViewStyle
         */
        public static final int[] CustomTheme = {
                1124139057
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#gifViewStyle}
         * attribute's value can be found in the {@link #CustomTheme} array.
         * @attr name com.quarero.lib.main.common:gifViewStyle
         */
        public static final int CustomTheme_gifViewStyle = 0;
        /**
         * Attributes that can be used with a FastScroller.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FastScroller_fastScrollerAutoHideEnabled com.quarero.lib.main.common:fastScrollerAutoHideEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link #FastScroller_fastScrollerAutoHideDelayInMillis com.quarero.lib.main.common:fastScrollerAutoHideDelayInMillis}</code></td><td></td></tr>
         * <tr><td><code>{@link #FastScroller_fastScrollerBubbleEnabled com.quarero.lib.main.common:fastScrollerBubbleEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link #FastScroller_fastScrollerBubblePosition com.quarero.lib.main.common:fastScrollerBubblePosition}</code></td><td></td></tr>
         * <tr><td><code>{@link #FastScroller_fastScrollerIgnoreTouchesOutsideHandle com.quarero.lib.main.common:fastScrollerIgnoreTouchesOutsideHandle}</code></td><td></td></tr>
         * <tr><td><code>{@link #FastScroller_fastScrollerHandleAlwaysVisible com.quarero.lib.main.common:fastScrollerHandleAlwaysVisible}</code></td><td></td></tr>
         * <tr><td><code>{@link #FastScroller_fastScrollerHandleOpacity com.quarero.lib.main.common:fastScrollerHandleOpacity}</code></td><td></td></tr>
         * </table>
         * @see #FastScroller_fastScrollerAutoHideDelayInMillis
         * @see #FastScroller_fastScrollerAutoHideEnabled
         * @see #FastScroller_fastScrollerBubbleEnabled
         * @see #FastScroller_fastScrollerBubblePosition
         * @see #FastScroller_fastScrollerHandleAlwaysVisible
         * @see #FastScroller_fastScrollerHandleOpacity
         * @see #FastScroller_fastScrollerIgnoreTouchesOutsideHandle
         */
        public static final int[] FastScroller = {
                1124139058, 1124139059, 1124139060, 1124139061,
                1124139062, 1124139063, 1124139064
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#fastScrollerAutoHideDelayInMillis}
         * attribute's value can be found in the {@link #FastScroller} array.
         * @attr name com.quarero.lib.main.common:fastScrollerAutoHideDelayInMillis
         */
        public static final int FastScroller_fastScrollerAutoHideDelayInMillis = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#fastScrollerAutoHideEnabled}
         * attribute's value can be found in the {@link #FastScroller} array.
         * @attr name com.quarero.lib.main.common:fastScrollerAutoHideEnabled
         */
        public static final int FastScroller_fastScrollerAutoHideEnabled = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#fastScrollerBubbleEnabled}
         * attribute's value can be found in the {@link #FastScroller} array.
         * @attr name com.quarero.lib.main.common:fastScrollerBubbleEnabled
         */
        public static final int FastScroller_fastScrollerBubbleEnabled = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#fastScrollerBubblePosition}
         * attribute's value can be found in the {@link #FastScroller} array.
         * @attr name com.quarero.lib.main.common:fastScrollerBubblePosition
         */
        public static final int FastScroller_fastScrollerBubblePosition = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#fastScrollerHandleAlwaysVisible}
         * attribute's value can be found in the {@link #FastScroller} array.
         * @attr name com.quarero.lib.main.common:fastScrollerHandleAlwaysVisible
         */
        public static final int FastScroller_fastScrollerHandleAlwaysVisible = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#fastScrollerHandleOpacity}
         * attribute's value can be found in the {@link #FastScroller} array.
         * @attr name com.quarero.lib.main.common:fastScrollerHandleOpacity
         */
        public static final int FastScroller_fastScrollerHandleOpacity = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#fastScrollerIgnoreTouchesOutsideHandle}
         * attribute's value can be found in the {@link #FastScroller} array.
         * @attr name com.quarero.lib.main.common:fastScrollerIgnoreTouchesOutsideHandle
         */
        public static final int FastScroller_fastScrollerIgnoreTouchesOutsideHandle = 4;
        /**
         * Attributes that can be used with a FlatButton.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FlatButton_pb_colorPressed com.quarero.lib.main.common:pb_colorPressed}</code></td><td></td></tr>
         * <tr><td><code>{@link #FlatButton_pb_colorNormal com.quarero.lib.main.common:pb_colorNormal}</code></td><td></td></tr>
         * <tr><td><code>{@link #FlatButton_pb_cornerRadius com.quarero.lib.main.common:pb_cornerRadius}</code></td><td></td></tr>
         * </table>
         * @see #FlatButton_pb_colorNormal
         * @see #FlatButton_pb_colorPressed
         * @see #FlatButton_pb_cornerRadius
         */
        public static final int[] FlatButton = {
                1124139065, 1124139066, 1124139067
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_colorNormal}
         * attribute's value can be found in the {@link #FlatButton} array.
         * @attr name com.quarero.lib.main.common:pb_colorNormal
         */
        public static final int FlatButton_pb_colorNormal = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_colorPressed}
         * attribute's value can be found in the {@link #FlatButton} array.
         * @attr name com.quarero.lib.main.common:pb_colorPressed
         */
        public static final int FlatButton_pb_colorPressed = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_cornerRadius}
         * attribute's value can be found in the {@link #FlatButton} array.
         * @attr name com.quarero.lib.main.common:pb_cornerRadius
         */
        public static final int FlatButton_pb_cornerRadius = 2;
        /**
         * Attributes that can be used with a GifView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #GifView_gif com.quarero.lib.main.common:gif}</code></td><td></td></tr>
         * <tr><td><code>{@link #GifView_paused com.quarero.lib.main.common:paused}</code></td><td></td></tr>
         * </table>
         * @see #GifView_gif
         * @see #GifView_paused
         */
        public static final int[] GifView = {
                1124139068, 1124139069
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#gif}
         * attribute's value can be found in the {@link #GifView} array.
         * @attr name com.quarero.lib.main.common:gif
         */
        public static final int GifView_gif = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#paused}
         * attribute's value can be found in the {@link #GifView} array.
         * @attr name com.quarero.lib.main.common:paused
         */
        public static final int GifView_paused = 1;
        /**
         * Attributes that can be used with a IjkVideoViewAttr.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #IjkVideoViewAttr_aspectratio com.quarero.lib.main.common:aspectratio}</code></td><td></td></tr>
         * </table>
         * @see #IjkVideoViewAttr_aspectratio
         */
        public static final int[] IjkVideoViewAttr = {
                1124139070
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#aspectratio}
         * attribute's value can be found in the {@link #IjkVideoViewAttr} array.
         * @attr name com.quarero.lib.main.common:aspectratio
         */
        public static final int IjkVideoViewAttr_aspectratio = 0;
        /**
         * Attributes that can be used with a ProcessButton.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ProcessButton_pb_textProgress com.quarero.lib.main.common:pb_textProgress}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProcessButton_pb_textComplete com.quarero.lib.main.common:pb_textComplete}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProcessButton_pb_textError com.quarero.lib.main.common:pb_textError}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProcessButton_pb_colorProgress com.quarero.lib.main.common:pb_colorProgress}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProcessButton_pb_colorComplete com.quarero.lib.main.common:pb_colorComplete}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProcessButton_pb_colorError com.quarero.lib.main.common:pb_colorError}</code></td><td></td></tr>
         * </table>
         * @see #ProcessButton_pb_colorComplete
         * @see #ProcessButton_pb_colorError
         * @see #ProcessButton_pb_colorProgress
         * @see #ProcessButton_pb_textComplete
         * @see #ProcessButton_pb_textError
         * @see #ProcessButton_pb_textProgress
         */
        public static final int[] ProcessButton = {
                1124139094, 1124139095, 1124139096, 1124139097,
                1124139098, 1124139099
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_colorComplete}
         * attribute's value can be found in the {@link #ProcessButton} array.
         * @attr name com.quarero.lib.main.common:pb_colorComplete
         */
        public static final int ProcessButton_pb_colorComplete = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_colorError}
         * attribute's value can be found in the {@link #ProcessButton} array.
         * @attr name com.quarero.lib.main.common:pb_colorError
         */
        public static final int ProcessButton_pb_colorError = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_colorProgress}
         * attribute's value can be found in the {@link #ProcessButton} array.
         * @attr name com.quarero.lib.main.common:pb_colorProgress
         */
        public static final int ProcessButton_pb_colorProgress = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_textComplete}
         * attribute's value can be found in the {@link #ProcessButton} array.
         * @attr name com.quarero.lib.main.common:pb_textComplete
         */
        public static final int ProcessButton_pb_textComplete = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_textError}
         * attribute's value can be found in the {@link #ProcessButton} array.
         * @attr name com.quarero.lib.main.common:pb_textError
         */
        public static final int ProcessButton_pb_textError = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#pb_textProgress}
         * attribute's value can be found in the {@link #ProcessButton} array.
         * @attr name com.quarero.lib.main.common:pb_textProgress
         */
        public static final int ProcessButton_pb_textProgress = 0;
        /**
         * Attributes that can be used with a RoundProgress.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #RoundProgress_round_color com.quarero.lib.main.common:round_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgress_round_progress_color com.quarero.lib.main.common:round_progress_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgress_round_width com.quarero.lib.main.common:round_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgress_text_color com.quarero.lib.main.common:text_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgress_text_size com.quarero.lib.main.common:text_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgress_max_ com.quarero.lib.main.common:max_}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgress_text_isDisplayable com.quarero.lib.main.common:text_isDisplayable}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgress_style_ com.quarero.lib.main.common:style_}</code></td><td></td></tr>
         * </table>
         * @see #RoundProgress_max_
         * @see #RoundProgress_round_color
         * @see #RoundProgress_round_progress_color
         * @see #RoundProgress_round_width
         * @see #RoundProgress_style_
         * @see #RoundProgress_text_color
         * @see #RoundProgress_text_isDisplayable
         * @see #RoundProgress_text_size
         */
        public static final int[] RoundProgress = {
                1124139100, 1124139101, 1124139102, 1124139103,
                1124139104, 1124139105, 1124139106, 1124139107
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#max_}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:max_
         */
        public static final int RoundProgress_max_ = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#round_color}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:round_color
         */
        public static final int RoundProgress_round_color = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#round_progress_color}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:round_progress_color
         */
        public static final int RoundProgress_round_progress_color = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#round_width}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:round_width
         */
        public static final int RoundProgress_round_width = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#style_}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:style_
         */
        public static final int RoundProgress_style_ = 7;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#text_color}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:text_color
         */
        public static final int RoundProgress_text_color = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#text_isDisplayable}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:text_isDisplayable
         */
        public static final int RoundProgress_text_isDisplayable = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#text_size}
         * attribute's value can be found in the {@link #RoundProgress} array.
         * @attr name com.quarero.lib.main.common:text_size
         */
        public static final int RoundProgress_text_size = 4;
        /**
         * Attributes that can be used with a RoundProgressBar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #RoundProgressBar_textColor com.quarero.lib.main.common:textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_roundColor com.quarero.lib.main.common:roundColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_roundProgressColor com.quarero.lib.main.common:roundProgressColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_roundWidth com.quarero.lib.main.common:roundWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_textSize com.quarero.lib.main.common:textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_max com.quarero.lib.main.common:max}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_textIsDisplayable com.quarero.lib.main.common:textIsDisplayable}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_style com.quarero.lib.main.common:style}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_rectWidth com.quarero.lib.main.common:rectWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_rectIsDisplayable com.quarero.lib.main.common:rectIsDisplayable}</code></td><td></td></tr>
         * </table>
         * @see #RoundProgressBar_max
         * @see #RoundProgressBar_rectIsDisplayable
         * @see #RoundProgressBar_rectWidth
         * @see #RoundProgressBar_roundColor
         * @see #RoundProgressBar_roundProgressColor
         * @see #RoundProgressBar_roundWidth
         * @see #RoundProgressBar_style
         * @see #RoundProgressBar_textColor
         * @see #RoundProgressBar_textIsDisplayable
         * @see #RoundProgressBar_textSize
         */
        public static final int[] RoundProgressBar = {
                1124139008, 1124139108, 1124139109, 1124139110,
                1124139111, 1124139112, 1124139113, 1124139114,
                1124139115, 1124139116
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#max}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:max
         */
        public static final int RoundProgressBar_max = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#rectIsDisplayable}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:rectIsDisplayable
         */
        public static final int RoundProgressBar_rectIsDisplayable = 9;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#rectWidth}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:rectWidth
         */
        public static final int RoundProgressBar_rectWidth = 8;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#roundColor}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:roundColor
         */
        public static final int RoundProgressBar_roundColor = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#roundProgressColor}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:roundProgressColor
         */
        public static final int RoundProgressBar_roundProgressColor = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#roundWidth}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:roundWidth
         */
        public static final int RoundProgressBar_roundWidth = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#style}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:style
         */
        public static final int RoundProgressBar_style = 7;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#textColor}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:textColor
         */
        public static final int RoundProgressBar_textColor = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#textIsDisplayable}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:textIsDisplayable
         */
        public static final int RoundProgressBar_textIsDisplayable = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#textSize}
         * attribute's value can be found in the {@link #RoundProgressBar} array.
         * @attr name com.quarero.lib.main.common:textSize
         */
        public static final int RoundProgressBar_textSize = 4;
        /**
         * Attributes that can be used with a SegmentTabLayout.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_divider_color com.quarero.lib.main.common:tl_divider_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_divider_padding com.quarero.lib.main.common:tl_divider_padding}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_divider_width com.quarero.lib.main.common:tl_divider_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_anim_duration com.quarero.lib.main.common:tl_indicator_anim_duration}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_anim_enable com.quarero.lib.main.common:tl_indicator_anim_enable}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_bounce_enable com.quarero.lib.main.common:tl_indicator_bounce_enable}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_color com.quarero.lib.main.common:tl_indicator_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_corner_radius com.quarero.lib.main.common:tl_indicator_corner_radius}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_height com.quarero.lib.main.common:tl_indicator_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_margin_bottom com.quarero.lib.main.common:tl_indicator_margin_bottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_margin_left com.quarero.lib.main.common:tl_indicator_margin_left}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_margin_right com.quarero.lib.main.common:tl_indicator_margin_right}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_indicator_margin_top com.quarero.lib.main.common:tl_indicator_margin_top}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_tab_padding com.quarero.lib.main.common:tl_tab_padding}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_tab_space_equal com.quarero.lib.main.common:tl_tab_space_equal}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_tab_width com.quarero.lib.main.common:tl_tab_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_textAllCaps com.quarero.lib.main.common:tl_textAllCaps}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_textBold com.quarero.lib.main.common:tl_textBold}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_textSelectColor com.quarero.lib.main.common:tl_textSelectColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_textUnselectColor com.quarero.lib.main.common:tl_textUnselectColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_textsize com.quarero.lib.main.common:tl_textsize}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_bar_color com.quarero.lib.main.common:tl_bar_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_bar_stroke_color com.quarero.lib.main.common:tl_bar_stroke_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #SegmentTabLayout_tl_bar_stroke_width com.quarero.lib.main.common:tl_bar_stroke_width}</code></td><td></td></tr>
         * </table>
         * @see #SegmentTabLayout_tl_bar_color
         * @see #SegmentTabLayout_tl_bar_stroke_color
         * @see #SegmentTabLayout_tl_bar_stroke_width
         * @see #SegmentTabLayout_tl_divider_color
         * @see #SegmentTabLayout_tl_divider_padding
         * @see #SegmentTabLayout_tl_divider_width
         * @see #SegmentTabLayout_tl_indicator_anim_duration
         * @see #SegmentTabLayout_tl_indicator_anim_enable
         * @see #SegmentTabLayout_tl_indicator_bounce_enable
         * @see #SegmentTabLayout_tl_indicator_color
         * @see #SegmentTabLayout_tl_indicator_corner_radius
         * @see #SegmentTabLayout_tl_indicator_height
         * @see #SegmentTabLayout_tl_indicator_margin_bottom
         * @see #SegmentTabLayout_tl_indicator_margin_left
         * @see #SegmentTabLayout_tl_indicator_margin_right
         * @see #SegmentTabLayout_tl_indicator_margin_top
         * @see #SegmentTabLayout_tl_tab_padding
         * @see #SegmentTabLayout_tl_tab_space_equal
         * @see #SegmentTabLayout_tl_tab_width
         * @see #SegmentTabLayout_tl_textAllCaps
         * @see #SegmentTabLayout_tl_textBold
         * @see #SegmentTabLayout_tl_textSelectColor
         * @see #SegmentTabLayout_tl_textUnselectColor
         * @see #SegmentTabLayout_tl_textsize
         */
        public static final int[] SegmentTabLayout = {
                1124139009, 1124139010, 1124139011, 1124139012,
                1124139013, 1124139014, 1124139015, 1124139016,
                1124139018, 1124139019, 1124139020, 1124139021,
                1124139022, 1124139026, 1124139027, 1124139028,
                1124139029, 1124139030, 1124139031, 1124139032,
                1124139033, 1124139117, 1124139118, 1124139119
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_bar_color}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_bar_color
         */
        public static final int SegmentTabLayout_tl_bar_color = 21;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_bar_stroke_color}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_bar_stroke_color
         */
        public static final int SegmentTabLayout_tl_bar_stroke_color = 22;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_bar_stroke_width}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_bar_stroke_width
         */
        public static final int SegmentTabLayout_tl_bar_stroke_width = 23;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_color}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_color
         */
        public static final int SegmentTabLayout_tl_divider_color = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_padding}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_padding
         */
        public static final int SegmentTabLayout_tl_divider_padding = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_width}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_width
         */
        public static final int SegmentTabLayout_tl_divider_width = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_anim_duration}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_anim_duration
         */
        public static final int SegmentTabLayout_tl_indicator_anim_duration = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_anim_enable}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_anim_enable
         */
        public static final int SegmentTabLayout_tl_indicator_anim_enable = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_bounce_enable}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_bounce_enable
         */
        public static final int SegmentTabLayout_tl_indicator_bounce_enable = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_color}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_color
         */
        public static final int SegmentTabLayout_tl_indicator_color = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_corner_radius}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_corner_radius
         */
        public static final int SegmentTabLayout_tl_indicator_corner_radius = 7;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_height}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_height
         */
        public static final int SegmentTabLayout_tl_indicator_height = 8;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_bottom}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_bottom
         */
        public static final int SegmentTabLayout_tl_indicator_margin_bottom = 9;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_left}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_left
         */
        public static final int SegmentTabLayout_tl_indicator_margin_left = 10;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_right}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_right
         */
        public static final int SegmentTabLayout_tl_indicator_margin_right = 11;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_top}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_top
         */
        public static final int SegmentTabLayout_tl_indicator_margin_top = 12;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_padding}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_padding
         */
        public static final int SegmentTabLayout_tl_tab_padding = 13;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_space_equal}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_space_equal
         */
        public static final int SegmentTabLayout_tl_tab_space_equal = 14;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_width}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_width
         */
        public static final int SegmentTabLayout_tl_tab_width = 15;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textAllCaps}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textAllCaps
         */
        public static final int SegmentTabLayout_tl_textAllCaps = 16;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textBold}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textBold
         */
        public static final int SegmentTabLayout_tl_textBold = 17;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textSelectColor}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textSelectColor
         */
        public static final int SegmentTabLayout_tl_textSelectColor = 18;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textUnselectColor}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textUnselectColor
         */
        public static final int SegmentTabLayout_tl_textUnselectColor = 19;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textsize}
         * attribute's value can be found in the {@link #SegmentTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textsize
         */
        public static final int SegmentTabLayout_tl_textsize = 20;
        /**
         * Attributes that can be used with a SlidingTabLayout.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_divider_color com.quarero.lib.main.common:tl_divider_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_divider_padding com.quarero.lib.main.common:tl_divider_padding}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_divider_width com.quarero.lib.main.common:tl_divider_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_color com.quarero.lib.main.common:tl_indicator_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_corner_radius com.quarero.lib.main.common:tl_indicator_corner_radius}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_gravity com.quarero.lib.main.common:tl_indicator_gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_height com.quarero.lib.main.common:tl_indicator_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_margin_bottom com.quarero.lib.main.common:tl_indicator_margin_bottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_margin_left com.quarero.lib.main.common:tl_indicator_margin_left}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_margin_right com.quarero.lib.main.common:tl_indicator_margin_right}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_margin_top com.quarero.lib.main.common:tl_indicator_margin_top}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_style com.quarero.lib.main.common:tl_indicator_style}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_width com.quarero.lib.main.common:tl_indicator_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_indicator_width_equal_title com.quarero.lib.main.common:tl_indicator_width_equal_title}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_tab_padding com.quarero.lib.main.common:tl_tab_padding}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_tab_space_equal com.quarero.lib.main.common:tl_tab_space_equal}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_tab_width com.quarero.lib.main.common:tl_tab_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_textAllCaps com.quarero.lib.main.common:tl_textAllCaps}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_textBold com.quarero.lib.main.common:tl_textBold}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_textSelectColor com.quarero.lib.main.common:tl_textSelectColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_textUnselectColor com.quarero.lib.main.common:tl_textUnselectColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_textsize com.quarero.lib.main.common:tl_textsize}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_underline_color com.quarero.lib.main.common:tl_underline_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_underline_gravity com.quarero.lib.main.common:tl_underline_gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #SlidingTabLayout_tl_underline_height com.quarero.lib.main.common:tl_underline_height}</code></td><td></td></tr>
         * </table>
         * @see #SlidingTabLayout_tl_divider_color
         * @see #SlidingTabLayout_tl_divider_padding
         * @see #SlidingTabLayout_tl_divider_width
         * @see #SlidingTabLayout_tl_indicator_color
         * @see #SlidingTabLayout_tl_indicator_corner_radius
         * @see #SlidingTabLayout_tl_indicator_gravity
         * @see #SlidingTabLayout_tl_indicator_height
         * @see #SlidingTabLayout_tl_indicator_margin_bottom
         * @see #SlidingTabLayout_tl_indicator_margin_left
         * @see #SlidingTabLayout_tl_indicator_margin_right
         * @see #SlidingTabLayout_tl_indicator_margin_top
         * @see #SlidingTabLayout_tl_indicator_style
         * @see #SlidingTabLayout_tl_indicator_width
         * @see #SlidingTabLayout_tl_indicator_width_equal_title
         * @see #SlidingTabLayout_tl_tab_padding
         * @see #SlidingTabLayout_tl_tab_space_equal
         * @see #SlidingTabLayout_tl_tab_width
         * @see #SlidingTabLayout_tl_textAllCaps
         * @see #SlidingTabLayout_tl_textBold
         * @see #SlidingTabLayout_tl_textSelectColor
         * @see #SlidingTabLayout_tl_textUnselectColor
         * @see #SlidingTabLayout_tl_textsize
         * @see #SlidingTabLayout_tl_underline_color
         * @see #SlidingTabLayout_tl_underline_gravity
         * @see #SlidingTabLayout_tl_underline_height
         */
        public static final int[] SlidingTabLayout = {
                1124139009, 1124139010, 1124139011, 1124139015,
                1124139016, 1124139017, 1124139018, 1124139019,
                1124139020, 1124139021, 1124139022, 1124139023,
                1124139024, 1124139025, 1124139026, 1124139027,
                1124139028, 1124139029, 1124139030, 1124139031,
                1124139032, 1124139033, 1124139034, 1124139035,
                1124139036
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_color}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_color
         */
        public static final int SlidingTabLayout_tl_divider_color = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_padding}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_padding
         */
        public static final int SlidingTabLayout_tl_divider_padding = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_divider_width}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_divider_width
         */
        public static final int SlidingTabLayout_tl_divider_width = 2;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_color}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_color
         */
        public static final int SlidingTabLayout_tl_indicator_color = 3;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_corner_radius}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_corner_radius
         */
        public static final int SlidingTabLayout_tl_indicator_corner_radius = 4;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_gravity}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_gravity
         */
        public static final int SlidingTabLayout_tl_indicator_gravity = 5;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_height}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_height
         */
        public static final int SlidingTabLayout_tl_indicator_height = 6;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_bottom}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_bottom
         */
        public static final int SlidingTabLayout_tl_indicator_margin_bottom = 7;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_left}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_left
         */
        public static final int SlidingTabLayout_tl_indicator_margin_left = 8;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_right}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_right
         */
        public static final int SlidingTabLayout_tl_indicator_margin_right = 9;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_margin_top}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_margin_top
         */
        public static final int SlidingTabLayout_tl_indicator_margin_top = 10;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_style}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_style
         */
        public static final int SlidingTabLayout_tl_indicator_style = 11;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_width}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_width
         */
        public static final int SlidingTabLayout_tl_indicator_width = 12;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_indicator_width_equal_title}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_indicator_width_equal_title
         */
        public static final int SlidingTabLayout_tl_indicator_width_equal_title = 13;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_padding}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_padding
         */
        public static final int SlidingTabLayout_tl_tab_padding = 14;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_space_equal}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_space_equal
         */
        public static final int SlidingTabLayout_tl_tab_space_equal = 15;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_tab_width}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_tab_width
         */
        public static final int SlidingTabLayout_tl_tab_width = 16;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textAllCaps}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textAllCaps
         */
        public static final int SlidingTabLayout_tl_textAllCaps = 17;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textBold}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textBold
         */
        public static final int SlidingTabLayout_tl_textBold = 18;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textSelectColor}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textSelectColor
         */
        public static final int SlidingTabLayout_tl_textSelectColor = 19;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textUnselectColor}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textUnselectColor
         */
        public static final int SlidingTabLayout_tl_textUnselectColor = 20;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_textsize}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_textsize
         */
        public static final int SlidingTabLayout_tl_textsize = 21;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_underline_color}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_underline_color
         */
        public static final int SlidingTabLayout_tl_underline_color = 22;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_underline_gravity}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_underline_gravity
         */
        public static final int SlidingTabLayout_tl_underline_gravity = 23;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#tl_underline_height}
         * attribute's value can be found in the {@link #SlidingTabLayout} array.
         * @attr name com.quarero.lib.main.common:tl_underline_height
         */
        public static final int SlidingTabLayout_tl_underline_height = 24;
        /**
         * Attributes that can be used with a TextClock.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TextClock_format12Hour com.quarero.lib.main.common:format12Hour}</code></td><td></td></tr>
         * <tr><td><code>{@link #TextClock_format24Hour com.quarero.lib.main.common:format24Hour}</code></td><td></td></tr>
         * <tr><td><code>{@link #TextClock_timeZone com.quarero.lib.main.common:timeZone}</code></td><td></td></tr>
         * </table>
         * @see #TextClock_format12Hour
         * @see #TextClock_format24Hour
         * @see #TextClock_timeZone
         */
        public static final int[] TextClock = {
                1124139120, 1124139121, 1124139122
        };
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#format12Hour}
         * attribute's value can be found in the {@link #TextClock} array.
         * @attr name com.quarero.lib.main.common:format12Hour
         */
        public static final int TextClock_format12Hour = 0;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#format24Hour}
         * attribute's value can be found in the {@link #TextClock} array.
         * @attr name com.quarero.lib.main.common:format24Hour
         */
        public static final int TextClock_format24Hour = 1;
        /**
         * <p>This symbol is the offset where the {@link com.quarero.lib.main.common.R.attr#timeZone}
         * attribute's value can be found in the {@link #TextClock} array.
         * @attr name com.quarero.lib.main.common:timeZone
         */
        public static final int TextClock_timeZone = 2;
    }
    public static final class anim {
        public static final int loop_rotate=1124401152;
        public static final int rotate_loading_black=1124401153;
    }
    public static final class animator {
        public static final int scale_with_alpha=1124466688;
    }
    public static final class array {
        public static final int dangerous_permissions = 1124925440;
        public static final int dangerous_permissions_prompt = 1124925441;
    }
    public static final class attr {
        public static final int textColor=1124139008;
        public static final int tl_divider_color=1124139009;
        public static final int tl_divider_padding=1124139010;
        public static final int tl_divider_width=1124139011;
        public static final int tl_indicator_anim_duration=1124139012;
        public static final int tl_indicator_anim_enable=1124139013;
        public static final int tl_indicator_bounce_enable=1124139014;
        public static final int tl_indicator_color=1124139015;
        public static final int tl_indicator_corner_radius=1124139016;
        public static final int tl_indicator_gravity=1124139017;
        public static final int tl_indicator_height=1124139018;
        public static final int tl_indicator_margin_bottom=1124139019;
        public static final int tl_indicator_margin_left=1124139020;
        public static final int tl_indicator_margin_right=1124139021;
        public static final int tl_indicator_margin_top=1124139022;
        public static final int tl_indicator_style=1124139023;
        public static final int tl_indicator_width=1124139024;
        public static final int tl_indicator_width_equal_title=1124139025;
        public static final int tl_tab_padding=1124139026;
        public static final int tl_tab_space_equal=1124139027;
        public static final int tl_tab_width=1124139028;
        public static final int tl_textAllCaps=1124139029;
        public static final int tl_textBold=1124139030;
        public static final int tl_textSelectColor=1124139031;
        public static final int tl_textUnselectColor=1124139032;
        public static final int tl_textsize=1124139033;
        public static final int tl_underline_color=1124139034;
        public static final int tl_underline_gravity=1124139035;
        public static final int tl_underline_height=1124139036;
        public static final int widthHeightRatio=1124139037;
        public static final int ci_width=1124139038;
        public static final int ci_height=1124139039;
        public static final int ci_margin=1124139040;
        public static final int ci_animator=1124139041;
        public static final int ci_animator_reverse=1124139042;
        public static final int ci_drawable=1124139043;
        public static final int ci_drawable_unselected=1124139044;
        public static final int ci_orientation=1124139045;
        public static final int ci_gravity=1124139046;
        public static final int customTextSize=1124139047;
        public static final int borderSize=1124139048;
        public static final int borderMargin=1124139049;
        public static final int borderNum=1124139050;
        public static final int enable_keyboard=1124139051;
        public static final int tl_iconWidth=1124139052;
        public static final int tl_iconHeight=1124139053;
        public static final int tl_iconVisible=1124139054;
        public static final int tl_iconGravity=1124139055;
        public static final int tl_iconMargin=1124139056;
        public static final int gifViewStyle=1124139057;
        public static final int fastScrollerAutoHideEnabled=1124139058;
        public static final int fastScrollerAutoHideDelayInMillis=1124139059;
        public static final int fastScrollerBubbleEnabled=1124139060;
        public static final int fastScrollerBubblePosition=1124139061;
        public static final int fastScrollerIgnoreTouchesOutsideHandle=1124139062;
        public static final int fastScrollerHandleAlwaysVisible=1124139063;
        public static final int fastScrollerHandleOpacity=1124139064;
        public static final int pb_colorPressed=1124139065;
        public static final int pb_colorNormal=1124139066;
        public static final int pb_cornerRadius=1124139067;
        public static final int gif=1124139068;
        public static final int paused=1124139069;
        public static final int aspectratio=1124139070;
        public static final int mv_backgroundColor=1124139071;
        public static final int mv_cornerRadius=1124139072;
        public static final int mv_strokeWidth=1124139073;
        public static final int mv_strokeColor=1124139074;
        public static final int mv_isRadiusHalfHeight=1124139075;
        public static final int mv_isWidthHeightEqual=1124139076;
        public static final int pstsIndicatorColor=1124139077;
        public static final int pstsUnderlineColor=1124139078;
        public static final int pstsDividerColor=1124139079;
        public static final int pstsDividerWidth=1124139080;
        public static final int pstsIndicatorHeight=1124139081;
        public static final int pstsUnderlineHeight=1124139082;
        public static final int pstsDividerPadding=1124139083;
        public static final int pstsTabPaddingLeftRight=1124139084;
        public static final int pstsScrollOffset=1124139085;
        public static final int pstsTabBackground=1124139086;
        public static final int pstsShouldExpand=1124139087;
        public static final int pstsTextAllCaps=1124139088;
        public static final int pstsPaddingMiddle=1124139089;
        public static final int pstsTextColorSelected=1124139090;
        public static final int pstsTextAlpha=1124139091;
        public static final int pstsTextStyle=1124139092;
        public static final int pstsTextSelectedStyle=1124139093;
        public static final int pb_textProgress=1124139094;
        public static final int pb_textComplete=1124139095;
        public static final int pb_textError=1124139096;
        public static final int pb_colorProgress=1124139097;
        public static final int pb_colorComplete=1124139098;
        public static final int pb_colorError=1124139099;
        public static final int round_color=1124139100;
        public static final int round_progress_color=1124139101;
        public static final int round_width=1124139102;
        public static final int text_color=1124139103;
        public static final int text_size=1124139104;
        public static final int max_=1124139105;
        public static final int text_isDisplayable=1124139106;
        public static final int style_=1124139107;
        public static final int roundColor=1124139108;
        public static final int roundProgressColor=1124139109;
        public static final int roundWidth=1124139110;
        public static final int textSize=1124139111;
        public static final int max=1124139112;
        public static final int textIsDisplayable=1124139113;
        public static final int style=1124139114;
        public static final int rectWidth=1124139115;
        public static final int rectIsDisplayable=1124139116;
        public static final int tl_bar_color=1124139117;
        public static final int tl_bar_stroke_color=1124139118;
        public static final int tl_bar_stroke_width=1124139119;
        public static final int format12Hour=1124139120;
        public static final int format24Hour=1124139121;
        public static final int timeZone=1124139122;
    }
    public static final class color {
        public static final int Color_333333=1124859904;
        public static final int Color_444444=1124859905;
        public static final int Color_74ff2c=1124859906;
        public static final int Color_ADADAD=1124859907;
        public static final int Color_FF0000=1124859908;
        public static final int Color_FFFFFF=1124859909;
        public static final int Color_bule=1124859910;
        public static final int Color_bule_BarChart=1124859911;
        public static final int Color_ff9c03=1124859912;
        public static final int Grey_100=1124859913;
        public static final int Grey_200=1124859914;
        public static final int Grey_300=1124859915;
        public static final int Grey_400=1124859916;
        public static final int Grey_50=1124859917;
        public static final int Grey_500=1124859918;
        public static final int Grey_600=1124859919;
        public static final int Grey_700=1124859920;
        public static final int Grey_800=1124859921;
        public static final int Grey_900=1124859922;
        public static final int TextSelectColor=1124859923;
        public static final int about_bg_color=1124859924;
        public static final int action_text_disable=1124859925;
        public static final int action_text_enable=1124859926;
        public static final int app_bg=1124859927;
        public static final int app_details_body_bgcolor=1124859928;
        public static final int app_details_body_title_bgcolor=1124859929;
        public static final int app_developers=1124859930;
        public static final int app_remind=1124859931;
        public static final int azure=1124859932;
        public static final int black=1124859933;
        public static final int black_text=1124859934;
        public static final int blue=1124859935;
        public static final int blue_normal=1124859936;
        public static final int blue_pressed=1124859937;
        public static final int calendar_active_month_bg=1124859938;
        public static final int calendar_bg=1124859939;
        public static final int calendar_divider=1124859940;
        public static final int calendar_inactive_month_bg=1124859941;
        public static final int calendar_selected_day_bg=1124859942;
        public static final int calendar_selected_period_bg=1124859943;
        public static final int calendar_text=1124859944;
        public static final int calendar_text_active=1124859945;
        public static final int calendar_text_inactive=1124859946;
        public static final int calendar_text_selected=1124859947;
        public static final int calendar_text_unselectable=1124859948;
        public static final int change_nick_name_bg=1124859949;
        public static final int chart_green=1124859950;
        public static final int color_000000=1124859951;
        public static final int color_0068b7=1124859952;
        public static final int color_00a0e9=1124859953;
        public static final int color_0f5499=1124859954;
        public static final int color_20afe3=1124859955;
        public static final int color_219bd9=1124859956;
        public static final int color_23252b=1124859957;
        public static final int color_2a2a32=1124859958;
        public static final int color_30353b=1124859959;
        public static final int color_333333=1124859960;
        public static final int color_353535=1124859961;
        public static final int color_3c3c3c=1124859962;
        public static final int color_444953=1124859963;
        public static final int color_4s_text=1124859964;
        public static final int color_595e6b=1124859965;
        public static final int color_6f911b=1124859966;
        public static final int color_70000000=1124859967;
        public static final int color_808080=1124859968;
        public static final int color_8ab71b=1124859969;
        public static final int color_9e9e9e=1124859970;
        public static final int color_b1b1b1=1124859971;
        public static final int color_b5b5b5=1124859972;
        public static final int color_c7c7c7=1124859973;
        public static final int color_d2d2d2=1124859974;
        public static final int color_d4d4d4=1124859975;
        public static final int color_e6e6e6=1124859976;
        public static final int color_ededed=1124859977;
        public static final int color_f08300=1124859978;
        public static final int color_ff6200=1124859979;
        public static final int color_ff6d00=1124859980;
        public static final int color_ff7f00=1124859981;
        public static final int color_ffac49=1124859982;
        public static final int color_ffffff=1124859983;
        public static final int color_gray_8a8f99=1124859984;
        public static final int color_orange=1124859985;
        public static final int color_pink=1124859986;
        public static final int color_plugin_icon_text=1124859987;
        public static final int color_ziti_orange=1124859988;
        public static final int common_bg=1124859989;
        public static final int common_black=1124859990;
        public static final int common_blue=1124859991;
        public static final int common_btn_normal=1124859992;
        public static final int common_btn_pressed=1124859993;
        public static final int common_divider=1124859994;
        public static final int common_gray=1124859995;
        public static final int common_line_color=1124859996;
        public static final int common_orange=1124859997;
        public static final int common_top_bar_end_color=1124859998;
        public static final int common_top_bar_start_color=1124859999;
        public static final int common_white=1124860000;
        public static final int connect_wifi_button_normal=1124860001;
        public static final int connect_wifi_button_pressed=1124860002;
        public static final int connect_wifi_connected=1124860003;
        public static final int connect_wifi_normal=1124860004;
        public static final int connection_prompt_tv_color=1124860005;
        public static final int darkgray=1124860006;
        public static final int date_color=1124860007;
        public static final int device_body_color=1124860008;
        public static final int device_divider_color=1124860009;
        public static final int device_error_color=1124860010;
        public static final int device_focus_color=1124860011;
        public static final int device_gray_color=1124860012;
        public static final int device_name_color=1124860013;
        public static final int device_normal_color=1124860014;
        public static final int device_online_text=1124860015;
        public static final int device_select_bg=1124860016;
        public static final int divide_line=1124860017;
        public static final int divide_line_color=1124860018;
        public static final int dr_top_bar_end_color=1124860019;
        public static final int dr_top_bar_start_color=1124860020;
        public static final int erroritem_color=1124860021;
        public static final int erroritem_color_click=1124860022;
        public static final int fast_scroller_bar=1124860023;
        public static final int fast_scroller_handle_idle=1124860024;
        public static final int flashgreen=1124860025;
        public static final int font_blue=1124860026;
        public static final int frame_bottombar_bg=1124860027;
        public static final int free_desc=1124860028;
        public static final int gallery_text_normal=1124860029;
        public static final int gallery_text_pressed=1124860030;
        public static final int gay_progress=1124860031;
        public static final int gray=1124860032;
        public static final int grayBg=1124860033;
        public static final int grayColor=1124860034;
        public static final int gray_bg=1124860035;
        public static final int gray_head_text=1124860036;
        public static final int gray_text=1124860037;
        public static final int green=1124860038;
        public static final int green_complete=1124860039;
        public static final int header_bg=1124860040;
        public static final int header_black=1124860041;
        public static final int header_yellow=1124860042;
        public static final int holo_blue_bright=1124860043;
        public static final int holo_green_light=1124860044;
        public static final int holo_orange_light=1124860045;
        public static final int holo_red_light=1124860046;
        public static final int icon_app_name_color=1124860047;
        public static final int item_selector=1124860048;
        public static final int letter_color=1124860049;
        public static final int light_blue=1124860050;
        public static final int light_green=1124860051;
        public static final int lightgray=1124860052;
        public static final int list_refresh=1124860053;
        public static final int list_refresh_bg=1124860054;
        public static final int local_music_home_icon_text_color=1124860055;
        public static final int login_bg=1124860056;
        public static final int login_footer=1124860057;
        public static final int main_top_title_bar_bg=1124860058;
        public static final int media_divider_color=1124860059;
        public static final int media_focus_color=1124860060;
        public static final int media_gray_color=1124860061;
        public static final int media_list_sub_tab_indicator_color=1124860062;
        public static final int media_list_sub_tab_text_color=1124860063;
        public static final int media_list_sub_tab_text_color_selected=1124860064;
        public static final int media_list_tab_indicator_color=1124860065;
        public static final int media_list_tab_text_color=1124860066;
        public static final int media_list_tab_text_color_selected=1124860067;
        public static final int media_title_bar_bg=1124860068;
        public static final int media_title_color=1124860069;
        public static final int menu_divider_color=1124860070;
        public static final int menu_rename_color=1124860071;
        public static final int notice_text=1124860072;
        public static final int orange=1124860073;
        public static final int orangeBg=1124860074;
        public static final int package_gray_text=1124860075;
        public static final int package_text=1124860076;
        public static final int photo_border_color=1124860077;
        public static final int player_color_time=1124860078;
        public static final int plugin_button_color=1124860079;
        public static final int plugin_button_connectd_color=1124860080;
        public static final int plugin_click_color=1124860081;
        public static final int plugin_connect_color=1124860082;
        public static final int plugin_disconnect_color=1124860083;
        public static final int plugin_layout_color=1124860084;
        public static final int plugin_text_color=1124860085;
        public static final int plugin_title_text_highlight_color=1124860086;
        public static final int plugin_title_text_normal_color=1124860087;
        public static final int plugin_upgrade_color=1124860088;
        public static final int psts_background_tab_pressed=1124860089;
        public static final int purple_progress=1124860090;
        public static final int recording_text_normal=1124860091;
        public static final int recording_text_pressed=1124860092;
        public static final int red=1124860093;
        public static final int red_error=1124860094;
        public static final int register_bg=1124860095;
        public static final int setting_bg_color=1124860096;
        public static final int setting_btn_color=1124860097;
        public static final int setting_divider_color=1124860098;
        public static final int setting_gray_text=1124860099;
        public static final int setting_item_background_color=1124860100;
        public static final int setting_item_content_color=1124860101;
        public static final int setting_top_title_color=1124860102;
        public static final int shadow_color=1124860103;
        public static final int shen_blue=1124860104;
        public static final int singer_name_color_in_song_list_normal=1124860105;
        public static final int singer_name_in_song_list_selected=1124860106;
        public static final int skin_text=1124860107;
        public static final int song_name_color_in_song_list=1124860108;
        public static final int spinner_item_normal=1124860109;
        public static final int tab_text_color_normal=1124860110;
        public static final int tab_text_color_selected=1124860111;
        public static final int top_bar_bgcolor=1124860112;
        public static final int top_bar_end_color=1124860113;
        public static final int top_bar_start_color=1124860114;
        public static final int top_bar_titlecolor=1124860115;
        public static final int transparent=1124860116;
        public static final int upgrade_recorder_status_color=1124860117;
        public static final int white=1124860118;
        public static final int white_color=1124860119;
        public static final int yellow=1124860120;
        public static final int media_list_sub_tab_text_color_selector=1124860121;
        public static final int media_list_tab_text_color_selector=1124860122;
    }
    public static final class drawable {
        public static final int app_video_center_bg=1124204544;
        public static final int back=1124204545;
        public static final int back_click=1124204546;
        public static final int back_selector=1124204547;
        public static final int back_vt=1124204548;
        public static final int back_vt_click=1124204549;
        public static final int back_vt_selector=1124204550;
        public static final int back_white=1124204551;
        public static final int black_gradient_bg=1124204552;
        public static final int bootstrap=1124204553;
        public static final int btn_connect_help_selector=1124204554;
        public static final int btn_connect_shape=1124204555;
        public static final int btn_connect_shape_press=1124204556;
        public static final int btn_connected_shape=1124204557;
        public static final int btn_default_cancel=1124204558;
        public static final int btn_default_flat=1124204559;
        public static final int btn_default_left=1124204560;
        public static final int btn_default_middle=1124204561;
        public static final int btn_default_right=1124204562;
        public static final int btn_default_sure=1124204563;
        public static final int btn_enter_selector=1124204564;
        public static final int btn_icon_selector=1124204565;
        public static final int btn_shape_cancel_normal=1124204566;
        public static final int btn_shape_cancel_press=1124204567;
        public static final int btn_shape_left_normal=1124204568;
        public static final int btn_shape_left_press=1124204569;
        public static final int btn_shape_middle_normal=1124204570;
        public static final int btn_shape_middle_press=1124204571;
        public static final int btn_shape_right_normal=1124204572;
        public static final int btn_shape_right_press=1124204573;
        public static final int btn_shape_sure_normal=1124204574;
        public static final int btn_shape_sure_press=1124204575;
        public static final int button_round_rect_bg=1124204576;
        public static final int check_selected=1124204577;
        public static final int check_unselected=1124204578;
        public static final int checkbox_selector=1124204579;
        public static final int close_gray=1124204580;
        public static final int close_white=1124204581;
        public static final int connect_bg=1124204582;
        public static final int connect_btn_selector=1124204583;
        public static final int connect_button_selector=1124204584;
        public static final int connect_help=1124204585;
        public static final int connect_help_click=1124204586;
        public static final int connected_btn_selector=1124204587;
        public static final int cycle=1124204588;
        public static final int db_compass_bg=1124204589;
        public static final int db_compass_line=1124204590;
        public static final int db_compass_line_eswn=1124204591;
        public static final int db_compass_line_mask=1124204592;
        public static final int db_speed_bg=1124204593;
        public static final int db_speed_lin=1124204594;
        public static final int db_speed_line_light=1124204595;
        public static final int db_speed_pointer=1124204596;
        public static final int default_logo=1124204597;
        public static final int dr_gallery_icon=1124204598;
        public static final int edit_cursor_color=1124204599;
        public static final int edit_text_bg=1124204600;
        public static final int empty_blank=1124204601;
        public static final int fast_scroller_bubble=1124204602;
        public static final int fast_scroller_handle=1124204603;
        public static final int footer_loading=1124204604;
        public static final int footer_loop_rotate=1124204605;
        public static final int gallery_button_text=1124204606;
        public static final int gift_pic=1124204607;
        public static final int gray_gradient_bg=1124204608;
        public static final int gray_gradient_reverse_bg=1124204609;
        public static final int ic_brightness_6_white_36dp=1124204610;
        public static final int ic_chevron_left_white_36dp=1124204611;
        public static final int ic_fullscreen_exit_white_24dp=1124204612;
        public static final int ic_fullscreen_exit_white_36dp=1124204613;
        public static final int ic_fullscreen_white_24dp=1124204614;
        public static final int ic_play_arrow_white_24dp=1124204615;
        public static final int ic_play_circle_outline_white_36dp=1124204616;
        public static final int ic_snapshot=1124204617;
        public static final int ic_stop_white_24dp=1124204618;
        public static final int ic_tima_frame_player_progressbar_circle=1124204619;
        public static final int ic_tima_player_back=1124204620;
        public static final int ic_tima_player_fullscreen=1124204621;
        public static final int ic_tima_player_fullscreen_exit=1124204622;
        public static final int ic_tima_player_next=1124204623;
        public static final int ic_tima_player_next_btn=1124204624;
        public static final int ic_tima_player_next_click=1124204625;
        public static final int ic_tima_player_pause=1124204626;
        public static final int ic_tima_player_play=1124204627;
        public static final int ic_tima_player_previous=1124204628;
        public static final int ic_tima_player_previous_btn=1124204629;
        public static final int ic_tima_player_previous_click=1124204630;
        public static final int ic_tima_player_progressbar_gray=1124204631;
        public static final int ic_tima_player_progressbar_orange=1124204632;
        public static final int ic_tima_player_replay=1124204633;
        public static final int ic_tima_player_replay_btn=1124204634;
        public static final int ic_tima_player_replay_click=1124204635;
        public static final int ic_video_thumb_handle=1124204636;
        public static final int ic_volume_off_white_36dp=1124204637;
        public static final int ic_volume_up_white_36dp=1124204638;
        public static final int icon_arrow=1124204639;
        public static final int icon_arrow_right=1124204640;
        public static final int icon_clear_all=1124204641;
        public static final int icon_loading=1124204642;
        public static final int icon_loading_black=1124204643;
        public static final int icon_lock=1124204644;
        public static final int icon_login_phone_number=1124204645;
        public static final int icon_map_car_pos=1124204646;
        public static final int icon_map_event=1124204647;
        public static final int icon_map_location_car=1124204648;
        public static final int icon_map_location_me=1124204649;
        public static final int icon_map_me_pos=1124204650;
        public static final int icon_map_me_pos_angle=1124204651;
        public static final int icon_map_start=1124204652;
        public static final int icon_map_stop=1124204653;
        public static final int icon_music_list=1124204654;
        public static final int icon_player_back=1124204655;
        public static final int icon_player_full_screen=1124204656;
        public static final int icon_player_loading=1124204657;
        public static final int icon_player_next=1124204658;
        public static final int icon_player_normal_screen=1124204659;
        public static final int icon_player_previous=1124204660;
        public static final int icon_player_progress_circle=1124204661;
        public static final int icon_player_replay=1124204662;
        public static final int icon_player_snapshot=1124204663;
        public static final int icon_qa=1124204664;
        public static final int icon_seek_bar=1124204665;
        public static final int icon_trim_confirm_bg=1124204666;
        public static final int img_download_button_selector=1124204667;
        public static final int img_download_close_button_selector=1124204668;
        public static final int item_background_selector=1124204669;
        public static final int key_background=1124204670;
        public static final int loading=1124204671;
        public static final int main_act_btn_selector=1124204672;
        public static final int map_back_icon=1124204673;
        public static final int map_dashboard_icon=1124204674;
        public static final int map_device_offline=1124204675;
        public static final int map_device_online=1124204676;
        public static final int map_enter_fullscreen_icon=1124204677;
        public static final int map_exit_fullscreen_icon=1124204678;
        public static final int map_loc_car=1124204679;
        public static final int map_loc_me=1124204680;
        public static final int map_loc_navi=1124204681;
        public static final int map_play_icon=1124204682;
        public static final int map_player_progressbar=1124204683;
        public static final int map_player_progressbar_circle=1124204684;
        public static final int map_scale_reset=1124204685;
        public static final int map_stop_icon=1124204686;
        public static final int map_top_bg=1124204687;
        public static final int map_trace_match_start=1124204688;
        public static final int map_trace_match_stop=1124204689;
        public static final int media_list_download_progressbar=1124204690;
        public static final int monitor_share_to_sns_selector=1124204691;
        public static final int next=1124204692;
        public static final int next_click=1124204693;
        public static final int next_selector=1124204694;
        public static final int package_black_gradient_bg=1124204695;
        public static final int package_card_bg=1124204696;
        public static final int package_detail_bar_color=1124204697;
        public static final int package_detail_bg=1124204698;
        public static final int package_detail_circle_shape=1124204699;
        public static final int package_gray_gradient_bg=1124204700;
        public static final int panel_collision_icon=1124204701;
        public static final int panel_history_icon=1124204702;
        public static final int panel_loc_icon=1124204703;
        public static final int panel_packages_icon=1124204704;
        public static final int panel_photo_icon=1124204705;
        public static final int panel_qq_icon=1124204706;
        public static final int panel_set_icon=1124204707;
        public static final int panel_sim_icon=1124204708;
        public static final int panel_tutk_icon=1124204709;
        public static final int panel_video_icon=1124204710;
        public static final int pause=1124204711;
        public static final int play=1124204712;
        public static final int player_loading_bg=1124204713;
        public static final int plugin_icon_selector=1124204714;
        public static final int prev=1124204715;
        public static final int prev_click=1124204716;
        public static final int prev_selector=1124204717;
        public static final int progress_car=1124204718;
        public static final int progress_dark_gray=1124204719;
        public static final int progress_light_gray=1124204720;
        public static final int progressbar=1124204721;
        public static final int psts_background_tab=1124204722;
        public static final int qq_iot_help=1124204723;
        public static final int radio_selected=1124204724;
        public static final int radio_unselected=1124204725;
        public static final int radiobutton_selector=1124204726;
        public static final int recording_button_text_selector=1124204727;
        public static final int red_dot=1124204728;
        public static final int rotate_loading=1124204729;
        public static final int rotate_loading_black=1124204730;
        public static final int seekbar_horizontal=1124204731;
        public static final int seekbar_progress_car=1124204732;
        public static final int settings_icon=1124204733;
        public static final int shadow_bottom=1124204734;
        public static final int shadow_top=1124204735;
        public static final int shape_background_white=1124204736;
        public static final int shape_border_normal=1124204737;
        public static final int shape_dialog_bg=1124204738;
        public static final int shape_gray_round_frame_n=1124204739;
        public static final int shape_loading_bg=1124204740;
        public static final int shape_recording_bg_click=1124204741;
        public static final int shape_recording_bg_normal=1124204742;
        public static final int shape_recording_bg_selector=1124204743;
        public static final int shape_text_black_bg=1124204744;
        public static final int shape_text_blue_bg=1124204745;
        public static final int shape_wifi_edittext_bg=1124204746;
        public static final int shuffle=1124204747;
        public static final int single_cycle=1124204748;
        public static final int skin_0=1124204749;
        public static final int skin_0_home=1124204750;
        public static final int skin_1=1124204751;
        public static final int skin_2=1124204752;
        public static final int skin_3=1124204753;
        public static final int skin_4=1124204754;
        public static final int skin_5=1124204755;
        public static final int skin_6=1124204756;
        public static final int status_online=1124204757;
        public static final int status_unkonw=1124204758;
        public static final int sub_tab_bg=1124204759;
        public static final int switch_bg_selector=1124204760;
        public static final int switch_off_bg=1124204761;
        public static final int switch_off_image=1124204762;
        public static final int switch_on_bg=1124204763;
        public static final int switch_on_image=1124204764;
        public static final int switch_thumb=1124204765;
        public static final int tab_bg=1124204766;
        public static final int tglbtn_switch_selector=1124204767;
        public static final int tima_editor_progressbar=1124204768;
        public static final int tima_player_progressbar=1124204769;
        public static final int top_bar_bg=1124204770;
        public static final int type_crash_icon=1124204771;
        public static final int type_img_icon=1124204772;
        public static final int type_video_icon=1124204773;
        public static final int type_warning_icon=1124204774;
        public static final int vip_head_icon=1124204775;
        public static final int white_radius=1124204776;
        public static final int red=1124204777;
    }

    public static final class id {
        public static final int base_title=1124990976;
        public static final int base_title_back=1124990977;
        public static final int base_title_bg=1124990978;
        public static final int base_title_button=1124990979;
        public static final int base_title_image=1124990980;
        public static final int btn_checking_all=1124990981;
        public static final int btn_enter_checking=1124990982;
        public static final int btn_exit_checking=1124990983;
        public static final int btn_title_close=1124990984;
        public static final int btn_unchecking_all=1124990985;
        public static final int flide_id=1124990986;
        public static final int preview_tag=1124990987;
        public static final int BOTTOM=1124990988;
        public static final int TOP=1124990989;
        public static final int BLOCK=1124990990;
        public static final int NORMAL=1124990991;
        public static final int TRIANGLE=1124990992;
        public static final int BOTH=1124990993;
        public static final int NONE=1124990994;
        public static final int SELECT=1124990995;
        public static final int LEFT=1124990996;
        public static final int RIGHT=1124990997;
        public static final int adjacent=1124990998;
        public static final int bold=1124990999;
        public static final int FILL=1124991000;
        public static final int STROKE=1124991001;
        public static final int title_tv=1124991002;
        public static final int divide_view=1124991003;
        public static final int content_tv=1124991004;
        public static final int divide_view2=1124991005;
        public static final int confirm_btn=1124991006;
        public static final int common_nav_tab=1124991007;
        public static final int keyboard_code=1124991008;
        public static final int frame_thumb=1124991009;
        public static final int back_rl=1124991010;
        public static final int header_title_tx=1124991011;
        public static final int rb_item=1124991012;
        public static final int close_btn=1124991013;
        public static final int progressBar=1124991014;
        public static final int ivClose=1124991015;
        public static final int seekBar=1124991016;
        public static final int radioGroup=1124991017;
        public static final int tv_tab_title=1124991018;
        public static final int rtv_msg_tip=1124991019;
        public static final int ll_tap=1124991020;
        public static final int iv_tab_icon=1124991021;
        public static final int llRadioGroup=1124991022;
        public static final int etText=1124991023;
        public static final int ivDelete=1124991024;
        public static final int tvHelpHint=1124991025;
        public static final int fast_scroller_bar=1124991026;
        public static final int fast_scroller_bubble=1124991027;
        public static final int fast_scroller_handle=1124991028;
        public static final int loading_rl=1124991029;
        public static final int loading_pb=1124991030;
        public static final int loading_tv=1124991031;
        public static final int load_more_btn=1124991032;
        public static final int no_more_tv=1124991033;
        public static final int loading_img=1124991034;
        public static final int empty_tx=1124991035;
        public static final int music_listView=1124991036;
        public static final int music_rl=1124991037;
        public static final int music_icon_img=1124991038;
        public static final int songNameTx=1124991039;
        public static final int singerNameTx=1124991040;
        public static final int tv_rational_message=1124991041;
        public static final int permission_btn_cancel=1124991042;
        public static final int permission_btn_go_settings=1124991043;
        public static final int play_mode_img=1124991044;
        public static final int next_btn=1124991047;
        public static final int psts_tab_title=1124991048;
        public static final int play_img=1124991046;
        public static final int prev_btn=1124991045;
        public static final int header_ic=1124991049;
        public static final int tabLayout=1124991050;
        public static final int player_ll=1124991051;
        public static final int viewPager=1124991052;
        public static final int categoryTx=1124991053;
        public static final int music_info_rl=1124991054;
        public static final int music_icon_arrow=1124991055;
        public static final int tv_item_label=1124991056;
        public static final int btn_icon=1124991057;
        public static final int tv_item_value=1124991058;
        public static final int app_video_box=1124991059;
        public static final int video_view=1124991060;
        public static final int snap_anim=1124991061;
        public static final int app_video_center_box=1124991062;
        public static final int app_video_volume_box=1124991063;
        public static final int app_video_volume_icon=1124991064;
        public static final int app_video_volume=1124991065;
        public static final int app_video_brightness_box=1124991066;
        public static final int app_video_brightness_icon=1124991067;
        public static final int app_video_brightness=1124991068;
        public static final int app_video_fastForward_box=1124991069;
        public static final int app_video_fastForward=1124991070;
        public static final int app_video_fastForward_target=1124991071;
        public static final int app_video_fastForward_all=1124991072;
        public static final int layout_media_controller=1124991073;
        public static final int btn_exit=1124991074;
        public static final int btn_snapshot=1124991075;
        public static final int app_video_play=1124991076;
        public static final int app_video_currentTime=1124991077;
        public static final int app_video_endTime=1124991078;
        public static final int app_video_seekBar=1124991080;
        public static final int frame_recyclerView=1124991079;
        public static final int layout_frame=1124991081;
        public static final int btn_pre_frame=1124991082;
        public static final int btn_next_frame=1124991083;
        public static final int snap_layout=1124991084;
        public static final int snap_image=1124991085;
        public static final int app_video_replay_icon=1124991086;
        public static final int btn_take_snapshot=1124991087;
        public static final int app_video_status=1124991088;
        public static final int app_video_retry=1124991089;
        public static final int app_video_status_text=1124991090;
        public static final int app_video_loading=1124991091;
        public static final int app_video_bottom_box=1124991092;
        public static final int app_video_previous=1124991093;
        public static final int app_video_next=1124991094;
        public static final int app_video_speed=1124991095;
        public static final int app_video_fullscreen=1124991096;
        public static final int app_video_top_box=1124991097;
        public static final int app_video_finish=1124991098;
        public static final int app_video_title=1124991099;
        public static final int app_video_title_right_placeholder=1124991100;
        public static final int app_video_top_box_line=1124991101;
        public static final int thumb=1124991102;
        public static final int layout_surface_view=1124991103;
        public static final int video_loader=1124991104;
        public static final int layout=1124991105;
        public static final int vip_link=1124991106;
        public static final int video_frames_layout=1124991107;
        public static final int video_frames_recyclerView=1124991108;
        public static final int positionIcon=1124991109;
        public static final int seekBarLayout=1124991110;
        public static final int cancelBtn=1124991111;
        public static final int finishBtn=1124991112;
    }
    public static final class layout {
        public static final int activity_disconnect=1124335616;
        public static final int activity_test=1124335617;
        public static final int activity_tima_player=1124335618;
        public static final int common_bottom_nav_bar=1124335619;
        public static final int custom_keyboard_layout=1124335620;
        public static final int frame_thumb_item=1124335621;
        public static final int header_layout=1124335622;
        public static final int item_radiobutton=1124335623;
        public static final int layout_loading_dialog=1124335624;
        public static final int layout_msg_dialog=1124335625;
        public static final int layout_progress_dialog=1124335626;
        public static final int layout_radiogroup_dialog=1124335627;
        public static final int layout_tab=1124335628;
        public static final int layout_tab_bottom=1124335629;
        public static final int layout_tab_left=1124335630;
        public static final int layout_tab_right=1124335631;
        public static final int layout_tab_segment=1124335632;
        public static final int layout_tab_top=1124335633;
        public static final int layout_wifi_setting_dialog=1124335634;
        public static final int library_fast_scroller_layout=1124335635;
        public static final int load_more_footer=1124335636;
        public static final int loading=1124335637;
        public static final int music=1124335638;
        public static final int music_info_item=1124335639;
        public static final int permisson_dialog=1124335640;
        public static final int player=1124335641;
        public static final int psts_tab=1124335642;
        public static final int qqmusic_activity_main=1124335643;
        public static final int radio_item=1124335644;
        public static final int setting_divider_line=1124335645;
        public static final int setting_item_layout=1124335646;
        public static final int tima_frame_player=1124335647;
        public static final int tima_player=1124335648;
        public static final int tima_player_new=1124335649;
        public static final int top_item=1124335650;
        public static final int video_thumb_item=1124335651;
        public static final int video_trimmer_view=1124335652;
    }

    public static final class mipmap {
        public static final int carnet_enter=1124270080;
        public static final int carnet_enter_click=1124270081;
        public static final int circle=1124270082;
        public static final int default_pic=1124270083;
        public static final int default_pic_failed=1124270084;
        public static final int img_download_button_bg=1124270085;
        public static final int img_download_button_bg_click=1124270086;
        public static final int img_download_close_bg=1124270087;
        public static final int img_download_close_bg_click=1124270088;
        public static final int live_play_default_img=1124270089;
        public static final int monitor_share_to_sns=1124270090;
        public static final int monitor_share_to_sns_click=1124270091;
        public static final int rec=1124270092;
        public static final int settings_seekbar_icon=1124270093;
        public static final int switch_off_android=1124270094;
        public static final int switch_on_android=1124270095;
        public static final int switch_toggle_android=1124270096;
        public static final int type_img_download_icon=1124270097;
        public static final int type_video_cache_icon=1124270098;
        public static final int type_video_download_icon=1124270099;
        public static final int type_video_downloaded_icon=1124270100;
        public static final int type_video_play_icon=1124270101;
        public static final int video_progress_01=1124270102;
        public static final int video_progress_02=1124270103;
    }

    public static final class raw {
        public static final int rec_start=1124597760;
        public static final int rec_stop=1124597761;
        public static final int shutter=1124597762;
        public static final int shutter_v2=1124597763;
    }

    public static final class string {
        public static final int about=1124663296;
        public static final int about_device_list=1124663297;
        public static final int about_ecar_pay=1124663298;
        public static final int adas_left=1124663299;
        public static final int adas_right=1124663300;
        public static final int adas_title=1124663301;
        public static final int arg_error_input=1124663302;
        public static final int arg_error_time=1124663303;
        public static final int base_cancel=1124663304;
        public static final int base_confirm=1124663305;
        public static final int bind=1124663306;
        public static final int button_cancel=1124663307;
        public static final int button_i_see=1124663308;
        public static final int button_ok=1124663309;
        public static final int button_rename=1124663310;
        public static final int button_unbind=1124663311;
        public static final int can_not_play=1124663312;
        public static final int cancel=1124663313;
        public static final int change_device=1124663314;
        public static final int change_password_fail=1124663315;
        public static final int change_success=1124663316;
        public static final int change_unbind=1124663317;
        public static final int change_unbind_description=1124663318;
        public static final int change_unbind_faq=1124663319;
        public static final int change_unbind_qq_faq=1124663320;
        public static final int clear_cache=1124663321;
        public static final int click_to_login=1124663322;
        public static final int click_to_replay=1124663323;
        public static final int comment_not_allow=1124663324;
        public static final int confirm=1124663325;
        public static final int connect_please_enable_wifi=1124663326;
        public static final int connection_prompt_tv=1124663327;
        public static final int content_error=1124663328;
        public static final int data_error=1124663329;
        public static final int device=1124663330;
        public static final int device_awake=1124663331;
        public static final int device_connecting_error=1124663332;
        public static final int device_connecting_error_confirm_info=1124663333;
        public static final int device_connecting_fail=1124663334;
        public static final int device_connecting_go_setting=1124663335;
        public static final int device_connecting_prompt=1124663336;
        public static final int device_dropped=1124663337;
        public static final int device_fetching=1124663338;
        public static final int device_imei=1124663339;
        public static final int device_imei_bind=1124663340;
        public static final int device_manager=1124663341;
        public static final int device_mode_error_message=1124663342;
        public static final int device_name=1124663343;
        public static final int device_no_menu=1124663344;
        public static final int device_not_bind=1124663345;
        public static final int device_offline=1124663346;
        public static final int device_online=1124663347;
        public static final int device_online_state=1124663348;
        public static final int device_unconnect_prompt=1124663349;
        public static final int device_unknown=1124663350;
        public static final int device_wakeup=1124663351;
        public static final int dialog_button_cancel_name=1124663352;
        public static final int dialog_button_sure_name=1124663353;
        public static final int dialog_cancel=1124663354;
        public static final int dialog_loading=1124663355;
        public static final int dialog_modify=1124663356;
        public static final int dialog_ok=1124663357;
        public static final int dialog_title=1124663358;
        public static final int download_apk_error=1124663359;
        public static final int download_failed=1124663360;
        public static final int download_success=1124663361;
        public static final int download_title=1124663362;
        public static final int driving_recorder=1124663363;
        public static final int ecar_recharge=1124663364;
        public static final int exit=1124663365;
        public static final int fail_code=1124663366;
        public static final int ffmpeg_version=1124663367;
        public static final int format_rationale_one=1124663368;
        public static final int format_rationale_other=1124663369;
        public static final int get_package_success=1124663370;
        public static final int get_token_fail=1124663371;
        public static final int h5_check_network=1124663372;
        public static final int h5_fail=1124663373;
        public static final int have_bind=1124663374;
        public static final int have_get_package=1124663375;
        public static final int have_not_copyright=1124663376;
        public static final int id_code_lable_name=1124663377;
        public static final int install=1124663378;
        public static final int lack_balance=1124663379;
        public static final int linking_title_name=1124663380;
        public static final int load_more=1124663381;
        public static final int loading=1124663382;
        public static final int local=1124663383;
        public static final int login_error=1124663384;
        public static final int login_invalid=1124663385;
        public static final int logout_fail=1124663386;
        public static final int main_tab_dr=1124663387;
        public static final int main_tab_hp=1124663388;
        public static final int main_tab_mine=1124663389;
        public static final int main_tab_service=1124663390;
        public static final int main_tab_sns=1124663391;
        public static final int map_car_position_default=1124663392;
        public static final int map_car_position_hint=1124663393;
        public static final int map_man_position_default=1124663394;
        public static final int map_man_position_hint=1124663395;
        public static final int media_list_select_all=1124663396;
        public static final int media_list_unselect_all=1124663397;
        public static final int media_title_name=1124663398;
        public static final int media_title_select=1124663399;
        public static final int mobile_network=1124663400;
        public static final int msg_error_1016=1124663401;
        public static final int msg_error_1017=1124663402;
        public static final int network_error=1124663403;
        public static final int network_not_used=1124663404;
        public static final int network_request_fail=1124663405;
        public static final int nick_name_exist=1124663406;
        public static final int nick_name_have_sensitive_word=1124663407;
        public static final int no_case_insensitive=1124663408;
        public static final int no_more=1124663409;
        public static final int no_music=1124663410;
        public static final int no_music2=1124663411;
        public static final int no_network=1124663412;
        public static final int not_login=1124663413;
        public static final int not_support=1124663414;
        public static final int notification_download_failed=1124663415;
        public static final int notification_download_start=1124663416;
        public static final int notification_download_title=1124663417;
        public static final int notification_downloading_percent=1124663418;
        public static final int para_error=1124663419;
        public static final int pcm_error=1124663420;
        public static final int permission_btn_cancel=1124663421;
        public static final int permission_btn_settings=1124663422;
        public static final int play=1124663423;
        public static final int play_command_failure_notify=1124663424;
        public static final int play_command_success_notify=1124663425;
        public static final int play_complete=1124663426;
        public static final int play_fail=1124663427;
        public static final int player_url_empty=1124663428;
        public static final int plugin_about=1124663429;
        public static final int plugin_adas=1124663430;
        public static final int plugin_alarm=1124663431;
        public static final int plugin_alarm_dcdz_4g=1124663432;
        public static final int plugin_connect_device=1124663433;
        public static final int plugin_connected=1124663434;
        public static final int plugin_connecting=1124663435;
        public static final int plugin_device_manager=1124663436;
        public static final int plugin_disconnect_device=1124663437;
        public static final int plugin_disconnect_prompt=1124663438;
        public static final int plugin_disconnected=1124663439;
        public static final int plugin_ecar=1124663440;
        public static final int plugin_flow_recharge=1124663441;
        public static final int plugin_live=1124663442;
        public static final int plugin_location=1124663443;
        public static final int plugin_monitor=1124663444;
        public static final int plugin_remote_settings=1124663445;
        public static final int plugin_upgrade_info=1124663446;
        public static final int plugin_video_pic=1124663447;
        public static final int prompt=1124663448;
        public static final int prompt_bind_success=1124663449;
        public static final int prompt_get_gift=1124663450;
        public static final int prompt_no_preview_in_idle=1124663451;
        public static final int prompt_no_record_in_idle=1124663452;
        public static final int prompt_session_lost=1124663453;
        public static final int prompt_unbind=1124663454;
        public static final int publish_not_allow=1124663455;
        public static final int purchase_history=1124663456;
        public static final int qq_connect_fail=1124663457;
        public static final int qq_disconnect=1124663458;
        public static final int qq_music=1124663459;
        public static final int qq_music_not_login=1124663460;
        public static final int qq_right=1124663461;
        public static final int qr_code_fail=1124663462;
        public static final int qr_scan_guide=1124663463;
        public static final int quit=1124663464;
        public static final int radio=1124663465;
        public static final int re_login_user=1124663466;
        public static final int recharge=1124663467;
        public static final int recharge_for_overtime=1124663468;
        public static final int regeo_location_nearby_hint=1124663469;
        public static final int register_fail2=1124663470;
        public static final int remote_fail=1124663471;
        public static final int repeat_code=1124663472;
        public static final int reported=1124663473;
        public static final int reported_error=1124663474;
        public static final int reported_not_allow=1124663475;
        public static final int request_error=1124663476;
        public static final int request_too_fast_prompt=1124663477;
        public static final int route_searching=1124663478;
        public static final int select_music=1124663479;
        public static final int set_fail=1124663480;
        public static final int set_success=1124663481;
        public static final int setting=1124663482;
        public static final int setting_HDR=1124663483;
        public static final int setting_WDR=1124663484;
        public static final int setting_abnormal_equipment=1124663485;
        public static final int setting_auto_record=1124663486;
        public static final int setting_av_out=1124663487;
        public static final int setting_car_warning=1124663488;
        public static final int setting_change_menu=1124663489;
        public static final int setting_change_message=1124663490;
        public static final int setting_collision_alarm=1124663491;
        public static final int setting_contrast=1124663492;
        public static final int setting_detect_battery=1124663493;
        public static final int setting_detect_battery_dcdz_4g=1124663494;
        public static final int setting_device_malfunction_remind=1124663495;
        public static final int setting_device_onoff=1124663496;
        public static final int setting_dialog_title_note=1124663497;
        public static final int setting_disconnet_text=1124663498;
        public static final int setting_driving=1124663499;
        public static final int setting_driving_behavior=1124663500;
        public static final int setting_emptydata_message=1124663501;
        public static final int setting_exposure=1124663502;
        public static final int setting_factory_reset=1124663503;
        public static final int setting_factory_reset_message=1124663504;
        public static final int setting_fail=1124663505;
        public static final int setting_fcws=1124663506;
        public static final int setting_flash=1124663507;
        public static final int setting_flicker=1124663508;
        public static final int setting_format=1124663509;
        public static final int setting_format_message=1124663510;
        public static final int setting_format_message_mstar=1124663511;
        public static final int setting_format_message_novatek=1124663512;
        public static final int setting_format_mstar=1124663513;
        public static final int setting_format_novatek=1124663514;
        public static final int setting_format_novatek_dcdz_4g=1124663515;
        public static final int setting_format_tf=1124663516;
        public static final int setting_formattf_message=1124663517;
        public static final int setting_gps=1124663518;
        public static final int setting_gsensor=1124663519;
        public static final int setting_gsensor_gk=1124663520;
        public static final int setting_gsensor_mstar=1124663521;
        public static final int setting_gsensor_novatek=1124663522;
        public static final int setting_gsensor_novatek_dcdz_4g=1124663523;
        public static final int setting_guard_duration=1124663524;
        public static final int setting_guard_fps=1124663525;
        public static final int setting_header_get_settings=1124663526;
        public static final int setting_header_recharge=1124663527;
        public static final int setting_header_wakeup=1124663528;
        public static final int setting_hotspot=1124663529;
        public static final int setting_input_new_pwd=1124663530;
        public static final int setting_input_new_pwd_again=1124663531;
        public static final int setting_input_new_pwd_not_enough=1124663532;
        public static final int setting_input_wifi_pwd=1124663533;
        public static final int setting_input_wifi_ssid=1124663534;
        public static final int setting_ldws=1124663535;
        public static final int setting_mobile_network=1124663536;
        public static final int setting_motion_detect=1124663537;
        public static final int setting_no_network=1124663538;
        public static final int setting_notify_title_name=1124663539;
        public static final int setting_observe=1124663540;
        public static final int setting_off_voltage=1124663541;
        public static final int setting_park_gsensor_novatek=1124663542;
        public static final int setting_park_vibration_sensor=1124663543;
        public static final int setting_parking_gk=1124663544;
        public static final int setting_parking_mode=1124663545;
        public static final int setting_parking_mode_monitor=1124663546;
        public static final int setting_parking_mode_temperature=1124663547;
        public static final int setting_parking_mode_time=1124663548;
        public static final int setting_parking_sensor=1124663549;
        public static final int setting_photo=1124663550;
        public static final int setting_photo_mstar=1124663551;
        public static final int setting_photo_novatek=1124663552;
        public static final int setting_photo_resolution=1124663553;
        public static final int setting_photo_rock=1124663554;
        public static final int setting_power_saving=1124663555;
        public static final int setting_reconnect_reset_error=1124663556;
        public static final int setting_reconnect_reset_ok=1124663557;
        public static final int setting_record_loop=1124663558;
        public static final int setting_record_loop_gk=1124663559;
        public static final int setting_record_loop_mstar=1124663560;
        public static final int setting_record_loop_novatek=1124663561;
        public static final int setting_record_loop_novatek_dcdz_4g=1124663562;
        public static final int setting_record_mode=1124663563;
        public static final int setting_record_restart_failed=1124663564;
        public static final int setting_record_sound=1124663565;
        public static final int setting_reset_message=1124663566;
        public static final int setting_reset_message_novatek=1124663567;
        public static final int setting_reset_reconnect_notice=1124663568;
        public static final int setting_screen=1124663569;
        public static final int setting_sdcard_event=1124663570;
        public static final int setting_sdcard_photo=1124663571;
        public static final int setting_sdcard_total=1124663572;
        public static final int setting_sound_indicator=1124663573;
        public static final int setting_sound_indicator_dcdz_4g=1124663574;
        public static final int setting_sound_indicator_gk=1124663575;
        public static final int setting_sound_indicator_no_bc_dc=1124663576;
        public static final int setting_success=1124663577;
        public static final int setting_switch_device=1124663578;
        public static final int setting_switch_machine=1124663579;
        public static final int setting_sync_time=1124663580;
        public static final int setting_sync_time_des=1124663581;
        public static final int setting_time_lapse=1124663582;
        public static final int setting_time_watermark=1124663583;
        public static final int setting_title_name=1124663584;
        public static final int setting_tv=1124663585;
        public static final int setting_upgrade=1124663586;
        public static final int setting_upgrade_check=1124663587;
        public static final int setting_upsidedown=1124663588;
        public static final int setting_upsidedown_gk=1124663589;
        public static final int setting_version=1124663590;
        public static final int setting_version_dcdz_4g=1124663591;
        public static final int setting_version_gk=1124663592;
        public static final int setting_version_novatek=1124663593;
        public static final int setting_vibration_sensor=1124663594;
        public static final int setting_video=1124663595;
        public static final int setting_video_amba=1124663596;
        public static final int setting_video_quality=1124663597;
        public static final int setting_video_res=1124663598;
        public static final int setting_video_resolution=1124663599;
        public static final int setting_video_time=1124663600;
        public static final int setting_volume=1124663601;
        public static final int setting_wdr=1124663602;
        public static final int setting_wdr_dcdz_4g=1124663603;
        public static final int setting_white_balance=1124663604;
        public static final int setting_wifi=1124663605;
        public static final int setting_wifi_phrase=1124663606;
        public static final int setting_wifi_phrase_message=1124663607;
        public static final int setting_wifi_psw_label=1124663608;
        public static final int setting_wifi_pwd_empty_note=1124663609;
        public static final int setting_wifi_pwd_not_match_note=1124663610;
        public static final int setting_wifi_pwd_novatek=1124663611;
        public static final int setting_wifi_pwd_novatek_dcdz_4g=1124663612;
        public static final int setting_wifi_pwd_rock=1124663613;
        public static final int setting_wifi_reconnect_notice=1124663614;
        public static final int setting_wifi_ssid_empty_note=1124663615;
        public static final int setting_wifi_ssid_hit=1124663616;
        public static final int setting_wifi_ssid_label=1124663617;
        public static final int setting_wifi_ssid_novatek=1124663618;
        public static final int setting_wifi_ssid_rock=1124663619;
        public static final int share_not_allow_comment=1124663620;
        public static final int share_not_allow_delete=1124663621;
        public static final int share_not_exist=1124663622;
        public static final int small_problem=1124663623;
        public static final int sms_error=1124663624;
        public static final int song_not_exist=1124663625;
        public static final int start_preview_to_take_picture=1124663626;
        public static final int stop_recording_to_take_picture=1124663627;
        public static final int string_get_gift=1124663628;
        public static final int string_get_gift_result=1124663629;
        public static final int switch_camera_fail=1124663630;
        public static final int switch_camera_success=1124663631;
        public static final int system_error=1124663632;
        public static final int take_picture_fail=1124663633;
        public static final int take_picture_success=1124663634;
        public static final int text_car_crash=1124663635;
        public static final int text_car_warning=1124663636;
        public static final int toast_connect_device_ap=1124663637;
        public static final int toast_device_name=1124663638;
        public static final int toast_get_device_list_fail=1124663639;
        public static final int toast_input_imei=1124663640;
        public static final int toast_input_imei_lt_15=1124663641;
        public static final int toast_network_unavailable=1124663642;
        public static final int toast_rename_success=1124663643;
        public static final int toast_unbind_failure=1124663644;
        public static final int toast_unbind_success=1124663645;
        public static final int token_error=1124663646;
        public static final int token_invalid=1124663647;
        public static final int top=1124663648;
        public static final int trimmer_vip_link=1124663649;
        public static final int unbind=1124663650;
        public static final int upgrade_apk_ready=1124663651;
        public static final int upgrade_apk_url_tag=1124663652;
        public static final int upgrade_btn_later=1124663653;
        public static final int upgrade_btn_now=1124663654;
        public static final int upgrade_check_failed=1124663655;
        public static final int upgrade_current_is_latest=1124663656;
        public static final int upgrade_dialog_cancel=1124663657;
        public static final int upgrade_dialog_download=1124663658;
        public static final int upgrade_dialog_recorder_title=1124663659;
        public static final int upgrade_dialog_title=1124663660;
        public static final int upgrade_force=1124663661;
        public static final int upgrade_info_tag=1124663662;
        public static final int upgrade_notify_begin=1124663663;
        public static final int upgrade_notify_fail=1124663664;
        public static final int upgrade_notify_percent=1124663665;
        public static final int upgrade_notify_tip=1124663666;
        public static final int upgrade_recorder_complite=1124663667;
        public static final int upgrade_recorder_fail=1124663668;
        public static final int upgrade_recorder_failinfo=1124663669;
        public static final int upgrade_recorder_no=1124663670;
        public static final int upgrade_recorder_no_connect=1124663671;
        public static final int upgrade_recorder_progress_hint=1124663672;
        public static final int upgrade_recorder_stop=1124663673;
        public static final int upgrade_recorder_title=1124663674;
        public static final int upgrade_title=1124663675;
        public static final int user_have_exist=1124663676;
        public static final int user_not_exist=1124663677;
        public static final int username_or_password_error=1124663678;
        public static final int version_code_name=1124663679;
        public static final int version_info_name=1124663680;
        public static final int version_newest=1124663681;
        public static final int version_update_text=1124663682;
        public static final int wait_downloading=1124663683;
        public static final int wait_upgrade_checking=1124663684;
        public static final int wake_up_failed_prompt_msg=1124663685;
        public static final int wakeup_fail=1124663686;
        public static final int wakeup_fail_retry=1124663687;
        public static final int wakeup_failed_prompt_hint=1124663688;
        public static final int wakeup_start_prompt_hint=1124663689;
        public static final int wakeup_success_prompt_hint=1124663690;
        public static final int walk_car_location=1124663691;
        public static final int walk_car_realtime_location=1124663692;
        public static final int walk_error_button_hint=1124663693;
        public static final int walk_error_msg_hint=1124663694;
        public static final int walk_error_title_hint=1124663695;
        public static final int walk_from_point_null=1124663696;
        public static final int walk_gps_dialog_confirm=1124663697;
        public static final int walk_network_not_available=1124663698;
        public static final int walk_payment_prompt_hint=1124663699;
        public static final int walk_to_car_point_null=1124663700;
        public static final int walk_to_me_point_null=1124663701;
        public static final int wifi_click_to_pick=1124663702;
        public static final int wifi_input_psw=1124663703;
        public static final int wifi_input_pwd_not_enough=1124663704;
    }

    public static final class style {
        public static final int AppTheme=1124794368;
        public static final int BaseDialog=1124794369;
        public static final int CarSeekBar=1124794370;
        public static final int CustomDialog=1124794371;
        public static final int CustomLoadingDialog=1124794372;
        public static final int CustomProgressStyle=1124794373;
        public static final int DialogLoadingTheme=1124794374;
        public static final int DialogTheme=1124794375;
        public static final int DownloadProgressBar=1124794376;
        public static final int DrTheme=1124794377;
        public static final int MediaListItemCheckBox=1124794378;
        public static final int MyDialogStyle=1124794379;
        public static final int QQMusicAppTheme=1124794380;
        public static final int Style_Dialog_Button=1124794381;
        public static final int SwitchCompat=1124794382;
        public static final int Theme_Light_FullScreenDialogAct=1124794383;
        public static final int TitleBackImage=1124794384;
        public static final int TitleBackground=1124794385;
        public static final int TitleImageButton=1124794386;
        public static final int TitleText=1124794387;
        public static final int TitleTextButton=1124794388;
        public static final int TranslucentTheme=1124794389;
        public static final int Widget_GifView=1124794390;
        public static final int Widget_SeekBar_MapPlayer=1124794391;
        public static final int Widget_SeekBar_Settings=1124794392;
        public static final int Widget_SeekBar_Settings_TimaFramePlayer=1124794393;
        public static final int Widget_SeekBar_Settings_TimaPlayer=1124794394;
        public static final int Widget_SeekBar_Settings_TimaPlayerNew=1124794395;
        public static final int liteTheme=1124794396;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=1124728832;
        public static final int activity_vertical_margin=1124728833;
        public static final int content_text_size=1124728834;
        public static final int icon_4s_margin_bottom=1124728835;
        public static final int media_divider_height=1124728836;
        public static final int media_list_sub_tab_height=1124728837;
        public static final int media_list_sub_tap_text_size=1124728838;
        public static final int media_list_tap_text_size=1124728839;
        public static final int media_list_top_tab_height=1124728840;
        public static final int media_title_bar_height=1124728841;
        public static final int setting_divider_height=1124728842;
        public static final int setting_item_content_size=1124728843;
        public static final int setting_item_height=1124728844;
        public static final int setting_item_label_size=1124728845;
        public static final int setting_item_lable_size=1124728846;
        public static final int setting_item_margin_left=1124728847;
        public static final int setting_item_margin_right=1124728848;
        public static final int settings_dialog_content_margin=1124728849;
        public static final int settings_dialog_item_padding=1124728850;
        public static final int settings_dialog_item_textsize=1124728851;
        public static final int settings_dialog_radiobt_padding=1124728852;
        public static final int settings_function_devide=1124728853;
        public static final int settings_item_right_text_padding=1124728854;
        public static final int settings_item_text_size=1124728855;
        public static final int settings_title_text_size=1124728856;
        public static final int size_14=1124728857;
        public static final int size_15=1124728858;
        public static final int size_18=1124728859;
        public static final int title_bar_height=1124728860;
        public static final int title_bar_icon_padding=1124728861;
        public static final int title_bar_padding=1124728862;
        public static final int title_text=1124728863;
    }

    public static final class xml {
        public static final int keyboard_confirm=1124532224;
        public static final int keyboard_paste=1124532225;
        public static final int share_path=1124532226;
    }
}
