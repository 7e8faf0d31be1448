/*
 * Collects a username, an email and a password typed twice, checks them in a fixed order, and
 * sends them as a JSON sign-up request through VolleyHelper with this activity as the observer.
 * The button and the Done key on the repeat field both run the same check-and-send path. A
 * progress dialog kept in a field stays up until one of the two callbacks dismisses it. A
 * successful reply is copied into PrefManager and opens MainActivity in a fresh task, while a
 * failed one shows the server's message or a generic toast.
 */
package solroro.sg.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.util.Patterns
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.VolleyError
import com.solroro.sg.R
import kotlinx.android.synthetic.main.activity_custom_signup.*
import org.json.JSONException
import org.json.JSONObject
import solroro.sg.interfaces.ApiObserver
import solroro.sg.rest.VolleyHelper
import solroro.sg.rest.VolleyHelper.serverRequestCode
import solroro.sg.utils.CustomProgressDialog
import solroro.sg.utils.PrefManager
import solroro.sg.utils.Utils

class CustomSignupActivity : AppCompatActivity(), ApiObserver {

    /**
     * Set only when a request is sent, so the callbacks find it null if nothing was sent; it is
     * not reset to null after being dismissed.
     */
    private var customProgressDialog: CustomProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_signup)


        btnSignup.setOnClickListener {
            customSignup()
        }

        // Done on the repeat field submits just like the button, and returning true consumes the
        // action; any other action returns false so the default handling runs.
        etRepeatPassword.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    Utils.hideKeyboard(this)
                    // customSignup shows the progress dialog itself once the input is valid
                    customSignup()
                    return@OnEditorActionListener true
                }
            }

            false
        })

        ivPassword.setOnClickListener {
            // A null transformation means the password is showing, so a tap masks it and shows the
            // closed eye; otherwise the tap unmasks it and shows the open eye.
            if (etPassword.transformationMethod == null) {
                etPassword.transformationMethod = PasswordTransformationMethod()
                // Swapping the transformation can move the cursor, so it is put back at the end of
                // the text.
                etPassword.setSelection(etPassword.text.length)
                ivPassword.setImageResource(R.drawable.eye_closed)
            } else {
                etPassword.transformationMethod = null
                etPassword.setSelection(etPassword.text.length)
                ivPassword.setImageResource(R.drawable.eye)
            }
        }

        // Same toggle as above for the repeat field, with its own icon.
        ivRepeatPassword.setOnClickListener {
            if (etRepeatPassword.transformationMethod == null) {
                etRepeatPassword.transformationMethod = PasswordTransformationMethod()
                etRepeatPassword.setSelection(etRepeatPassword.text.length)
                ivRepeatPassword.setImageResource(R.drawable.eye_closed)
            } else {
                etRepeatPassword.transformationMethod = null
                etRepeatPassword.setSelection(etRepeatPassword.text.length)
                ivRepeatPassword.setImageResource(R.drawable.eye)
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first one that fails, with a toast, so no request
     * is sent and only one message appears; for example, an empty username together with a bad
     * email reports only the username.
     */
    private fun customSignup() {
        if (TextUtils.isEmpty(etUsername.text.toString())) {
            Utils.showToastLong(this, "Please enter a valid username")
            return
        }

        if (TextUtils.isEmpty(etEmail.text.toString())) {
            Utils.showToastLong(this, "Please enter a valid Email")
            return
        }

        // Reached only with a non-empty email, so the empty and the malformed case give the same
        // message.
        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString()).matches()) {
            Utils.showToastLong(this, "Please enter a valid Email")
            return
        }

        // Counts characters only: "abc12" (5) fails and "abc123" (6) passes; an empty password
        // also fails here, with this message.
        if (etPassword.text.toString().length < 6) {
            Utils.showToastLong(this, "Password must be at least 6 characters long")
            return
        }

        if (TextUtils.isEmpty(etRepeatPassword.text.toString())) {
            Utils.showToastLong(this, "Password must be same")
            return
        }

        // Exact, case-sensitive comparison, so "Secret1" and "secret1" are rejected as a mismatch.
        if (etPassword.text.toString() != etRepeatPassword.text.toString()) {
            Utils.showToastLong(this, "Your password does not match")
            return
        }

        // Body for an email sign-up; accountType and provider both carry EMAIL.
        val jsonObject = JSONObject()
        jsonObject.put("username", etUsername.text.toString())
        jsonObject.put("email", etEmail.text.toString())
        jsonObject.put("password", etPassword.text.toString())
        jsonObject.put("accountType", "EMAIL")
        jsonObject.put("provider", "EMAIL")

        // The dialog is shown before the request so it is visible while waiting; the activity
        // passes itself as the observer, so the outcome comes back through apiErrorResponse or
        // apiResponse with customSignupRequest.
        customProgressDialog = CustomProgressDialog.show(this, "", "Please wait...")
        VolleyHelper.getInstance(this).customSignup(serverRequestCode.customSignupRequest, jsonObject, this)
    }

    /**
     * Any request failure ends the wait with a generic toast; the request code is not checked
     * here.
     */
    override fun apiErrorResponse(requestCode: Int, error: VolleyError) {
        if (customProgressDialog != null)
            CustomProgressDialog.dismiss(customProgressDialog!!)
        Utils.showSomethingWrongToast(this)
    }

    override fun apiResponse(success: Boolean, requestCode: Int, response: String) {
        if (customProgressDialog != null)
            CustomProgressDialog.dismiss(customProgressDialog!!)
        // Only the sign-up code is handled; for any other code the dialog is just closed.
        when (requestCode) {
            serverRequestCode.customSignupRequest -> try {
                // JSONObject and each get call throw if the body or a key is missing.
                val jsonObject = JSONObject(response)
                if (jsonObject.getBoolean("success")) {
                    // Expects data.user with userId, username, userType, email, pictureUrl and
                    // accountType, plus data.token and a top-level cookieId; values are saved one
                    // by one in this order, so a missing pictureUrl throws only after userId
                    // through email are already saved.
                    PrefManager.setUid(
                        jsonObject.getJSONObject("data").getJSONObject("user").getLong(
                            "userId"
                        )
                    )
                    PrefManager.setUserName(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString(
                            "username"
                        )
                    )
                    PrefManager.setUserType(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString(
                            "userType"
                        )
                    )
                    PrefManager.setEmail(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString(
                            "email"
                        )
                    )
                    PrefManager.setUserPicUrl(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString(
                            "pictureUrl"
                        )
                    )
                    PrefManager.setAccountType(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString(
                            "accountType"
                        )
                    )
                    PrefManager.setToken(
                        jsonObject.getJSONObject("data").getString("token")
                    )
                    PrefManager.setCookieId(
                        jsonObject.getString("cookieId")
                    )
                    val intent = Intent(this, MainActivity::class.java)
                    // CLEAR_TASK with NEW_TASK drops the existing back stack, so Back from
                    // MainActivity does not return to the sign-up screen.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                } else {
                    // With success false and no msg, nothing is shown and the user stays on the
                    // form.
                    if (jsonObject.has("msg")) {
                        val msg = jsonObject.getString("msg")
                        Utils.showToastLong(this, msg)
                    }
                }
            } catch (e: JSONException) {
                // A reply without one of the keys read above signs nobody in, so what it stored
                // is cleared.
                PrefManager.clearPrefs()
                Utils.showSomethingWrongToast(this)
            }
        }
    }
}
