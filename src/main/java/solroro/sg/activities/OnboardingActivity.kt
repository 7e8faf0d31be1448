package solroro.sg.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Selection
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.VolleyError
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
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

import org.json.JSONException
import org.json.JSONObject

import solroro.sg.interfaces.ApiObserver
import solroro.sg.rest.VolleyHelper
import solroro.sg.rest.VolleyHelper.serverRequestCode
import solroro.sg.utils.CustomProgressDialog
import solroro.sg.utils.PrefManager
import solroro.sg.utils.Utils

/**
 * Hosts the sign-up screen with Google, Facebook and email entry points, and also acts as the
 * ApiObserver that receives the server's social-login reply. Both social paths end the same way: a
 * JSON body with name, email and type is posted through VolleyHelper.socialLogin, and apiResponse
 * stores the returned session in PrefManager and opens MainActivity.
 */
class OnboardingActivity : AppCompatActivity(), ApiObserver {
    /**
     * Set in onCreate before any listener can fire, so the non-null assertions in the click and
     * login callbacks rely on onCreate having run first.
     */
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Shared by both social paths: it is shown just before socialLogin is called and dismissed in
     * whichever ApiObserver callback answers, so it is non-null only once a request has been sent.
     */
    private var customProgressDialog: CustomProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@OnboardingActivity)


        //GOOGLE LOGIN SETUP

        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        // requestEmail in the options above is what makes account.email available later in
        // updateUI, which refuses to continue without it.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)


        //FACEBOOK SIGN IN SETUP
        callbackManager = CallbackManager.Factory.create()




        // Click Listeners

        findViewById<ImageView>(R.id.btnGoogleLogin)
            .setOnClickListener { googleLogin() }

        // Facebook results arrive through onActivityResult, which forwards them to
        // callbackManager, so callbackManager must exist before this button can be tapped.
        findViewById<ImageView>(R.id.btnFacebookLogin)
            .setOnClickListener { facebookLogin() }

        findViewById<Button>(R.id.btnSignup)
            .setOnClickListener {

                val intent = Intent(this@OnboardingActivity, CustomSignupActivity::class.java)
                startActivity(intent)

            }

        findViewById<TextView>(R.id.tvLogin)
            .setOnClickListener {
                val intent = Intent(this@OnboardingActivity, LoginActivity::class.java)
                startActivity(intent)
            }

        // The span offsets below are fixed character positions in this exact text, so changing the
        // wording means recounting them.
        val str =
            SpannableString("By Continuing, you accept our Terms of service and Privacy policy")

        val clickableSpantnc = object : ClickableSpan() {
            override fun onClick(widget: View) {

                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "isTermsAndConditionClicked-true")
                mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse("https://portal.example/information/terms")
                intent.putExtra("isTermsAndCondition", true)
                startActivity(intent)
            }
        }
        val clickableSpanpp = object : ClickableSpan() {
            override fun onClick(widget: View) {

                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "isPrivacyPolicyClicked-true")
                mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse("https://portal.example/information/privacy")
                intent.putExtra("isPrivacyPolicy", true)
                startActivity(intent)
            }
        }
        // "By Continuing, you accept our " is 30 characters, so "Terms of service" (16 characters)
        // spans 30 to 46; " and " fills 46 to 51 and "Privacy policy" (14 characters) spans 51 to
        // 65, the end of the 65-character string.
        str.setSpan(clickableSpantnc, 30, 46, 0)
        str.setSpan(clickableSpanpp, 51, 65, 0)

        str.setSpan(ForegroundColorSpan(Color.WHITE), 30, 46, 0)
        str.setSpan(ForegroundColorSpan(Color.WHITE), 51, 65, 0)

        str.setSpan(
            BackgroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
            30,
            46,
            0
        )
        str.setSpan(
            BackgroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
            51,
            65,
            0
        )

        str.setSpan(UnderlineSpan(), 30, 46, 0)
        str.setSpan(UnderlineSpan(), 51, 65, 0)

        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpans, so
        // the two links would not respond.
        findViewById<TextView>(R.id.tvPolicy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvPolicy).setText(str, TextView.BufferType.SPANNABLE)
        // Clears any selection on the spannable once it is set, so the text does not show the link
        // as selected.
        Selection.removeSelection(str)


    }

    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * onActivityResult compares against this value to pick out the Google sign-in result; every
     * other request code is handed to the Facebook callbackManager.
     */
    private val RC_SIGN_IN: Int = 100
    private fun googleLogin() {
        val signInIntent = mGoogleSignInClient!!.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    // FACEBOOK LOGIN CODE------------------------------------------------------------------------------------------------------

    private var callbackManager: CallbackManager? = null

    private val EMAIL = "email"

    /**
     * The callback is registered with callbackManager, so it only runs when onActivityResult
     * forwards the Facebook result to that manager.
     */
    private fun facebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(
            this, listOf("public_profile", "email")
        )

        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Utils.log(
                        "onSuccess",
                        loginResult.getRecentlyGrantedPermissions().toString()
                    )
                    val iterator = loginResult.getRecentlyGrantedPermissions().iterator()
                    while (iterator.hasNext()) {
                        val data: String = iterator.next()
                        Utils.log("data fb", data)
                    }
                    // Only the access token from loginResult is used further on; the profile
                    // itself is fetched by the Graph request in facebookLoginResult.
                    facebookLoginResult(loginResult)
                }

                override fun onCancel() {
                    Utils.log("onCancel", "ok")

                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-cancel")
                    mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
                }

                override fun onError(exception: FacebookException) {
                    Utils.log("onSuccess", exception.toString())

                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-exception")
                    mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
                }
            })
    }

    /**
     * Requests the user's id, name and email with the access token, then either reports a missing
     * email or sends the social-login request. The callback runs after executeAsync returns, so
     * the progress dialog appears only once the profile has arrived.
     */
    private fun facebookLoginResult(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->
            Utils.log("LoginActivity Response ", response.toString())
            try {
                // getString throws JSONException when a field is absent, for example when email
                // was not granted, and the catch below only logs it, so the user sees no toast in
                // that case.
                val name = `object`.getString("name")
                val email = `object`.getString("email")
                // Covers an email field that is present but empty; the server is never called, so
                // no dialog is shown and nothing needs dismissing.
                if (TextUtils.isEmpty(email)) {
                    Utils.showToastLong(
                        this@OnboardingActivity,
                        "Facebook login failed, valid email not found"
                    )

                    val params = Bundle()
                    params.putString(
                        FirebaseAnalytics.Param.ITEM_NAME, "Facebook login failed, valid email not found"
                    )
                    mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
                } else {
                    val jsonObject = JSONObject()
                    jsonObject.put("name", name)
                    jsonObject.put("email", email)
                    jsonObject.put("type", "FACEBOOK")
                    // Shown before the request is sent; apiResponse or apiErrorResponse dismisses
                    // it when the server answers.
                    customProgressDialog =
                        CustomProgressDialog.show(this@OnboardingActivity, "", "Please wait...")

                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-success")
                    mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)


                    VolleyHelper.getInstance(this@OnboardingActivity)
                        .socialLogin(serverRequestCode.socialLoginRequest, jsonObject, this@OnboardingActivity)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Utils.log("LoginActivity JSONException ", e.toString())
            }
        }
        val parameters = Bundle()
        // Limits the Graph reply to these three fields; only name and email are read above.
        parameters.putString("fields", "id,name,email")
        request.setParameters(parameters)
        request.executeAsync()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Pass the activity result back to the Facebook SDK
        if (requestCode == RC_SIGN_IN) {
            // Every result with request code 100 is treated as Google's, whether it succeeded or
            // not; handleGoogleSignInResult sorts out the failures.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else callbackManager!!.onActivityResult(requestCode, resultCode, data)
        // The superclass call runs after either handler, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    //GOOGLE LOGIN CODE-----------------------------------------------------------------------------------------------------------
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>?) {
        // getResult throws ApiException when the sign-in failed or was cancelled, and the catch
        // turns that into updateUI(null), the same failure path as a null task.
        try {
            val account = completedTask?.getResult(ApiException::class.java)
            updateUI(account)
        } catch (e: ApiException) {
            Log.e("failed code=", e.statusCode.toString() + " - " + e.toString())
            updateUI(null)
        }
    }

    /**
     * A null account and an account without an email both end with the same analytics event and
     * toast. Only an account that has an email moves on to the server login.
     */
    private fun updateUI(account: GoogleSignInAccount?) {
        if (account == null) {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "GoogleSign-in-failed")
            mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)

            Utils.showToastLong(this@OnboardingActivity, "Google Sign-in failed")
        } else {
            Utils.log("id", account.id + " - ")
            // Only logs whether an ID token is present, not its value; the token is not part of
            // the request body.
            Utils.log("idToken", (account.idToken != null).toString() + " - ")
            Utils.log("email", account.email + " - ")
            Utils.log("displayName", account.displayName + " - ")
            Utils.log("givenName", account.givenName + " - ")
            if (account.email != null) {
                val jsonObject = JSONObject()
                jsonObject.put("name", account.displayName)
                jsonObject.put("email", account.email)
                jsonObject.put("type", "GOOGLE")
                customProgressDialog =
                    CustomProgressDialog.show(this@OnboardingActivity, "", "Please wait...")
                // Runs after the account's name and email have been copied into jsonObject, so
                // signing out of the Google client does not affect the request sent below.
                if (mGoogleSignInClient != null) mGoogleSignInClient!!.signOut()

                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "GoogleSign-in-success")
                mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)

                VolleyHelper.getInstance(this@OnboardingActivity)
                    .socialLogin(serverRequestCode.socialLoginRequest, jsonObject, this@OnboardingActivity)
            } else {
                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "GoogleSign-in-failed")
                mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)

                Utils.showToastLong(this@OnboardingActivity, "Google Sign-in failed")
                // Also signs out when the email is missing, so the rejected account does not stay
                // signed in to the client.
                if (mGoogleSignInClient != null) mGoogleSignInClient!!.signOut()
            }
        }
    }

    //API CALLBACK

    override fun apiErrorResponse(
        requestCode: Int,
        error: VolleyError?
    ) {
        // Dismisses only when a dialog was actually created, since both social paths can fail
        // before showing one.
        if (customProgressDialog != null) CustomProgressDialog.dismiss(customProgressDialog)
        Utils.showSomethingWrongToast(this@OnboardingActivity)
    }

    override fun apiResponse(
        success: Boolean,
        requestCode: Int,
        response: String?
    ) {
        // The dialog is closed for every reply, before the body is parsed, so parsing errors never
        // leave it on screen.
        if (customProgressDialog != null) CustomProgressDialog.dismiss(customProgressDialog)
        // The outcome is decided by the body's "success" key, not by the success parameter. When
        // it is false and there is no "msg" key, the dialog closes and the user is shown nothing.
        if (requestCode == serverRequestCode.socialLoginRequest) try {
            val jsonobj = JSONObject(response)
            val result = jsonobj.getBoolean("success")
            if (result) {
                // Every field is read with getX, which throws JSONException on a missing key. So a
                // reply missing any of userId, username, email, pictureUrl, userType, accountType,
                // token or cookieId goes to the catch, even if some setters have already run.
                PrefManager.setUid(jsonobj.getJSONObject("data").getJSONObject("user").getLong("userId"))
                PrefManager.setUserName(jsonobj.getJSONObject("data").getJSONObject("user").getString("username"))
                PrefManager.setEmail(jsonobj.getJSONObject("data").getJSONObject("user").getString("email"))
                PrefManager.setUserPicUrl(jsonobj.getJSONObject("data").getJSONObject("user").getString("pictureUrl"))
                PrefManager.setUserType(jsonobj.getJSONObject("data").getJSONObject("user").getString("userType"))
                PrefManager.setAccountType(jsonobj.getJSONObject("data").getJSONObject("user").getString("accountType"))
                PrefManager.setToken(jsonobj.getJSONObject("data").getString("token"))
                PrefManager.setCookieId(jsonobj.getString("cookieId"))
                val intent = Intent(this@OnboardingActivity, MainActivity::class.java)
                startActivity(intent)
                // Finishing removes the onboarding screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish()
            } else if (jsonobj.has("msg")) {
                val msg = jsonobj.getString("msg")
                Utils.showToastLong(this@OnboardingActivity, msg)
            }
        } catch (e: JSONException) {
            // A reply without one of the keys read above signs nobody in, so what it stored is
            // cleared.
            PrefManager.clearPrefs()
            // The same toast as a network error, so a malformed reply and a failed request look
            // alike to the user.
            Utils.showSomethingWrongToast(this@OnboardingActivity)
        }
    }
}
