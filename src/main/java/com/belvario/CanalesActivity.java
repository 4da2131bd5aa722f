/*
 * Lets the user choose which channels to subscribe to. On creation it posts the user's id and city
 * to a list endpoint, turns each element of the response's "data" array into an ExpCanales, and
 * shows them in the list view through a CanalesAdapter. The send button walks the adapter, joins
 * the ids of subscribed channels with "|" and posts them to a register endpoint, closing the
 * screen on HTTP 200. Cancel closes it without sending. The adapter field stays null until the
 * list has loaded.
 */
package com.belvario;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.CanalesAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpCanales;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanalesActivity extends MyActivity {

    /**
     * Null until the list response has been parsed; the send handler returns early while it is
     * null.
     */
    CanalesAdapter canalesAdapter;
    List<ExpCanales> lExpCanales;
    private GridView dataGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canales);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_canales);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_canales);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        lt = new LoadToast(this);
        // Created before initComponents because the asynchronous list callback appends into it.
        lExpCanales = new ArrayList<>();
        initComponents();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("TransportePublicoListActivity").build());
        analityticsFacebook.logEvent("TransportePublicoListActivity");
    }

    private void initComponents() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("usr_id", admUsuario.getUsr_id());
        params.put("usr_ciudad", admUsuario.getUsr_ciudad());
        aq.ajax("http://admin.transit.example/mkCanal/jsonList", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Any status other than 200 only logs. The list stays empty and the adapter stays
                // null, so a later send click does nothing.
                if (status.getCode() == 200) {
                    try {
                        JSONArray jsonArray = object.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExpCanales expCanal = new ExpCanales(jsonArray.getJSONObject(i));
                            lExpCanales.add(expCanal);
                        }
                        canalesAdapter = new CanalesAdapter(getApplicationContext(), CanalesActivity.this, lExpCanales);
                        aq.id(R.id.list_canales).adapter(canalesAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("TAG", "algo paso");
                }
            }
        });


        aq.id(R.id.btn_cancelar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aq.id(R.id.btn_enviar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to send until the channel list has loaded
                if (canalesAdapter == null) return;
                lt.setText("Procesando...");
                lt.show();
                Map<String, Object> params = new HashMap<>();
                params.put("urs_id", admUsuario.getUsr_id());
                params.put("urs_ciudad", admUsuario.getUsr_ciudad());
                String lIdCanales = "";
                // Reads each channel's subscribed flag back through the adapter, so the state sent
                // is whatever the items hold at click time.
                for (int i = 0; i < canalesAdapter.getCount(); i++) {
                    ExpCanales eCanal = (ExpCanales) canalesAdapter.getItem(i);
                    if (eCanal.getCan_suscrito()) {
                        lIdCanales += eCanal.getCan_id() + "|";
                    }
                }
                // Drops the trailing separator: subscribed ids 3 and 7 build "3|7|" and send
                // "3|7". With none subscribed the loop adds nothing and an empty string is sent.
                if (lIdCanales.length() > 0) {
                    lIdCanales = lIdCanales.substring(0, lIdCanales.length() - 1);
                }
                params.put("lIdCanales", lIdCanales);

                aq.ajax("http://admin.transit.example/mkCanal/jsonRegistrar", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // On 200 the toast shows success and the screen closes. Otherwise it shows
                        // an error and the user stays on the screen and can press send again.
                        if (status.getCode() == 200) {
                            lt.success();
                            finish();
                        } else {
                            lt.error();
                        }
                        CanalesActivity.this.enable(true);
                    }
                });

            }
        });
    }


}
