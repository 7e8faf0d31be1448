package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Facebook Login (the Facebook service is not rebuilt): it starts the login screen for
 * a result with a request code of its own. That result carries the profile (name, email) in its
 * extras when RESULT_OK, or an "error" extra when the login failed.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;
    private Set<String> permissions = new LinkedHashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new LinkedHashSet<>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                // Every requested permission is reported here as recently granted. The Facebook
                // SDK reports only the permissions the returned token actually holds.
                callback.onSuccess(new LoginResult(new AccessToken(data.getExtras()), permissions));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }
}
