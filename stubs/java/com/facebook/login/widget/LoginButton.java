// Stand-in for the Facebook SDK LoginButton: a plain Button; a click signs in the account named by the system
// properties stub.facebook.id / stub.facebook.name (onSuccess), or cancels when they are unset (onCancel).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
    }

    /** Every account signs in with the same rights, so the permissions are not kept. */
    public void setReadPermissions(String... permissions) {
    }

    /** Replaces any callback registered before. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        FacebookCallback<LoginResult> current = callback;
        if (current != null) {
            String id = System.getProperty("stub.facebook.id");
            String name = System.getProperty("stub.facebook.name");
            if (id != null && id.length() > 0 && name != null && name.length() > 0) {
                current.onSuccess(new LoginResult(new AccessToken("stub-facebook-token-" + id, id)));
            } else {
                current.onCancel();
            }
            handled = true;
        }
        return handled;
    }
}
