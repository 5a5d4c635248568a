// Stand-in for the guide overlay library's rounded-rect highlight shape (shrunken name me.samlss.lighter.c.b).
package me.samlss.lighter.c;

public class b {
    public final float xRadius, yRadius, blur;

    public b(float xRadius, float yRadius, float blur) {
        this.xRadius = xRadius;
        this.yRadius = yRadius;
        this.blur = blur;
    }
}
