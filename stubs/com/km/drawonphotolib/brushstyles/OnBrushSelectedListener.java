// Stand-in for the maker's drawing library (com.km.drawonphotolib): told of the brush that the
// BrushPicker made.
package com.km.drawonphotolib.brushstyles;

public interface OnBrushSelectedListener {
    void onBrushSelected(Object drawingObject);
}
