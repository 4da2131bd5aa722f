/*
 * Lists the public transport lines of the user's city so the user can pick one to contribute a
 * route for. onCreate wires the grid and two buttons, then initActivity disables the screen, shows
 * a progress toast and posts the city, type "A" and user id to a line list endpoint. The callback
 * builds a TrpLinea from each element's nested "Linea" object, sets a TransportesPublicoAdapter on
 * the grid and re-enables the screen. Typing in the search box filters that adapter once it
 * exists. Tapping a line opens ColaboraRutaActivity with the row id as "lin_id".
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.MyActivity;
import com.belvario.components.TransportesPublicoAdapter;
import com.belvario.dbmodels.TrpLinea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColaboraListaActivity extends MyActivity {

    private GridView dataGrid;
    private ArrayList<TrpLinea> data;
    /**
     * Null until the list response arrives; the text watcher checks it before filtering.
     */
    private TransportesPublicoAdapter trp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transporte_publico);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        lt = new LoadToast(this);
        initComponents();
        initActivity();
        data = new ArrayList<>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("TransportePublicoListActivity").build());
    }

    private void initComponents() {

        dataGrid = (GridView) findViewById(R.id.trp_grid);
        dataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the id the adapter reports for the tapped row as a long extra under
                // "lin_id".
                startActivity(new Intent(ColaboraListaActivity.this, ColaboraRutaActivity.class).putExtra("lin_id", id));
            }
        });

        // The minibus and trufi buttons both only show a "coming soon" toast.
        aq.id(R.id.trp_minibuses).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muyPronto();
            }
        });

        aq.id(R.id.trp_trufis).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muyPronto();
            }
        });
    }

    private void initActivity() {
        // For the city code "SCZ" the minibus button is hidden entirely.
        if (admUsuario.getUsr_ciudad().equals("SCZ")) {
            aq.id(R.id.trp_minibuses).visibility(View.GONE);
        }
        // The screen stays disabled until the callback runs. The callback re-enables it on every
        // branch, including a parse failure, because the exception is caught before that call.
        enable(false);
        lt.setText("procesando...");
        lt.show();
        Map<String, Object> params = new HashMap<>();
        params.put("lin_ciudad", admUsuario.getUsr_ciudad());
        params.put("lin_tipo", "A");
        params.put("usr_id", admUsuario.getUsr_id());

        aq.ajax("http://admin.transit.example/trpLinea/jsonList", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        JSONArray jsonData = json.getJSONArray("data");
                        for (int i = 0; i < jsonData.length(); i++) {
                            // Each element must contain a "Linea" object. A missing one throws
                            // JSONException, which shows the error toast and leaves any rows
                            // already added unused, because no adapter is set.
                            data.add(new TrpLinea(jsonData.getJSONObject(i).getJSONObject("Linea")));
                        }
                        trp = new TransportesPublicoAdapter(getApplicationContext(), data, 1);
                        dataGrid.setAdapter(trp);
                        lt.success();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lt.error();
                    }
                } else {
                    Toast.makeText(ColaboraListaActivity.this, "ERROR: ", Toast.LENGTH_SHORT).show();
                    lt.error();
                }
                ColaboraListaActivity.this.enable(true);
            }
        });
        // The watcher is attached while the request is still pending; edits made before the
        // response are ignored by the null check on the adapter.
        aq.id(R.id.trp_buscar).getEditText().addTextChangedListener(watcher);
    }

    private void muyPronto() {
        Toast.makeText(getApplicationContext(), "Muy pronto estara disponible esta funcionalidad", Toast.LENGTH_LONG).show();
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(trp != null){
                // Filters with the search box's current text, which is the same field this watcher
                // listens to.
                trp.getFilter().filter(aq.id(R.id.trp_buscar).getText());
            }
        }
    };

}
