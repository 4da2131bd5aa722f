/*
 * Shows one transit line: it reads a line id from the launching intent, takes the line from the
 * local store or, when it is not there, fetches it from the server, stores it and reads it back,
 * then renders it. Rendering sets the action bar title and image, lists the street names from the
 * line's rutero records, and writes an origin, destination and distance summary for one of the
 * line's routes, chosen by two radio buttons. Tapping the routes view opens the map screen with
 * the line's id and name. trpLinea is shared by initActivity, the radio handler, the click
 * listeners and the fetch callback.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.TrpLinea;
import com.belvario.dbmodels.TrpLineaRutero;
import com.belvario.dbmodels.TrpRuta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportePublicoDetalleActivity extends MyActivity {

    /**
     * Current line, set either from the local store or after a successful server fetch; the click
     * and radio handlers assume it is already set.
     */
    TrpLinea trpLinea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transporte_publico_detalle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        analityticsFacebook = AppEventsLogger.newLogger(this);
        // The progress toast must exist before initActivity, because initActivity may start a
        // fetch that shows it.
        lt = new LoadToast(this);
        initActivity();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("TransportePublicoDetalleActivity").build());
        analityticsFacebook.logEvent("TransportePublicoDetalleActivity");
    }

    /**
     * Only the button that has just become checked acts: the first radio shows route index 1 and
     * the second shows index 2.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.lin_rut_1:
                if (checked)
                    display_linea(trpLinea, 1);
                break;
            case R.id.lin_rut_2:
                if (checked)
                    display_linea(trpLinea, 2);
                break;
        }
    }

    private void initActivity(){

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){

            // The id comes in as a long extra, which is how the list screen sends it, and is
            // narrowed to int; a missing key gives 0.
            int lin_id = (int) bundle.getLong("lin_id");

            trpLinea = TrpLinea.getById(lin_id);

            // A null result means the line is not stored locally, so it is fetched instead; the
            // display then happens later, in the fetch callback.
            if(trpLinea != null){
                display_linea(trpLinea, 1);
            } else{
                updateLineaData(lin_id);
            }
        }
        // COMPONENTES DE LA ACTIVIDAD
        aq.id(R.id.lin_rutas).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the id and the name so the map screen can load the routes and set its
                // title without another lookup.
                startActivity(new Intent(TransportePublicoDetalleActivity.this, TransportePublicoRutasActivity.class)
                        .putExtra("lin_id", trpLinea.getLin_id())
                        .putExtra("lin_nombre", trpLinea.getLin_nombre())
                );
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        aq.id(R.id.btn_trayectos).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The places and stops buttons only show the coming-soon toast; the trayectos button above
        // does nothing.
        aq.id(R.id.btn_lugares).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muyPronto();
            }
        });
        aq.id(R.id.btn_paradas).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muyPronto();
            }
        });
    }

    /**
     * Locks the screen, shows progress and posts lin_id. On HTTP 200 it stores the reply's "data"
     * object through TrpLinea.updateLineaData, reads the line back by id and shows route 1. A JSON
     * error or any other status shows the error state, and the screen is unlocked on every path.
     */
    public void updateLineaData(final int lin_id){
        enable(false);
        lt.setText("Procesando...");
        lt.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lin_id",lin_id);

        aq.ajax("http://admin.rutasbus.example/trpLinea/jsonGetLinea", params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // Only an exact 200 counts as success; any other code goes to the error branch
                // without touching the store.
                if(status.getCode() == 200){
                    try {
                        JSONObject data = json.getJSONObject("data");

                        TrpLinea.updateLineaData(data);

                        // The line is read back from the store rather than built from the JSON, so
                        // the screen shows what was actually saved.
                        trpLinea = TrpLinea.getById(lin_id);

                        display_linea(trpLinea, 1);

                        lt.success();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lt.error();
                    }
                } else{
                    lt.error();
                }
                enable(true);
            }
        });
    }

    /**
     * The parameter shadows the field; rut_index is 1-based, so 1 picks the first route returned
     * for the line.
     */
    private void display_linea(TrpLinea trpLinea, int rut_index){
        getSupportActionBar().setTitle(trpLinea.getLin_nombre());

        aq.id(R.id.lin_imagen).image("http://admin.rutasbus.example/images/lineas/sm/" + trpLinea.getLin_imagen(), true, true);
        // LISTA DE LAS CALLES POR LAS QUE PASA
        List<TrpLineaRutero> trpLineaRuteroList = TrpLineaRutero.getRuteroByLinId(trpLinea.getLin_id());

        List<String> data = new ArrayList<String>();

        // One list row per rutero entry, in the order the query returns them.
        for(int i=0; i<trpLineaRuteroList.size(); i++){
            data.add(trpLineaRuteroList.get(i).getRut_nombre());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_transporte_trayecto, R.id.lin_trayecto, data);

        aq.id(R.id.lin_trayecto).adapter(dataAdapter);
        // EXTREMOS DE LA RUTA
        List<TrpRuta> trpRutas = TrpRuta.getByLinId(trpLinea.getLin_id());

        // The summary is written only when the requested route exists. For example, with a single
        // route and rut_index 2, the size 1 is less than 2, so the earlier text stays.
        if(trpRutas != null && trpRutas.size() >= rut_index){
            // Every "-" in the description becomes a destination break, so "A-B" reads Origin A,
            // Destination B. The distance string is parsed and rounded, so "12.6" shows as 13 km.
            // A non-numeric distance throws NumberFormatException.
            aq.id(R.id.rut_descripcion).text(
                Html.fromHtml("<b>Origen:</b><br/>"
                    + trpRutas.get(rut_index - 1).getRut_descripcion().replace("-", "<br/><b>Destino:</b><br/>")
                    + "<br/><b>Distancia:</b> " + Math.round(Double.parseDouble(trpRutas.get(rut_index - 1).getRut_distancia())) + " km")
            );
        }
    }

    private void muyPronto(){
        Toast.makeText(getApplicationContext(), "Muy pronto estara disponible esta funcionalidad", Toast.LENGTH_LONG).show();
    }
}
