/*
 * Wraps ProgressDialog with a static show that builds, titles, shows and returns a non-cancelable
 * dialog, and a static dismiss that closes it only when it is non-null and showing.
 */
package solroro.sg.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog that the screens show with a message while a request runs.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Back presses can't close it, so the caller must pass it to dismiss.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(CustomProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
