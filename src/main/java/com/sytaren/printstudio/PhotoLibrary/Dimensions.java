/*
 * Immutable integer width and height pair. Scaling truncates toward zero, e.g. 101x75 scaled by
 * 0.5 gives 50x37. A square counts as neither horizontal nor vertical for isHorizontal, which
 * returns false.
 */
package com.sytaren.printstudio.PhotoLibrary;

public class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimensions scale(float scaleHorizontal, float scaleVertical) {
        return new Dimensions((int) (width * scaleHorizontal), (int) (height * scaleVertical));
    }

    public boolean isHorizontal() {
        return width > height;
    }

    public boolean isSquare() {
        return width == height;
    }

    @Override
    public String toString() {
        return "" + width + "x" + height;
    }
}
