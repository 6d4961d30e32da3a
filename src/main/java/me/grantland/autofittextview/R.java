package me.grantland.autofittextview;

public final class R {
    public static final class attr {
        /**
         * set the minimum text size.
         */
        public static final int minTextSize = 0x7f01000a;
        /**
         * determines how close we have to be to the actual size before we stop searching
         */
        public static final int precision = 0x7f01000b;
        /**
         * set flag to size to fit
         */
        public static final int sizeToFit = 0x7f01000c;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a AutofitTextView.
         * Attributes:
         * <ul>
         *   <li>{@code minTextSize}</li>
         *   <li>{@code precision}</li>
         *   <li>{@code sizeToFit}</li>
         * </ul>
         * @see #AutofitTextView_minTextSize
         * @see #AutofitTextView_precision
         * @see #AutofitTextView_sizeToFit
         */
        public static final int[] AutofitTextView = {
            0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        /**
         * <p>This symbol is the offset where the {@link me.grantland.autofittextview.R.attr#minTextSize}
         * attribute's value can be found in the {@link #AutofitTextView} array.
         */
        public static final int AutofitTextView_minTextSize = 0;
        /**
         * <p>This symbol is the offset where the {@link me.grantland.autofittextview.R.attr#precision}
         * attribute's value can be found in the {@link #AutofitTextView} array.
         */
        public static final int AutofitTextView_precision = 1;
        /**
         * <p>This symbol is the offset where the {@link me.grantland.autofittextview.R.attr#sizeToFit}
         * attribute's value can be found in the {@link #AutofitTextView} array.
         */
        public static final int AutofitTextView_sizeToFit = 2;
    }
}
