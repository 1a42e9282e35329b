/*
 * Declares integer resource identifiers for a card view's styles, dimensions and colors, plus one
 * attribute array with index constants; no method runs here, and other code only reads these
 * values.
 */
package android.support.v7.b;

public final class a {

    public static final class style {

        public static final int CardView = 2131689646;

        public static final int Base_CardView = 2131689487;
        public static final int CardView_Dark = 2131689647;
        public static final int CardView_Light = 2131689648;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165258;


        public static final int cardview_default_elevation = 2131165259;


        public static final int cardview_default_radius = 2131165260;
    }

    public static final class color {

        public static final int cardview_dark_background = 2131099688;
        public static final int cardview_light_background = 2131099689;
        public static final int cardview_shadow_end_color = 2131099690;
        public static final int cardview_shadow_start_color = 2131099691;
    }

    public static final class styleable {

        /**
         * Each CardView_ constant below is a zero-based position in this 13-entry array, so the
         * array's order and length must change together with those constants.
         */
        public static final int[] CardView = {
                16843071, 16843072, 2130968654, 2130968655,
                2130968656, 2130968657, 2130968658,
                2130968659, 2130968687, 2130968688,
                2130968689, 2130968690, 2130968691
        };
        public static final int CardView_android_minHeight = 1;
        /**
         * The two minimum-size entries come first, minWidth at 0 and minHeight at 1, which is the
         * reverse of the order they are declared in here.
         */
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * The content padding positions run from 8 to 12, the last index of the array; adding an
         * entry to the array means adding a matching index here.
         */
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
    }

}
