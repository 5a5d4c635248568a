/*
 * Handles taps on the red packet's open button. onClick builds an AspectJ join point and an
 * AjcClosure1 holding the listener, the view and that join point, and passes the closure on. When
 * the closure runs, it calls onClickAroundBody, which holds the real behavior: drop fast repeat
 * taps, start an ad in ad mode, otherwise wait for the submit, resubmit when there is no result,
 * or dismiss and show the reward.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.util.FastClickUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

  class OpenClickListener implements View.OnClickListener {
    /**
     * Built once in the static initializer and shared by every click, so each onClick only has to
     * create the dynamic join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    static {
      preClinit();
    }

    private static void preClinit() {
      Factory factory =
          new Factory(
              "GamePassRedPacketDialog.java",
              OpenClickListener.class);
      clickJoinPoint =
          factory.makeSJP(
              "method-execution",
              factory.makeMethodSig(
                  "1",
                  "onClick",
                  "com.daltedex.module_pixelpaint.dialog.GamePassRedPacketDialog$3",
                  "android.view.View",
                  "v",
                  "",
                  "void"),
              143);
    }

    /**
     * Gives the static body access to the dialog's package-private fields and methods.
     */
    final GamePassRedPacketDialog owner;

    OpenClickListener(GamePassRedPacketDialog owner) {
      this.owner = owner;
    }

    // Woven click: tracking aspects run around onClickAroundBody
    @Override
    public void onClick(View v) {
      com.bytedance.applog.b.a.a(v);
      // The array order {this, v, joinPoint} must match the casts in AjcClosure1.run.
      JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
      com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
      tracer.a(
          new AjcClosure1(new Object[] {this, v, joinPoint})
              .linkClosureAndJoinPoint(69648));
    }
    /**
     * While the submit is still pending the tap only shows a toast. Once it is done, a null
     * mResult means the submit failed, so the level is resubmitted with autoGetCash true.
     */
    static final void onClickAroundBody(
        OpenClickListener listener, View v, JoinPoint joinPoint) {
      if (FastClickUtils.getInstance().isFastDoubleClick()) {
        return;
      }
      if (listener.owner.mNeedWatchAdToReward) {
        listener.owner.showRewardAD();
      } else {
        if (!listener.owner.isSubmitFinish) {
          ToastUtil.showMessageInCenter(listener.owner.getContext(), "网速慢，请稍候");
          return;
        }
        if (listener.owner.mResult == null) {
          listener.owner.finishLevelWithReward(true);
        } else {
          listener.owner.dismiss();
          listener.owner.showGetRewardDialog(listener.owner.mResult);
        }
      }
    }

    static class AjcClosure1
        extends AroundClosure { public AjcClosure1(Object[] args) { super(args); }

      @Override
      public Object run(Object[] args) {
        // state holds the array given to the constructor, so index 0 is the listener, 1 the view
        // and 2 the join point.
        Object[] state = this.state;
        OpenClickListener.onClickAroundBody((OpenClickListener) state[0], (View) state[1],
            (JoinPoint) state[2]);
        return null;
      }
    }
  }
