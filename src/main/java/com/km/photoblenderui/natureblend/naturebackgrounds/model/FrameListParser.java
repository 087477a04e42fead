package com.km.photoblenderui.natureblend.naturebackgrounds.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses a category's frame-info file: one line per frame, "width,height,file name".
 */
public class FrameListParser {

    /**
     * @param text contents of the frame-info file (null gives an empty list)
     * @return the frames' sizes in the order of their file names sorted ignoring case, the order
     * in which FrameSelectionScreen sorts and indexes the frame paths
     */
    public static List<FrameItem> parse(String text) {
        Map<String, FrameItem> frames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (text != null) {
            for (String line : text.split("\n")) {
                String[] fields = line.trim().split(",", 3);
                if (fields.length == 3) {
                    frames.put(fields[2], new FrameItem(Integer.parseInt(fields[0]),
                            Integer.parseInt(fields[1])));
                }
            }
        }
        return new ArrayList<>(frames.values());
    }
}
