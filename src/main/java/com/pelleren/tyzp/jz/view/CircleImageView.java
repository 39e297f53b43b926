package com.pelleren.tyzp.jz.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The report's circle, under the name its layout and binding use: the round image view the other
 * screens already use.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
