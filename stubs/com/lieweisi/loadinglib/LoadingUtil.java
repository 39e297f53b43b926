// Stand-in for loadinglib's LoadingUtil: shows and hides a LoadingDialog.
package com.lieweisi.loadinglib;

import android.app.Activity;
import android.content.Context;

public class LoadingUtil {

    /** The spinner style; the only one there is. */
    public static final int TYPE_1 = 1;

    private LoadingUtil() {
    }

    /** Shows dialog, making one first when it is null, and returns it. */
    public static LoadingDialog show(LoadingDialog dialog, Context context, int type) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return dialog;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
