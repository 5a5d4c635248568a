package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the click body for the tracer. state must be {listener, view, joinPoint}, the order built
 * in onClick.
 */
public class OpenClickListenerAjcClosure1
    extends AroundClosure { public OpenClickListenerAjcClosure1(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    OpenClickListener.onClickAroundBody((OpenClickListener) state[0], (View) state[1],
        (org.aspectj.lang.JoinPoint) state[2]);
    return null;
  }
}
