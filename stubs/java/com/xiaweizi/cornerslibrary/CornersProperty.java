/*
 * Stand-in for com.xiaweizi.cornerslibrary.CornersProperty of xiaweizi's CornersLibrary (not
 * served by any Maven registry): which corners RoundCornersTransformation rounds, and by how much.
 */
package com.xiaweizi.cornerslibrary;

public class CornersProperty {

    /**
     * Which corners are rounded.
     */
    public enum CornerType {
        ALL,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT,
        RIGHT,
        BOTTOM,
        TOP
    }

    private int cornersRadius;
    private CornerType cornersType = CornerType.ALL;

    public int getCornersRadius() {
        return cornersRadius;
    }

    /**
     * @param cornersRadius the radius in px
     */
    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public CornerType getCornersType() {
        return cornersType;
    }

    public void setCornersType(CornerType cornersType) {
        this.cornersType = cornersType;
    }
}
