/*
 * Holds one palette slot: separate red, green and blue components, the packed color int, and a
 * flag saying whether the slot holds a color at all. The constructors and setColor(int) fill in
 * the components and the packed value together. setColor(boolean) changes only the flag.
 */
package cs.com.testbluetooth.Pattern.model;

import android.graphics.Color;

public class DivColor {
    private int r;
    private int b;
    private int g;
    private int color = 0;
    private boolean isColor;//是否有颜色

    /**
     * Parameters come in r, b, g order, not r, g, b. The packed color is built opaque (alpha 255)
     * from them.
     */
    public DivColor(boolean isColor, int r, int b, int g) {
        this.isColor = isColor;
        this.r = r;
        this.b = b;
        this.g = g;
        this.color = Color.argb(255,r,g,b);
    }

    /**
     * The given int is stored unchanged, including its alpha. The three channels are extracted
     * from it.
     */
    public DivColor(boolean isColor, int color) {
        this.isColor = isColor;
        this.r = Color.red(color);
        this.b = Color.blue(color);
        this.g = Color.green(color);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.r = Color.red(color);
        this.b = Color.blue(color);
        this.g = Color.green(color);
        this.color = color;
    }

    public boolean isColor() {
        return isColor;
    }

    /**
     * Same name as setColor(int), but this overload only sets the isColor flag and leaves the
     * color values alone.
     */
    public void setColor(boolean color) {
        isColor = color;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.color = Color.argb(255,r,g,b);
        this.r = r;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.color = Color.argb(255,r,g,b);
        this.b = b;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.color = Color.argb(255,r,g,b);
        this.g = g;
    }
}
