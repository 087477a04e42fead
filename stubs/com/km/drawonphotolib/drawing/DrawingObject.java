// Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had: the brush
// that the editors' canvas draws its freehand strokes with.
package com.km.drawonphotolib.drawing;

public class DrawingObject {

    private int color;
    private int alpha = 255;
    private float strokeWidth = 15.0f;
    private float blurRadius;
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

    /** The stroke width in whole pixels. */
    public int getStrokeSize() {
        return Math.round(strokeWidth);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public int getBrushStyle() {
        return brushStyle;
    }

    public void setBrushStyle(int brushStyle) {
        this.brushStyle = brushStyle;
    }
}
