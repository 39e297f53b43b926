/*
 * Butter Knife binding for ZhHuAct: it finds the back button in the decor view and sends its
 * clicks to onViewClicked through a debouncing listener. unbind clears both the listener and the
 * stored references.
 */
package com.pelleren.tyzp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelleren.tyzp.R;

public class ZhHuAct_ViewBinding implements Unbinder {
  private ZhHuAct target;

  private View ivBackView;

  @UiThread
  public ZhHuAct_ViewBinding(ZhHuAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZhHuAct_ViewBinding(final ZhHuAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the view tree, and the message names the
    // bound method.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ZhHuAct target = this.target;
    // target is nulled below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
