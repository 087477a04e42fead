// Stand-in for the maker's drawing library (com.km.drawonphotolib): the brush styles; the plain
// round brush is the only one.
package com.km.drawonphotolib.brushstyles;

public class BrushStyles {
    public static final int DEFAULT_STYLE = 0;
}
