// Stand-in for the Facebook SDK GraphRequest: a "me" request answered from the system properties
// stub.facebook.id / stub.facebook.name; contacts no server.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The answer always holds id and name, so the requested fields are not kept. */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Posts the answer to the main looper: {"id":..., "name":...} of the signed-in account, or, when
     * the properties are unset or name another user than the token, an error answer (null JSONObject).
     */
    public void executeAsync() {
        final GraphResponse response = makeResponse();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse makeResponse() {
        String id = System.getProperty("stub.facebook.id");
        String name = System.getProperty("stub.facebook.name");
        try {
            if (id == null || id.length() == 0 || name == null || name.length() == 0) {
                return error("No user is signed in");
            }
            if (accessToken == null || !id.equals(accessToken.getUserId())) {
                return error("The access token does not belong to the signed-in user");
            }
            JSONObject me = new JSONObject();
            me.put("id", id);
            me.put("name", name);
            return new GraphResponse(me, me.toString());
        } catch (JSONException e) {
            throw new FacebookException("could not build the answer", e);
        }
    }

    private static GraphResponse error(String message) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("message", message);
        body.put("type", "OAuthException");
        body.put("code", 190);
        JSONObject wrapper = new JSONObject();
        wrapper.put("error", body);
        return new GraphResponse(null, wrapper.toString());
    }
}
