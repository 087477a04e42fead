// Stand-in for the maker's drawing library (com.km.drawonphotolib): the brush values that the
// editors hand back to the next BrushPicker, the same values that a DrawingObject carries.
package com.km.drawonphotolib.settings;

import com.km.drawonphotolib.drawing.DrawingObject;

public class BrushSettings extends DrawingObject {

    public void setStrokeSize(int strokeSize) {
        setStrokeWidth(strokeSize);
    }
}
