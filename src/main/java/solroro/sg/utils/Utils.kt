/*
 * Provides static helpers for the UI and for logging: error-level tagged logging, centered long
 * toasts, a fixed retry message, and hiding the soft keyboard for an activity.
 */
package solroro.sg.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

class Utils {
    companion object {

        const val logs = true

        fun log(key: String, value: String) {
            // Logs at error level under a tag prefixed with spidey:, and appends " -" to every
            // message.
            Log.e("spidey:$key", "$value -")
        }

        fun showToastLong(context: Context?, msg: String) {
            val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

        fun showSomethingWrongToast(context: Context?) {
            Toast.makeText(context, "Something went wrong.\nPlease try again.", Toast.LENGTH_LONG)
                .show()
        }

        fun hideKeyboard(activity: Activity) {
            var imm =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            var view = activity.currentFocus
            // Without a focused view, a fresh view still supplies a window token
            if (view == null)
                view = View(activity)
            // Flag 0 asks for no special hide behavior, and the window token picks which window's
            // input closes.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
