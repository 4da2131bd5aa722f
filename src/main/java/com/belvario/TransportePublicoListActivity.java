/*
 * Shows the transit lines of the user's city in a grid loaded from the server, narrowed by a
 * search box; tapping a cell opens the detail screen for that line. onCreate wires the grid and
 * buttons and then starts the request. On success, the callback builds the adapter from each
 * entry's "Linea" object. Text typed in the search box goes to the adapter's filter once the
 * adapter exists. The minibus and trufi buttons only show a coming-soon toast.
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
import com.facebook.appevents.AppEventsLogger;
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

public class TransportePublicoListActivity extends MyActivity {

    private GridView dataGrid;
    /**
     * Filled by the request callback and handed to the adapter.
     */
    private ArrayList<TrpLinea> data;
    /**
     * Null until the first successful load; the search watcher checks for that before filtering.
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
        // Created before initActivity, which shows it while the request runs.
        lt = new LoadToast(this);
        initComponents();
        initActivity();
        data = new ArrayList<TrpLinea>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        analityticsFacebook = AppEventsLogger.newLogger(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("TransportePublicoListActivity").build());
        analityticsFacebook.logEvent("TransportePublicoListActivity");
    }
    private void initComponents(){

        dataGrid = (GridView) findViewById(R.id.trp_grid);
        dataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id that the adapter reports is sent as a long "lin_id", which the detail
                // screen reads with getLong.
                startActivity(new Intent(TransportePublicoListActivity.this, TransportePublicoDetalleActivity.class).putExtra("lin_id",  l));
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        aq.id(R.id.trp_minibuses).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muyPronto();
            }
        });
        aq.id(R.id.trp_trufis).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muyPronto();
            }
        });
    }
    private void initActivity() {
        // si el usuario esta en la ciudad SCZ
        // ocultar la opcion de MINIBUSES
        if( admUsuario.getUsr_ciudad().equals("SCZ")){
            // The minibus button is hidden for users whose city is "SCZ"; the trufi button stays.
            aq.id(R.id.trp_minibuses).visibility(View.GONE);
        }
        // LOCKAR LA PANTALLA
        enable(false);
        lt.setText("procesando...");
        lt.show();

        // Ahora creamos un map con los parametros de envio
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lin_ciudad", admUsuario.getUsr_ciudad());
        // The line type is fixed to "A" for every request from this screen.
        params.put("lin_tipo", "A");
        params.put("usr_id", admUsuario.getUsr_id());

        // Ahora cargemos de la data del servidor
        aq.ajax("http://admin.rutasbus.example/trpLinea/jsonList", params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if(status.getCode() == 200){
                    // llenemos la data
                    try {
                        JSONArray jsonData = json.getJSONArray("data");

                        for(int i = 0; i < jsonData.length(); i++){
                            // Each element must wrap the line in a "Linea" object. A missing key
                            // jumps to the catch block, which leaves the lines already added in
                            // data but sets no adapter.
                            data.add(new TrpLinea(jsonData.getJSONObject(i).getJSONObject("Linea")));
                        }

                        trp = new TransportesPublicoAdapter(getApplicationContext(), data, 1);
                        dataGrid.setAdapter(trp);
                        lt.success();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        lt.error();
                    }
                } else{
                    Toast.makeText(TransportePublicoListActivity.this, "ERROR: ", Toast.LENGTH_SHORT).show();
                    lt.error();
                }
                // Unlocks the screen whatever the outcome, because the screen was locked before
                // the request.
                enable(true);
            }
        });
        // The watcher is attached right after the request is sent, so typing before the reply
        // arrives filters nothing, because trp is still null.
        aq.id(R.id.trp_buscar).getEditText().addTextChangedListener(watcher);
    }
    private final TextWatcher watcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // When user changed the Text
            if (trp != null) {
                // The whole current text of the box is passed on every change, not only the edited
                // part.
                trp.getFilter().filter(aq.id(R.id.trp_buscar).getText());
            }
        }
    };
    private void muyPronto(){
        Toast.makeText(getApplicationContext(), "Muy pronto estara disponible esta funcionalidad", Toast.LENGTH_LONG).show();
    }
}
