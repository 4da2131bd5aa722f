/*
 * Draws one line's routes on a map. It reads the line id and name from the intent, and once the
 * map is available it centres the camera on a fixed point at zoom 14. For a positive id it then
 * draws each route as a polyline, built from points loaded from the local store in pto_orden
 * order. The first route uses one colour and fills rut_a; every later route uses another colour
 * and overwrites rut_b. setUpMapIfNeeded runs from both onCreate and onResume, and the null check
 * on mMap keeps the setup to a single run.
 */
package com.belvario;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.TrpPunto;
import com.belvario.dbmodels.TrpRuta;
import com.belvario.utils.EncriptUtil;
import com.orm.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TransportePublicoRutasActivity extends MyActivity {

    private GoogleMap mMap; // Might be null if Google Play services APK is not available.

    /**
     * 0 means no line was given; setUpMap then only moves the camera.
     */
    private int lin_id = 0;
    private String lin_nombre = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transporte_publico_rutas);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Must run before setUpMapIfNeeded so that lin_id and lin_nombre are set when setUpMap
        // reads them.
        initActivity();
        setUpMapIfNeeded();
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    private void initActivity(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Read with getInt, so a missing key leaves 0 and no routes are drawn.
            lin_id = bundle.getInt("lin_id");
            lin_nombre = bundle.getString("lin_nombre");

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("TransportePublicoRutasActivity").build());
        analityticsFacebook.logEvent("TransportePublicoRutasActivity");
    }

    /**
     * If the fragment does not yet return a map, mMap stays null and the setup is tried again on
     * the next onResume.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }
    private void setUpMap() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(-17.78320, -63.182140)).zoom(14).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        if(lin_id > 0){
            getSupportActionBar().setTitle(lin_nombre);
            List<TrpRuta> trpRutaList = TrpRuta.getByLinId(lin_id);
            if(trpRutaList != null){
                for(int i=0; i < trpRutaList.size(); i++){
                    // rut_id is matched against the value that EncriptUtil.Encript returns for the
                    // route id, not the plain id. StringUtil.toSQLName turns the field names into
                    // column names.
                    List<TrpPunto> puntos = TrpPunto.find(TrpPunto.class, StringUtil.toSQLName("rut_id")
                            + " = ? ORDER BY "
                            + StringUtil.toSQLName("pto_orden") + " ASC",
                            EncriptUtil.Encript(String.valueOf(trpRutaList.get(i).getRut_id())));
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    for(int j=0; j < puntos.size(); j++){
                        // pto_coor_x is used as the latitude and pto_coor_y as the longitude, each
                        // parsed from a string; a non-numeric value throws NumberFormatException.
                        points.add(new LatLng(Double.parseDouble(puntos.get(j).getPto_coor_x()), Double.parseDouble(puntos.get(j).getPto_coor_y())));
                    }
                    // For example, with three routes the first goes to rut_a, and the third's
                    // description replaces the second's in rut_b.
                    if(i == 0){
                        mMap.addPolyline(new PolylineOptions().width(4).color(0x6600FF00).addAll(points));
                        aq.id(R.id.rut_a).text(trpRutaList.get(i).getRut_descripcion());
                    } else{
                        mMap.addPolyline(new PolylineOptions().width(4).color(0x660000FF).addAll(points));
                        aq.id(R.id.rut_b).text(trpRutaList.get(i).getRut_descripcion());
                    }
                }
            }
        }
    }
}
