/*
 * Builds and shows a two-button AlertDialog in a single call and returns it, so the caller can
 * dismiss it later. A null listener leaves its button simply closing the dialog.
 */
package com.beltavik.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtil {

    private DialogUtil() {
    }

    public static AlertDialog showConfirm(Context context, String title, String msg, String ok,
            String cancel, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).show();
    }
}
