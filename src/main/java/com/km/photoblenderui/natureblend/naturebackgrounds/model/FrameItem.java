package com.km.photoblenderui.natureblend.naturebackgrounds.model;

/**
 * Size of one downloaded frame, as its category's frame-info file gives it.
 */
public class FrameItem {

    private final int width;
    private final int height;

    public FrameItem(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
