/*
 * Sets up in onCreate the state that subclasses use: TAG from the runtime class name, an AQuery
 * bound to the activity, the user read from stored preferences and the application-wide analytics
 * tracker. Subclasses must call super.onCreate before touching aq, admUsuario or mTracker. enable
 * toggles touch blocking around requests, and printKeyHash writes signature hashes to the log.
 */
package com.belvario.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.belvario.MyApplication;
import com.belvario.models.AdmUsuario;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Base of every screen: AQuery, the progress toast, analytics and the stored user.
 */
public class MyActivity extends AppCompatActivity {

    protected String TAG;
    protected Context mContext;
    protected AQuery aq;
    protected LoadToast lt;
    protected Tracker mTracker;
    protected AppEventsLogger analityticsFacebook;
    protected AdmUsuario admUsuario;
    protected int NotificacionesPendientes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mContext = this;
        aq = new AQuery(this);
        admUsuario = AdmUsuario.GetPreferences();
        // The cast requires the manifest's application class to be MyApplication; any other class
        // throws ClassCastException.
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
    }

    /**
     * false blocks the screen's touches while a request runs; true gives them back.
     */
    public void enable(boolean enabled) {
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // FLAG_NOT_TOUCHABLE makes the window ignore every touch. Each enable(false) therefore
            // needs a matching enable(true), or the screen stays unresponsive.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Logs the key hash of the app's signature, which Facebook login needs registered.
     */
    public void printKeyHash(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // A null signature array ends the method without logging anything.
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                // Computes one SHA digest per signing certificate, encoded as Base64 without line
                // breaks.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, "KeyHash", e);
        }
    }
}
