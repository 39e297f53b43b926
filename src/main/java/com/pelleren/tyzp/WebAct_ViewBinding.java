/*
 * Binds WebAct's continer field to the FrameLayout with that id, by default searching the window's
 * decor view, and clears the field on unbind.
 */
package com.pelleren.tyzp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebAct_ViewBinding implements Unbinder {
    private WebAct target;

    @UiThread
    public WebAct_ViewBinding(WebAct target) {
        // Uses the whole decor view as the search root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebAct_ViewBinding(WebAct target, View source) {
        this.target = target;

        target.continer = Utils.findRequiredViewAsType(source, R.id.continer, "field 'continer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebAct target = this.target;
        if (target == null) {
            // The target is nulled below, so a second unbind call lands here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.continer = null;
    }
}
