package com.selnorio.common.data;

/** A pair of whole numbers, such as the first and the end page of a range. */
public class PointData {

    private int x;

    private int y;

    public PointData(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
