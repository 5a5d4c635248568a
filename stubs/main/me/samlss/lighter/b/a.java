// Stand-in for the guide overlay library's highlight parameters and their builder
// (shrunken names me.samlss.lighter.b.a and b.a.a_2).
package me.samlss.lighter.b;

/** One highlighted view of a step and its tip layout. */
public class a {
    /** Tip directions: above or below the highlight. */
    public static final int ABOVE = 2, BELOW = 3;

    public int viewId, tipLayoutId, direction = BELOW;
    public me.samlss.lighter.c.b shape = new me.samlss.lighter.c.b(0, 0, 0);
    /** The highlight grows by these on each side. */
    public float xOffset, yOffset;
    public b offset = new b(0, 0, 0, 0);

    public static class a_2 {
        private final a p = new a();

        public a_2 a(int viewId) {
            p.viewId = viewId;
            return this;
        }

        public a_2 b(int tipLayoutId) {
            p.tipLayoutId = tipLayoutId;
            return this;
        }

        public a_2 a(me.samlss.lighter.c.b shape) {
            p.shape = shape;
            return this;
        }

        public a_2 a(float xOffset) {
            p.xOffset = xOffset;
            return this;
        }

        public a_2 b(float yOffset) {
            p.yOffset = yOffset;
            return this;
        }

        public a_2 c(int direction) {
            p.direction = direction;
            return this;
        }

        public a_2 a(b offset) {
            p.offset = offset;
            return this;
        }

        public a a() {
            return p;
        }
    }
}
