/*
 * Sends a password-reset request for a typed email and reports the server's reply. The button
 * checks the email, shows a progress dialog kept in a field, and calls VolleyHelper with this
 * activity as the observer; whichever callback arrives closes the dialog.
 */
package solroro.sg.activities

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.VolleyError
import com.solroro.sg.R
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.json.JSONObject
import solroro.sg.interfaces.ApiObserver
import solroro.sg.rest.VolleyHelper
import solroro.sg.rest.VolleyHelper.serverRequestCode
import solroro.sg.utils.CustomProgressDialog
import solroro.sg.utils.Utils

class ForgotPasswordActivity : AppCompatActivity(), ApiObserver {

    private var customProgressDialog: CustomProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)


        btnReset.setOnClickListener {
            resetPassword()
        }
    }

    /**
     * The email is checked first for emptiness, then for address format, with the same toast for
     * both; the first failure returns before any request is made.
     */
    private fun resetPassword() {
        if (TextUtils.isEmpty(etEmail.text.toString())) {
            Utils.showToastLong(this, "Please enter a valid Email")
            return
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString()).matches()) {
            Utils.showToastLong(this, "Please enter a valid Email")
            return
        }



        val jsonObject = JSONObject()
        // The email is sent under the username key, and it is the only field in the body.
        jsonObject.put("username", etEmail.text.toString())


        customProgressDialog = CustomProgressDialog.show(this, "", "Please wait...")
        VolleyHelper.getInstance(this).forgotPassword(serverRequestCode.forgotPasswordRequest, jsonObject, this)
    }

    /**
     * Any request failure closes the dialog and shows the generic toast, whatever the request
     * code.
     */
    override fun apiErrorResponse(requestCode: Int, error: VolleyError) {
        if (customProgressDialog != null)
            CustomProgressDialog.dismiss(customProgressDialog!!)
        Utils.showSomethingWrongToast(this)
    }

    override fun apiResponse(success: Boolean, requestCode: Int, response: String?) {
        if (customProgressDialog != null)
            CustomProgressDialog.dismiss(customProgressDialog!!)
        when (requestCode) {
            serverRequestCode.forgotPasswordRequest -> {
                val jsonObject = JSONObject(response!!)
                // The screen closes only when success is true and msg is present; success without
                // msg leaves it open with no toast, and success false shows msg if the reply has
                // one.
                if (jsonObject.getBoolean("success")) {
                    if (jsonObject.has("msg")) {
                        val msg = jsonObject.getString("msg")
                        Utils.showToastLong(this, msg)
                        finish()
                    }
                } else {
                    if (jsonObject.has("msg")) {
                        val msg = jsonObject.getString("msg")
                        Utils.showToastLong(this, msg)
                    }
                }
            }
        }
    }
}
