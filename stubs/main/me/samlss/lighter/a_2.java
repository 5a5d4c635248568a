// Stand-in for the guide overlay library's entry class (shrunken name me.samlss.lighter.a_2): a full-screen
// overlay on the activity's decor view that dims all but the highlighted views, shows their tip layouts and
// goes step by step on tap.
package me.samlss.lighter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.samlss.lighter.a.b;

public class a_2 {

    private final Activity activity;
    private final List<me.samlss.lighter.b.a[]> steps = new ArrayList<>();
    private boolean tapAnywhere = true;
    private b clickListener;
    private me.samlss.lighter.a.a listener;
    private int backgroundColor = 0xB3000000;
    private int step = -1;
    private Overlay overlay;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** Whether a tap off the highlighted views also goes to the next step. */
    public a_2 a(boolean tapAnywhere) {
        this.tapAnywhere = tapAnywhere;
        return this;
    }

    public a_2 a(b clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public a_2 a(me.samlss.lighter.a.a listener) {
        this.listener = listener;
        return this;
    }

    public a_2 a(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** Adds one step highlighting the given views together. */
    public a_2 a(me.samlss.lighter.b.a[] highlights) {
        steps.add(highlights);
        return this;
    }

    /** Whether steps remain after the one shown. */
    public boolean a() {
        return step < steps.size() - 1;
    }

    /** Shows the first step. */
    public void b() {
        if (overlay != null || steps.isEmpty()) {
            return;
        }
        overlay = new Overlay();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        next();
    }

    private void next() {
        step++;
        if (step >= steps.size()) {
            dismiss();
            return;
        }
        overlay.show(steps.get(step));
        if (listener != null) {
            listener.a(step);
        }
    }

    private void dismiss() {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (listener != null) {
            listener.a();
        }
    }

    private class Overlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final List<View> tips = new ArrayList<>();
        private me.samlss.lighter.b.a[] highlights;

        Overlay() {
            super(activity);
            setWillNotDraw(false);
            paint.setColor(backgroundColor);
            TextView skip = new TextView(activity);
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setPadding(40, 40, 40, 40);
            skip.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.a();
                }
                dismiss();
            });
            addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        void show(me.samlss.lighter.b.a[] highlights) {
            this.highlights = highlights;
            for (View tip : tips) {
                removeView(tip);
            }
            tips.clear();
            for (me.samlss.lighter.b.a h : highlights) {
                View tip = LayoutInflater.from(activity).inflate(h.tipLayoutId, this, false);
                tips.add(tip);
                addView(tip, 0);
            }
            requestLayout();
            invalidate();
        }

        /** The highlight of h in this view's coordinates, or null when its view is not there. */
        RectF rectOf(me.samlss.lighter.b.a h) {
            View target = activity.findViewById(h.viewId);
            if (target == null) {
                return null;
            }
            int[] at = new int[2];
            int[] self = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(self);
            float left = at[0] - self[0], top = at[1] - self[1];
            return new RectF(left - h.xOffset, top - h.yOffset,
                    left + target.getWidth() + h.xOffset, top + target.getHeight() + h.yOffset);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
            super.onLayout(changed, l, t, r, bottom);
            for (int i = 0; i < tips.size(); i++) {
                me.samlss.lighter.b.a h = highlights[i];
                RectF rect = rectOf(h);
                View tip = tips.get(i);
                if (rect == null) {
                    tip.setVisibility(GONE);
                    continue;
                }
                float x = rect.left + h.offset.left - h.offset.right;
                tip.setTranslationX(Math.max(0, Math.min(x, getWidth() - tip.getWidth())));
                tip.setTranslationY(h.direction == me.samlss.lighter.b.a.ABOVE
                        ? rect.top - tip.getHeight() - h.offset.bottom : rect.bottom + h.offset.top);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (me.samlss.lighter.b.a h : highlights) {
                RectF rect = rectOf(h);
                if (rect != null) {
                    path.addRoundRect(rect, h.shape.xRadius, h.shape.yRadius, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            View hit = null;
            for (me.samlss.lighter.b.a h : highlights) {
                RectF rect = rectOf(h);
                if (rect != null && rect.contains(event.getX(), event.getY())) {
                    hit = activity.findViewById(h.viewId);
                }
            }
            if (clickListener != null) {
                clickListener.a(hit != null ? hit : this, hit != null);
            }
            if (hit != null || tapAnywhere) {
                next();
            }
            return true;
        }
    }
}
