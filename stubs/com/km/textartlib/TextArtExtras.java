// Stand-in for the maker's text art library (com.km.textartlib), which can't be had: the extra keys
// that the blend editor passes to TextArtLibActivity. The stand-in's plain screen reads none of
// them.
package com.km.textartlib;

public class TextArtExtras {
    public static final String EXTRA_SHOW_PREVIEW = "textart_show_preview";
    public static final String EXTRA_BACK_BUTTON = "textart_back_button";
    public static final String EXTRA_DONE_BUTTON = "textart_done_button";
    public static final String EXTRA_TAB_SELECTOR = "textart_tab_selector";
    public static final String EXTRA_FULL_SCREEN = "textart_full_screen";
    public static final String EXTRA_IS_LANDSCAPE = "textart_is_landscape";
    public static final String EXTRA_TOP_BAR_COLOR = "textart_top_bar_color";
    public static final String EXTRA_TOP_BAR_DRAWABLE = "textart_top_bar_drawable";
    public static final String EXTRA_SEEKBAR_THUMB = "textart_seekbar_thumb";
    public static final String EXTRA_SEEKBAR_PROGRESS = "textart_seekbar_progress";
}
