/*
 * Shows a static about screen with an info icon in the action bar. Each time it comes to the
 * foreground it reports a view event to Google Analytics and to the Facebook app-events logger
 * created in onCreate.
 */
package com.belvario;

import android.os.Bundle;
import android.view.Window;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.MyActivity;

public class AcercaDeActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of the layout inflation.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_acerca_de);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_info);
        getSupportActionBar().setLogo(R.drawable.ic_info);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // onResume logs through this logger, and onCreate always runs before the first onResume,
        // so it is set before use.
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("AcercaDeActivity").build());
        analityticsFacebook.logEvent("AcercaDeActivity");
    }

}
