/*
 * Connects AboutAct's back icon to onViewClicked through a debouncing click listener and undoes
 * that connection on unbind. The one-argument constructor looks the icon up under the activity
 * window's decor view. unbind clears the target first, so a second call throws instead of running
 * again.
 */
package com.pelleren.tyzp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelleren.tyzp.R;

public class AboutAct_ViewBinding implements Unbinder {
  private AboutAct target;

  private View view2131820759;

  @UiThread
  public AboutAct_ViewBinding(AboutAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutAct_ViewBinding(final AboutAct target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view2131820759 = view;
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
    AboutAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener drops the icon's reference to the anonymous listener, which holds the
    // activity.
    view2131820759.setOnClickListener(null);
    view2131820759 = null;
  }
}
