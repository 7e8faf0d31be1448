package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API "me" request (the Graph API is not rebuilt): it answers
 * on the main thread with the requested fields that the token's profile has.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This returns nothing and answers from the token's own profile. The Facebook SDK instead
     * sends the request over the network and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        JSONObject object = new JSONObject();
        for (String field : parameters.getString("fields", "").split(",")) {
            if (!accessToken.profile.containsKey(field)) continue;
            try {
                object.put(field, accessToken.profile.getString(field));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(object, new GraphResponse(object)));
    }
}
