/*
 * Runs the home map. onCreate registers a camera listener, so every camera move loads the stored
 * places near the new centre. If the intent carries lug_latitud, a destination marker goes there;
 * otherwise the camera animates to the user's city centre at zoom 15. The search button sends the
 * typed text to the server and shows the results in two lists. setDireccion replaces the single
 * destination marker and hides both lists. lugaresDibujados grows with each drawn place, so later
 * camera moves add markers only for places not yet drawn.
 */
package com.belvario;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belvario.components.LlegarDireccionAdapter;
import com.belvario.components.LlegarLugarAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpLugar;
import com.belvario.utils.EncriptUtil;
import com.belvario.utils.GeoUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home map: the destination passed in lug_latitud/lug_longitud, a search of places whose results
 * set the destination, the stored places near the camera, and the way to the main menu.
 */
public class MapActivity extends MyActivity {

    private GoogleMap mMap;
    private Marker mDestino;
    // stored (encrypted) lug_id of every place already drawn, in SQL quote form
    private String lugaresDibujados = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The listener is registered before the first camera animation, so the initial move
        // already draws the nearby places.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                dibujarLugares(cameraPosition.target);
            }
        });

        Bundle extras = getIntent().getExtras();
        // Only the latitude key is checked; getDouble returns 0.0 for an absent lug_longitud.
        if (extras != null && extras.containsKey("lug_latitud")) {
            setDireccion(extras.getDouble("lug_latitud"), extras.getDouble("lug_longitud"), "Destino");
        } else {
            // getCenterByCiudad gives the La Paz centre for "LPZ" and the Santa Cruz centre for
            // any other city value.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(GeoUtils.getCenterByCiudad(admUsuario.getUsr_ciudad())).zoom(15).build()));
        }

        aq.id(R.id.map_btn_buscar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buscar(aq.id(R.id.map_buscar).getText().toString());
            }
        });
        aq.id(R.id.btn_menu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MapActivity.this, MainMenuActivity.class));
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * Marks the destination with its label and moves the camera to it.
     */
    public void setDireccion(double latitud, double longitud, String nombre) {
        LatLng latLng = new LatLng(latitud, longitud);
        // At most one destination marker exists: the previous one is removed before the new one is
        // added.
        if (mDestino != null) mDestino.remove();
        mDestino = mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_circle_red))
                .position(latLng)
                .title(nombre));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // Both search result lists are hidden once a destination is set.
        aq.id(R.id.list_llegar_lugares).gone();
        aq.id(R.id.list_llegar_direcciones).gone();
    }

    /**
     * The criteria is URL-encoded with Uri.encode, so spaces and accents survive in the query
     * string; the city code is inserted as it is.
     */
    private void buscar(String criteria) {
        String url = String.format("https://admin.sitio.example/expLugar/jsonListLugar?lug_ciudad=%s&criteria=%s",
                admUsuario.getUsr_ciudad(), Uri.encode(criteria));
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A non-200 reply is dropped without notice, and the lists keep whatever they
                // showed before.
                if (status.getCode() != 200) return;
                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    List<ExpLugar> lugares = new ArrayList<ExpLugar>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        lugares.add(new ExpLugar(jsonArray.getJSONObject(i)));
                    }
                    // Both lists receive the same place list, each through its own adapter, and
                    // both are made visible.
                    aq.id(R.id.list_llegar_lugares).adapter(new LlegarLugarAdapter(MapActivity.this, lugares, MapActivity.this)).visible();
                    aq.id(R.id.list_llegar_direcciones).adapter(new LlegarDireccionAdapter(MapActivity.this, lugares, MapActivity.this)).visible();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws the stored places around the point that are not drawn yet.
     */
    private void dibujarLugares(LatLng centro) {
        // The string of drawn ids is passed to the lookup so those places are excluded; a null
        // result means there is nothing to draw.
        List<ExpLugar> lugares = ExpLugar.getLugaresByPoint(centro, lugaresDibujados);
        if (lugares == null) return;
        for (ExpLugar lugar : lugares) {
            mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_circle_red))
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(lugar.getLug_coor_x(), lugar.getLug_coor_y()))
                    .title(lugar.getLug_nombre()));
            // Each id is encrypted and wrapped in single quotes. After two places the string reads
            // 'A','B', where A and B stand for the encrypted ids.
            String id = "'" + EncriptUtil.Encript(String.valueOf(lugar.getLug_id())) + "'";
            // The first id goes in without a leading comma.
            lugaresDibujados += lugaresDibujados.equals("") ? id : "," + id;
        }
    }
}
