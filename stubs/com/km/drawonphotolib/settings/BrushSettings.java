// Stand-in for the maker's drawing library (com.km.drawonphotolib): the brush values that the
// editors hand back to the next BrushPicker.
package com.km.drawonphotolib.settings;

public class BrushSettings {

    private int color;
    private int alpha = 255;
    private int strokeSize = 15;
    private int blurRadius;
    private int brushStyle;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public int getBrushStyle() {
        return brushStyle;
    }

    public void setBrushStyle(int brushStyle) {
        this.brushStyle = brushStyle;
    }
}
