// Stand-in for EasyPopup: chained setup of a PopupWindow (wrapped, since its setters return void)
// that dims the window behind it while shown.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private final Context mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mDimEnable;
    private float mDimValue = 0.7f;
    private int mDimColor = Color.BLACK;
    private boolean mFocusAndOutside = true;

    /** The drawable laid over the dimmed view while shown, and that view. */
    private ColorDrawable mDimDrawable;
    private View mDimmedView;

    public EasyPopup(Context context) {
        mContext = context;
    }

    public EasyPopup setWidth(int width) {
        mWidth = width;
        return this;
    }

    public EasyPopup setContentView(int layoutId) {
        mContentView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        mDimEnable = enable;
        return this;
    }

    /** 0.0 (no dim) to 1.0 (dim colour fully opaque). */
    public EasyPopup setDimValue(float value) {
        mDimValue = Math.max(0f, Math.min(1f, value));
        return this;
    }

    public EasyPopup setDimColor(int color) {
        mDimColor = color;
        return this;
    }

    /** Focusable, and a touch outside the popup dismisses it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutside = enable;
        return this;
    }

    public EasyPopup apply() {
        if (mContentView == null) {
            throw new IllegalStateException("setContentView() must be called before apply()");
        }
        mPopupWindow = new PopupWindow(mContentView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(mFocusAndOutside);
        mPopupWindow.setOutsideTouchable(mFocusAndOutside);
        // A background is what lets older platforms deliver outside touches to the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mContentView == null ? null : (T) mContentView.findViewById(id);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        if (mPopupWindow == null) {
            apply();
        }
        if (mPopupWindow.isShowing()) {
            return;
        }
        applyDim(anchor.getRootView());
        mPopupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void applyDim(View root) {
        if (!mDimEnable || root == null) {
            return;
        }
        clearDim();
        mDimDrawable = new ColorDrawable(mDimColor);
        mDimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
        mDimDrawable.setAlpha((int) (255 * mDimValue));
        root.getOverlay().add(mDimDrawable);
        mDimmedView = root;
    }

    private void clearDim() {
        if (mDimmedView != null && mDimDrawable != null) {
            mDimmedView.getOverlay().remove(mDimDrawable);
        }
        mDimmedView = null;
        mDimDrawable = null;
    }
}
