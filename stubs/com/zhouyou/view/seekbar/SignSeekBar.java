// Stand-in for SignSeekBar: a SeekBar stepping from min to max in sectionCount equal steps,
// reporting the stepped value through OnProgressChangedListener.
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A platform SeekBar whose integer progress counts steps, unlike the library's bar, which is a
 * custom view that draws its own track, sign and section texts.
 */
public class SignSeekBar extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private float mMin = 0f;
    private float mMax = 100f;
    private int mSectionCount = 10;
    private boolean mTracking;
    private OnProgressChangedListener mListener;
    private final ConfigBuilder mConfigBuilder = new ConfigBuilder();

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(mSectionCount);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser) {
                if (mListener == null) {
                    return;
                }
                float value = valueOf(step);
                mListener.onProgressChanged(SignSeekBar.this, Math.round(value), value, fromUser);
                // A change outside a drag (code, keys) is finished at once.
                if (!mTracking) {
                    mListener.getProgressOnFinally(SignSeekBar.this, Math.round(value), value, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mListener == null) {
                    return;
                }
                float value = valueOf(getProgress());
                mListener.getProgressOnActionUp(SignSeekBar.this, Math.round(value), value);
                mListener.getProgressOnFinally(SignSeekBar.this, Math.round(value), value, true);
            }
        });
    }

    private float valueOf(int step) {
        return mMin + step * (mMax - mMin) / mSectionCount;
    }

    public ConfigBuilder getConfigBuilder() {
        return mConfigBuilder;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    /** Collects settings; build() applies them to the bar. */
    public class ConfigBuilder {
        private float min = 0f;
        private float max = 100f;
        private float progress = 0f;
        private int sectionCount = 10;
        private Integer trackColor;
        private Integer secondTrackColor;
        private Integer thumbColor;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        /** A value between min and max (clamped), snapped to the nearest step. */
        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        /** Colour of the whole track (the part not yet reached). */
        public ConfigBuilder trackColor(int color) {
            trackColor = color;
            return this;
        }

        /** Colour of the reached part of the track. */
        public ConfigBuilder secondTrackColor(int color) {
            secondTrackColor = color;
            return this;
        }

        public ConfigBuilder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        // Text and mark options: the plain SeekBar draws no texts, so these are kept without effect.
        public ConfigBuilder sectionTextColor(int color) {
            return this;
        }

        public ConfigBuilder sectionTextSize(int sp) {
            return this;
        }

        public ConfigBuilder thumbTextColor(int color) {
            return this;
        }

        public ConfigBuilder thumbTextSize(int sp) {
            return this;
        }

        public ConfigBuilder signColor(int color) {
            return this;
        }

        public ConfigBuilder signTextSize(int sp) {
            return this;
        }

        public ConfigBuilder autoAdjustSectionMark() {
            return this;
        }

        public ConfigBuilder sectionTextPosition(int position) {
            return this;
        }

        public void build() {
            if (max <= min) {
                throw new IllegalArgumentException("max must be greater than min");
            }
            mMin = min;
            mMax = max;
            mSectionCount = Math.max(1, sectionCount);
            float value = Math.max(min, Math.min(max, progress));
            int step = Math.round((value - mMin) * mSectionCount / (mMax - mMin));
            setMax(mSectionCount);
            setProgress(step);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (trackColor != null) {
                    setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
                }
                if (secondTrackColor != null) {
                    setProgressTintList(ColorStateList.valueOf(secondTrackColor));
                }
                if (thumbColor != null) {
                    setThumbTintList(ColorStateList.valueOf(thumbColor));
                }
            }
        }
    }
}
