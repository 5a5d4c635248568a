// Stand-in for the guide overlay library's tip offset (shrunken name me.samlss.lighter.b.b).
package me.samlss.lighter.b;

/** Pixels the tip moves: right by left and left by right; down by top (tip below) or up by bottom (tip above). */
public class b {
    public final int left, right, top, bottom;

    public b(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
