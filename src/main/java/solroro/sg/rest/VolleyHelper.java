/*
 * Sends JSON POST requests for social login, signup, login and password reset through one shared
 * Volley queue. Each outcome goes to an ApiObserver under the caller's request index. getInstance
 * must run before any request method, since it creates the queue and the analytics handle that the
 * listeners read. The listeners first call the observer, then compare the index with
 * serverRequestCode to pick a Firebase analytics event. All four requests share one retry policy.
 */
package solroro.sg.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import solroro.sg.interfaces.ApiObserver;
import solroro.sg.utils.Utils;

@SuppressWarnings("WeakerAccess")
public class VolleyHelper {
    public static final String TAG = VolleyHelper.class.getSimpleName();
    private static HurlStack stack;
    /**
     * Built when the class loads; getInstance returns this same object and only fills in its
     * queue.
     */
    private static VolleyHelper mInstance = new VolleyHelper();
    /**
     * Filled once from the first Context passed to getInstance and reused afterwards.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    private RequestQueue mRequestQueue;
    /**
     * Holds only the most recently built request; each request method overwrites it.
     */
    private JsonObjectRequest jsonObjectRequest;
    private SharedPreferences sharedPreferences;
    private DefaultRetryPolicy defaultRetryPolicy;

    /**
     * Built lazily and then shared by every request: 10000 ms initial timeout, 0 retries and
     * backoff multiplier 1, so a slow server yields a single timeout error after 10 seconds.
     */
    private DefaultRetryPolicy retryPolicy() {
        if (defaultRetryPolicy == null)
            defaultRetryPolicy = new DefaultRetryPolicy(10000, 0, 1f);
        return defaultRetryPolicy;
    }

    /**
     * Synchronized so concurrent first calls don't each create a queue or analytics handle; once
     * both exist, later Context arguments are ignored.
     */
    synchronized public static VolleyHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyHelper();
        }
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        mInstance.getHttpRequestQueue(context);
        return mInstance;
    }

    private void getHttpRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // Volley.newRequestQueue creates and starts a queue, so creating it once keeps a
            // single set of dispatcher threads.
            mRequestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Does nothing if getInstance has not yet created the queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * Logs the payload, then queues a POST to the social login URL. The result arrives later on
     * the listeners, not as a return value. If the queue was never created through getInstance,
     * this throws NullPointerException.
     */
    public void socialLogin(int apiIndex, JSONObject data, ApiObserver apiObserver) {
        Utils.Companion.log("social-login-json", data.toString());
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.Companion.getSOCIAL_LOGIN_URL(), data,
                new VolleyResponseListner(apiIndex, apiObserver), new VolleyErrorListener(apiIndex, apiObserver, data)) {
        };
        jsonObjectRequest.setRetryPolicy(retryPolicy());
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Same flow as socialLogin, but against the signup URL; pass customSignupRequest as apiIndex
     * so the listeners log the sign-up events.
     */
    public void customSignup(int apiIndex, JSONObject data, ApiObserver apiObserver) {
        Utils.Companion.log("customSignup-json", data.toString());
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.Companion.getSIGNUP_URL(), data,
                new VolleyResponseListner(apiIndex, apiObserver), new VolleyErrorListener(apiIndex, apiObserver, data)) {
        };
        jsonObjectRequest.setRetryPolicy(retryPolicy());
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Queues a POST to the login URL without logging the payload; pass loginRequest so analytics
     * records normal-login events.
     */
    public void login(int apiIndex, JSONObject data, ApiObserver apiObserver) {
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.Companion.getLOGIN_URL(), data,
                new VolleyResponseListner(apiIndex, apiObserver), new VolleyErrorListener(apiIndex, apiObserver, data)) {
        };
        jsonObjectRequest.setRetryPolicy(retryPolicy());
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Queues a POST to the password reset URL. Its code, forgotPasswordRequest, matches no
     * analytics branch, so only the observer hears of the outcome.
     */
    public void forgotPassword(int apiIndex, JSONObject data, ApiObserver apiObserver) {
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.Companion.getFORGOT_PASSWORD_URL(), data,
                new VolleyResponseListner(apiIndex, apiObserver), new VolleyErrorListener(apiIndex, apiObserver, data)) {
        };
        jsonObjectRequest.setRetryPolicy(retryPolicy());
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Request indices the listeners test. Any other index still reaches the observer but logs no
     * analytics event. For example, 102 logs normal-login on success and normal-login-error on
     * failure.
     */
    public interface serverRequestCode {
        int socialLoginRequest = 100;
        int customSignupRequest = 101;
        int loginRequest = 102;
        int forgotPasswordRequest = 103;
    }

    /**
     * Static nested class, so it reads the static mFirebaseAnalytics. That is set only in
     * getInstance.
     */
    private static class VolleyErrorListener implements Response.ErrorListener {
        int requestCode;
        ApiObserver apiObserver;
        JSONObject jsonObject;
        /**
         * Leaves jsonObject null; the request methods use the three-argument form.
         */
        public VolleyErrorListener(int requestCode, ApiObserver apiObserver) {
            this.requestCode=requestCode;
            this.apiObserver=apiObserver;
        }
        public VolleyErrorListener(int requestCode, ApiObserver apiObserver, JSONObject jsonObject) {
            this.requestCode=requestCode;
            this.apiObserver=apiObserver;
            this.jsonObject=jsonObject;
        }

        /**
         * Tells the observer first; analytics events are logged only when an observer is present.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Utils.Companion.log("volley error", volleyError.toString() + " - " + this.requestCode);
            if (this.apiObserver != null) {
                this.apiObserver.apiErrorResponse(this.requestCode, volleyError);
                if (requestCode == serverRequestCode.customSignupRequest) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sign-up-error");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }

                if (requestCode == serverRequestCode.loginRequest) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "normal-login-error");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }
            }
            // networkResponse is null for failures with no HTTP reply, such as a timeout.
            // Otherwise the body is decoded as UTF-8 and logged, and a non-JSON body only produces
            // a logged exception.
            if (volleyError.networkResponse != null) {
                try {
                    String res = new String(volleyError.networkResponse.data, "UTF-8");
                    Utils.Companion.log("error body", res);
                    JSONObject obj = new JSONObject(res);
                } catch (Exception e) {
                    Utils.Companion.log("exception on-error", e.toString());
                }
            }
        }
    }

    /**
     * Static so it holds no reference to the helper; it reaches analytics through the static
     * field.
     */
    private static class VolleyResponseListner implements Response.Listener<JSONObject> {
        int requestCode;
        ApiObserver apiObserver;

        VolleyResponseListner(int requestCode, ApiObserver apiObserver) {
            this.requestCode = requestCode;
            this.apiObserver = apiObserver;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            if (this.apiObserver != null) {
                Utils.Companion.log("response - " + this.requestCode, jsonObject.toString());
                // The observer is called before analytics, so a missing userId key never blocks
                // delivery of the response. isSuccess is always true here because Volley sends
                // failures to the error listener instead.
                this.apiObserver.apiResponse(true, this.requestCode, jsonObject.toString());
                try {
                    // The event name comes from data.user.userId, not the email, which is personal
                    // data. If any of these keys is missing, a JSONException is thrown and caught
                    // below, and no event is logged.
                    if (requestCode == serverRequestCode.socialLoginRequest) {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "social-login");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, jsonObject.getJSONObject("data").getJSONObject("user").getString("userId"));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    }

                    if (requestCode == serverRequestCode.customSignupRequest) {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "sign-up");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, jsonObject.getJSONObject("data").getJSONObject("user").getString("userId"));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    }

                    if (requestCode == serverRequestCode.loginRequest) {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "normal-login");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, jsonObject.getJSONObject("data").getJSONObject("user").getString("userId"));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Inner class for plain String responses: it passes the body through unparsed and, unlike the
     * JSON listener, logs no analytics. The constructor overwrites the -1 and null defaults.
     */
    private class VolleyStringResponseListner implements Response.Listener<String> {

        int apiIndex = -1;
        ApiObserver apiObserver = null;

        VolleyStringResponseListner(int apiIndex, ApiObserver apiObserver) {
            this.apiIndex = apiIndex;
            this.apiObserver = apiObserver;
        }

        @Override
        public void onResponse(String response) {
            if (this.apiObserver != null) {
                Utils.Companion.log("response", response);
                this.apiObserver.apiResponse(true, this.apiIndex, response);
            }
        }
    }
}
