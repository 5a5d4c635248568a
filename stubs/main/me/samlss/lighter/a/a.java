// Stand-in for the guide overlay library's step listener (shrunken name me.samlss.lighter.a.a).
package me.samlss.lighter.a;

public interface a {
    /** A step was shown. */
    void a(int position);

    /** The guide is gone (finished or skipped). */
    void a();
}
