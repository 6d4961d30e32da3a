package com.mivanex.android.widget.StaggeredGridViewDemo;

public final class R {
    public static final class attr {
        /**
         * Whether the selector is drawn on top of the item.
         * true = draw the selector on top of the item
         * false = draw the selector below the item
         */
        public static final int drawSelectorOnTop = 0x7f01003d;
        /**
         * Set the number of columns
         */
        public static final int numColumns = 0x7f01003e;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a StaggeredGridView.
         * Attributes:
         * <ul>
         *   <li>{@code drawSelectorOnTop}</li>
         *   <li>{@code numColumns}</li>
         * </ul>
         * @see #StaggeredGridView_drawSelectorOnTop
         * @see #StaggeredGridView_numColumns
         */
        public static final int[] StaggeredGridView = {
            0x7f01003d, 0x7f01003e
        };
        /**
         * <p>This symbol is the offset where the {@link com.mivanex.android.widget.StaggeredGridViewDemo.R.attr#drawSelectorOnTop}
         * attribute's value can be found in the {@link #StaggeredGridView} array.
         */
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        /**
         * <p>This symbol is the offset where the {@link com.mivanex.android.widget.StaggeredGridViewDemo.R.attr#numColumns}
         * attribute's value can be found in the {@link #StaggeredGridView} array.
         */
        public static final int StaggeredGridView_numColumns = 1;
    }
}
