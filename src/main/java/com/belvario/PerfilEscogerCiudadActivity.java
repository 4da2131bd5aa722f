/*
 * Lets the user pick a city for their profile. Only one button saves; the other shows a "coming
 * soon" toast. Saving sets a city code and fixed coordinate strings on admUsuario and posts them,
 * then stores the server's returned user in preferences. It opens the splash screen when the
 * target is REGISTER. One loading toast is created in onCreate and reused by each update.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.MyActivity;
import com.belvario.models.AdmUsuario;

import java.util.HashMap;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfilEscogerCiudadActivity extends MyActivity {

    /**
     * Stays REGISTER only when the intent has no extras; otherwise it takes the target extra.
     */
    private String target = "REGISTER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_perfil_escoger_ciudad);
        getTarget();
        init();
        // Created once here, so each updateUsuario call reuses the same toast instead of building
        // a new one.
        lt = new LoadToast(this);
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("PerfilEscogerCiudadActivity")
                .build());
        analityticsFacebook.logEvent("PerfilEscogerCiudadActivity");
    }

    private void getTarget() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            target = extras.getString("target");
        }
    }

    private void init() {
        // Only the current city's icon is highlighted; for any other code both buttons keep their
        // layout images.
        if (admUsuario.getUsr_ciudad().equals("SCZ")) {
            aq.id(R.id.btn_santa_cruz).image(R.drawable.ic_santa_cruz);
        } else {
            if (admUsuario.getUsr_ciudad().equals("LPZ")) {
                aq.id(R.id.btn_la_paz).image(R.drawable.ic_la_paz);
            }
        }

        aq.id(R.id.btn_la_paz).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button changes neither the selection nor the profile; it only shows the
                // toast.
                muyPronto();
            }
        });
        aq.id(R.id.btn_santa_cruz).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icons switch before the request, so they show the new choice even if the
                // update then fails.
                aq.id(R.id.btn_la_paz).image(R.drawable.ic_la_paz_uncheked);
                aq.id(R.id.btn_santa_cruz).image(R.drawable.ic_santa_cruz);
                admUsuario.setUsr_ciudad("SCZ");
                // The coordinates are stored as strings on the working copy and sent as such.
                admUsuario.setUsr_posicion_lat("-17.78320");
                admUsuario.setUsr_posicion_lon("-63.18214");
                updateUsuario();
            }
        });
    }

    public void updateUsuario() {
        enable(false);
        lt.setText("Actualizando...");
        lt.show();
        // Only the id, city and coordinates are sent, leaving the other profile fields out of this
        // request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("usr_id", admUsuario.getUsr_id());
        params.put("usr_ciudad", admUsuario.getUsr_ciudad());
        params.put("usr_posicion_lat", admUsuario.getUsr_posicion_lat());
        params.put("usr_posicion_lon", admUsuario.getUsr_posicion_lon());

        aq.ajax("https://admin.perfil-app.example/admUsuario/jsonActualizar", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        // The server's data object replaces the stored user; a parse error skips
                        // the navigation and leaves the screen open.
                        new AdmUsuario(json.getJSONObject("data")).SetPreferences();
                        if (target.equals("REGISTER")) {
                            Intent intent = new Intent(PerfilEscogerCiudadActivity.this, SplashActivity.class);
                            startActivity(intent);
                        }
                        // finish() runs before the success animation and before enable(true); the
                        // callback keeps running after it.
                        finish();
                        lt.success();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lt.error();
                    }
                } else {
                    lt.error();
                }
                enable(true);
            }
        });
    }

    private void muyPronto() {
        // The application context is used, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(), "Muy pronto estara disponible esta funcionalidad", Toast.LENGTH_LONG).show();
    }
}
