// Stand-in for the maker's text art library (com.km.textartlib), which can't be had: the extra keys
// that the free collage passes to TextArtLibActivity. The stand-in's plain screen reads none of
// them.
package com.km.textartlib;

public class TextArtConstants {
    public static final String IsAdTypeAdMob = "textart_is_ad_type_admob";
    public static final String CancelIcon = "textart_cancel_icon";
    public static final String AcceptIcon = "textart_accept_icon";
    public static final String FontTabIcon = "textart_font_tab_icon";
    public static final String StyleTabIcon = "textart_style_tab_icon";
    public static final String IsActivityTransparent = "textart_is_activity_transparent";
    public static final String IsTextAlphaEnable = "textart_is_text_alpha_enable";
    public static final String ColorThumb = "textart_color_thumb";
    public static final String ColorBar = "textart_color_bar";
}
