/*
 * Signs a user in by username and password, Google or Facebook, and sends the result to the server
 * through VolleyHelper, with this activity as the ApiObserver that receives the reply. Password
 * login builds its request body straight from the form, while the Google and Facebook routes first
 * get the user's name and email from the provider and then post them as a social login. Every
 * server call opens a progress dialog kept in customProgressDialog, which apiResponse or
 * apiErrorResponse dismisses. A successful reply is saved through PrefManager and replaces the
 * task with MainActivity, and provider outcomes are logged as Firebase analytics events.
 */
package solroro.sg.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.VolleyError
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.solroro.sg.R
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONException
import org.json.JSONObject
import solroro.sg.interfaces.ApiObserver
import solroro.sg.rest.VolleyHelper
import solroro.sg.rest.VolleyHelper.serverRequestCode
import solroro.sg.utils.CustomProgressDialog
import solroro.sg.utils.PrefManager
import solroro.sg.utils.Utils

class LoginActivity : AppCompatActivity(), ApiObserver {
    /**
     * onActivityResult compares against this code to send a result to Google sign-in handling;
     * every other request code goes to callbackManager.
     */
    private val RC_SIGN_IN = 100

    /**
     * Created in onCreate and fed every non-Google activity result, which is how the callback
     * registered in facebookLogin receives its outcome.
     */
    private var callbackManager: CallbackManager? = null

    private val EMAIL = "email"

    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Set just before each server request so the observer callbacks can dismiss it; a newer
     * request overwrites the reference.
     */
    private var customProgressDialog: CustomProgressDialog? = null
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Both clients are built before any listener is attached, because googleLogin and
        // onActivityResult dereference them with !!.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        callbackManager = CallbackManager.Factory.create()

        btnGoogleLogin.setOnClickListener {
            googleLogin()
        }

        btnFacebookLogin.setOnClickListener {
            facebookLogin()
        }

        btnLogin.setOnClickListener {
            normalLogin()
        }

        tvForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        // Done on the keyboard submits the form like the Login button, after hiding the keyboard;
        // returning true consumes only that action, and false leaves other actions to default
        // handling.
        etPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideKeyboard(this@LoginActivity)
                normalLogin()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Toggles password visibility and keeps the cursor at the end
        ivPassword.setOnClickListener(View.OnClickListener {
            // A null transformation means the password is currently shown in clear, so this branch
            // masks it and shows the closed-eye icon, while the else branch reveals it.
            if (etPassword.getTransformationMethod() == null) {
                etPassword.setTransformationMethod(PasswordTransformationMethod())
                etPassword.setSelection(etPassword.getText().length)
                ivPassword.setImageResource(R.drawable.eye_closed)

            } else {
                etPassword.setTransformationMethod(null)
                etPassword.setSelection(etPassword.getText().length)
                ivPassword.setImageResource(R.drawable.eye)
            }
        })
    }

    /**
     * Checks the form before any network call: an empty username, or a password shorter than 6 or
     * longer than 24 characters, shows a toast and sends nothing. For example, 5 or 25 characters
     * are rejected, while 6 and 24 pass. The username is only checked for emptiness, so a lone
     * space passes.
     */
    private fun normalLogin() {
        if (TextUtils.isEmpty(etUsername.text.toString())) {
            Utils.showToastLong(this, "Please enter a valid username")
            return
        }

        if (etPassword.text.toString().length < 6 || etPassword.text.toString().length > 24) {
            Utils.showToastLong(this, "Please enter a valid password between 6 & 24 characters")
            return
        }

        // The reply to this body comes back to apiResponse under loginRequest.
        val dataJson = JSONObject()
        dataJson.put("username", etUsername.text.toString())
        dataJson.put("password", etPassword.text.toString())
        dataJson.put("provider", "EMAIL")

        customProgressDialog = CustomProgressDialog.show(this, "", "Please wait...")
        VolleyHelper.getInstance(this).login(serverRequestCode.loginRequest, dataJson, this)
    }

    private fun googleLogin() {
        // Opens Google's account picker; its result comes back through onActivityResult under
        // RC_SIGN_IN.
        val signInIntent: Intent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(
            signInIntent,
            RC_SIGN_IN
        )
    }

    private fun facebookLogin() {
        // The login result is not returned here; it arrives later through onActivityResult, then
        // callbackManager, then the callback registered just below.
        LoginManager.getInstance()
            .logInWithReadPermissions(this, listOf("public_profile", EMAIL))

        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult?> {
                // Only success continues the sign-in; cancel and error record an analytics event
                // and show the user nothing.
                override fun onSuccess(loginResult: LoginResult?) {
                    facebookLoginResult(loginResult!!)
                }

                override fun onCancel() {
                    Utils.log("onCancel", "ok")
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-login-cancel")
                    mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
                }

                override fun onError(exception: FacebookException) {
                    Utils.log("onSuccess", exception.toString())
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-login-error")
                    mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
                }
            })
    }

    private fun facebookLoginResult(loginResult: LoginResult) {
        // Asks the Graph API for the signed-in user's profile with the fresh access token, and the
        // callback runs once the asynchronous request completes. If jsonObject is null, nothing
        // happens at all: no toast, no event and no server call.
        val request = GraphRequest.newMeRequest(
            loginResult.accessToken,
            object : GraphRequest.GraphJSONObjectCallback {
                override fun onCompleted(
                    jsonObject: JSONObject?,
                    response: GraphResponse?
                ) {

                    try {
                        if (jsonObject != null) {
                            // getString throws when name is missing, which lands in the catch
                            // below as fb-login-failed, while optString turns a missing email into
                            // an empty string, caught by the check that follows.
                            val name = jsonObject.getString("name")
                            val email = jsonObject.optString("email")
                            // An email is required for the social login body, so without one the
                            // flow stops here with a toast.
                            if (TextUtils.isEmpty(email)) {
                                Utils.showToastLong(
                                    this@LoginActivity,
                                    "Facebook login failed, valid email not found"
                                )
                                return
                            }
                            val bundle = Bundle()
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-login-success")
                            mFirebaseAnalytics!!.logEvent(
                                FirebaseAnalytics.Event.SELECT_CONTENT,
                                bundle
                            )

                            val userJson = JSONObject()
                            userJson.put("name", name)
                            userJson.put("email", email)
                            userJson.put("type", "FACEBOOK")


                            customProgressDialog =
                                CustomProgressDialog.show(this@LoginActivity, "", "Please wait...")
                            VolleyHelper.getInstance(this@LoginActivity)
                                .socialLogin(serverRequestCode.socialLoginRequest, userJson, this@LoginActivity)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Utils.log("LoginActivity JSONException ", e.toString())
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-login-failed")
                        mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

                    }

                }
            })
        // The parameters are attached before executeAsync, which returns at once and calls
        // onCompleted later.
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Google results are handled here; every other request code is passed on to the Facebook
        // callback manager.
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed sign-in still yields a Task here; getResult below throws
            // ApiException in that case.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleGoogleSignInResult(
        completedTask: Task<GoogleSignInAccount>?
    ) {
        try {
            // A null task gives a null account through the safe call, which updateUI treats as a
            // failure, just like an ApiException.
            val account = completedTask?.getResult(ApiException::class.java)
            updateUI(account)
        } catch (e: ApiException) {
            updateUI(null)
        }
    }

    private fun updateUI(
        account: GoogleSignInAccount?
    ) {
        // A null account means sign-in failed, so this shows a toast, logs an event and sends
        // nothing to the server.
        if (account == null) {
            Utils.showToastLong(this, "Google Sign-in failed")
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Google-sign-in-failed")
            mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
            return
        }

        if (account.email != null) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Google-sign-in-success")
            mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

            val userJson = JSONObject()
            // Android's JSONObject.put removes the key when the value is null, so a missing
            // display name leaves name out of the body.
            userJson.put("name", account.displayName)
            userJson.put("email", account.email)
            userJson.put("type", "GOOGLE")

            customProgressDialog = CustomProgressDialog.show(this, "", "Please wait...")
            VolleyHelper.getInstance(this).socialLogin(serverRequestCode.socialLoginRequest, userJson, this)
        } else {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Google-sign-in-failed")
            mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

            Utils.showToastLong(this, "Google Sign-in failed")
            mGoogleSignInClient?.signOut()
        }
    }

    /**
     * Handles any transport error for either request code the same way, without reading
     * requestCode.
     */
    override fun apiErrorResponse(requestCode: Int, error: VolleyError?) {
        if (customProgressDialog != null)
            CustomProgressDialog.dismiss(customProgressDialog!!)
        Utils.showSomethingWrongToast(this)
    }

    /**
     * The dialog is dismissed first for every request code. Password and social logins are then
     * handled the same way because both replies have the same shape; other codes are ignored.
     */
    override fun apiResponse(success: Boolean, requestCode: Int, response: String) {
        if (customProgressDialog != null)
            CustomProgressDialog.dismiss(customProgressDialog!!)

        when (requestCode) {
            serverRequestCode.socialLoginRequest, serverRequestCode.loginRequest -> try {
                val jsonObject = JSONObject(response)
                // Expected shape: top-level success and cookieId, plus data holding token and a
                // user object with userId, username, email, pictureUrl, userType and accountType.
                // Values are saved one at a time, so a key missing partway through leaves the
                // earlier ones stored until the catch runs.
                if (jsonObject.getBoolean("success")) {
                    PrefManager.setUid(
                        jsonObject.getJSONObject("data").getJSONObject("user").getLong("userId")
                    )
                    PrefManager.setUserName(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString("username")
                    )
                    PrefManager.setEmail(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString("email")
                    )
                    PrefManager.setUserPicUrl(
                        jsonObject.getJSONObject("data").getJSONObject("user")
                            .getString("pictureUrl")
                    )
                    PrefManager.setUserType(
                        jsonObject.getJSONObject("data").getJSONObject("user").getString("userType")
                    )
                    PrefManager.setAccountType(
                        jsonObject.getJSONObject("data").getJSONObject("user")
                            .getString("accountType")
                    )
                    PrefManager.setToken(
                        jsonObject.getJSONObject("data").getString("token")
                    )
                    PrefManager.setCookieId(
                        jsonObject.getString("cookieId")
                    )
                    // The clear-task flags make MainActivity the only activity in the new task, so
                    // Back cannot return to login, and finish also ends this one.
                    startActivity(
                        Intent(this, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    finish()

                } else {
                    // When success is false and there is no msg, the user stays on this screen
                    // with no message, since the dialog has already been dismissed.
                    if (jsonObject.has("msg")) {
                        Utils.showToastLong(this, jsonObject.getString("msg"))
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
