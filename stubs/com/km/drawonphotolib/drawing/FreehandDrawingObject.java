// Stand-in for the maker's drawing library (com.km.drawonphotolib): the freehand brush, the one
// kind of DrawingObject that the editors use.
package com.km.drawonphotolib.drawing;

public class FreehandDrawingObject extends DrawingObject {
}
