/*
 * Declares integer resource identifier constants grouped by kind: view and tag ids, dimensions,
 * and attribute arrays with their index constants. No method runs; other code only reads these
 * values. Each styleable array pairs with the int constants named after it, where each constant is
 * a zero-based position in that array, so an array and its indices must change together.
 */
package android.support.v7.e;

public final class a {

    public static final class id {

        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int async = 2131296292;
        public static final int blocking = 2131296297;
        public static final int chronometer = 2131296310;
        public static final int forever = 2131296349;
        public static final int icon = 2131296358;
        public static final int icon_group = 2131296359;
        public static final int info = 2131296362;
        public static final int italic = 2131296364;
        public static final int line1 = 2131296375;
        public static final int line3 = 2131296376;
        public static final int normal = 2131296389;
        public static final int notification_background = 2131296390;
        public static final int notification_main_column = 2131296391;
        public static final int notification_main_column_container = 2131296392;
        public static final int right_icon = 2131296404;
        public static final int right_side = 2131296405;
        public static final int text = 2131296446;
        public static final int text2 = 2131296447;
        public static final int time = 2131296457;
        public static final int title = 2131296458;

        /**
         * A view tag key for a view's elevation from before a drag raised it, cleared when the view
         * is reset.
         */
        public static final int item_touch_helper_previous_elevation = 2131296365;
    }

    /**
     * Each constant identifies a dimension resource rather than a size; the pixel value is read
     * from resources at runtime.
     */
    public static final class dimen {

        public static final int fastscroll_default_thickness = 2131165306;
        public static final int fastscroll_margin = 2131165307;
        public static final int fastscroll_minimum_range = 2131165308;


        /**
         * The per-frame drag scroll cap and the two swipe velocity thresholds live in the
         * resources these ids point to, not in the ids themselves.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165316;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165317;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165318;
        public static final int compat_button_inset_horizontal_material = 2131165261;
        public static final int compat_button_inset_vertical_material = 2131165262;
        public static final int compat_button_padding_horizontal_material = 2131165263;
        public static final int compat_button_padding_vertical_material = 2131165264;


        public static final int compat_control_corner_material = 2131165265;


        public static final int notification_action_icon_size = 2131165319;

        public static final int notification_action_text_size = 2131165320;
        public static final int notification_big_circle_margin = 2131165321;
        public static final int notification_content_margin_start = 2131165322;
        public static final int notification_large_icon_height = 2131165323;
        public static final int notification_large_icon_width = 2131165324;
        public static final int notification_main_column_padding_top = 2131165325;
        public static final int notification_media_narrow_margin = 2131165326;
        public static final int notification_right_icon_size = 2131165327;
        public static final int notification_right_side_padding_top = 2131165328;
        public static final int notification_small_icon_background_padding = 2131165329;
        public static final int notification_small_icon_size_as_large = 2131165330;
        public static final int notification_subtext_size = 2131165331;
        public static final int notification_top_pad = 2131165332;
        public static final int notification_top_pad_large_text = 2131165333;
    }

    /**
     * Each array lists attribute identifiers in the order that the values read for it are indexed;
     * the constants beside an array give the position of one attribute in it.
     */
    public static final class styleable {

        /**
         * Six entries, indexed 0 to 5 by the FontFamily_ constants that follow.
         */
        public static final int[] FontFamily = {
                2130968734,
                2130968735,
                2130968736,
                2130968737,
                2130968738,
                2130968739
        };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    /**
     * These FontFamilyFont_ indices refer to the FontFamilyFont array declared just after them,
     * not to FontFamily. The order of declaration does not matter because none of these constants
     * reads another.
     */
    public static final int FontFamilyFont_font = 0;
    public static final int FontFamilyFont_fontStyle = 1;
    public static final int FontFamilyFont_fontWeight = 2;
    /**
     * Three entries, matching indices 0 to 2 above.
     */
    public static final int[] FontFamilyFont = {
                2130968732, 2130968740, 2130968741
        };
        /**
         * Eleven entries, with one RecyclerView_ constant for each position from 0 to 10;
         * reordering this array without updating those constants would make every lookup read the
         * wrong attribute.
         */
        public static final int[] RecyclerView = {
                16842948, 16842993, 2130968727, 2130968728,
                2130968729, 2130968730,
                2130968731, 2130968769, 2130968828,
                2130968843, 2130968849
        };
        /**
         * Orientation sits at 0 and descendant focusability at 1, the reverse of the order they
         * are declared in here.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        /**
         * layoutManager is at 7, right after the four fast-scroll drawables at 3 to 6;
         * reverseLayout, spanCount and stackFromEnd fill positions 8 to 10.
         */
        public static final int RecyclerView_layoutManager = 7;
    public static final int RecyclerView_reverseLayout = 8;
    public static final int RecyclerView_spanCount = 9;
    public static final int RecyclerView_stackFromEnd = 10;
    }

}
