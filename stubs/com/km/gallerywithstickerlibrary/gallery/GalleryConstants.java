// Stand-in for the maker's gallery and sticker library (com.km.gallerywithstickerlibrary), which
// can't be had: the extra keys that the gallery picker reads.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryConstants {
    /** The picker's title (String). */
    public static final String EXTRA_TITLE = "gallery_title";
    /** A drawable resource for the done button (int); the stand-in keeps its plain button. */
    public static final String EXTRA_NEXT_BUTTON = "gallery_next_button";
    /** Whether several photos may be ticked (boolean, default true). */
    public static final String EXTRA_MULTI_SELECTION = "gallery_multi_selection";
    /** The fewest photos that Done accepts (int, default 1). */
    public static final String EXTRA_MIN_COUNT = "gallery_min_count";
    /** The most photos that Done accepts (int, default no limit). */
    public static final String EXTRA_MAX_COUNT = "gallery_max_count";
}
