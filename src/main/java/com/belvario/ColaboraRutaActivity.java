package com.belvario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.TrpLinea;
import com.belvario.dbmodels.TrpPunto;
import com.belvario.dbmodels.TrpRuta;
import com.belvario.models.AdmUsuario;
import com.belvario.utils.EncriptUtil;
import com.belvario.utils.GeoUtils;
import com.orm.StringUtil;

import fr.quentinklein.slt.LocationTracker;
import fr.quentinklein.slt.TrackerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ColaboraRutaActivity extends MyActivity {

    private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    private int lin_id = 0;
    Marker mUsuario;
    LocationTracker tracker;
    AdmUsuario usuario;
    private GoogleMap mNuevaRuta;

    TrpLinea trpLinea;
    String lRutaLatLon = "";
    ArrayList<LatLng> points = new ArrayList<LatLng>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colabora_ruta);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_transporte);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        lt = new LoadToast(this);
        initActivity();
        setUpMapIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the route keeps recording while the screen is off, so GPS stops only once the screen is gone
        if (tracker != null) {
            tracker.stopListen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retorno = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            retorno = true;
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Finalizar")
                    .setMessage("¿Esta seguro que desea finalizar la colaboracion de ruta?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    if (tracker != null) {
                                        tracker.stopListen();
                                    }
                                    Finalizar();
                                    finish();
                                }
                            }
                    ).show();
        } else {
            retorno = super.onKeyDown(keyCode, event);
        }
        return retorno;

    }


    private void initActivity() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            lin_id = (int) bundle.getLong("lin_id");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("TransportePublicoRutasActivity").build());
    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play
     * services APK is correctly installed) and the map has not already been
     * instantiated.. This will ensure that we only ever call
     * {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p/>
     * If it isn't installed {@link SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView
     * MapView}) will show a prompt for the user to install/update the Google
     * Play services APK on their device.
     * <p/>
     * A user can return to this FragmentActivity after following the prompt and
     * correctly installing/updating/enabling the Google Play services. Since
     * the FragmentActivity may not have been completely destroyed during this
     * process (it is likely that it would only be stopped or paused),
     * {@link #onCreate(Bundle)} may not be called again so we should call this
     * method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Moves the camera and loads the selected line, fetching it from the
     * server when it is not stored locally.
     * <p/>
     * This should only be called once and when we are sure that {@link #mMap}
     * is not null.
     */
    private void setUpMap() {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(-17.78320, -63.18214)) // Sets the center of the map
                .zoom(14)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        if (lin_id > 0) {
            trpLinea = TrpLinea.getById(lin_id);
            if (trpLinea == null) {
                updateLineaData(lin_id);
            } else {
                CargarDatos(trpLinea);
            }
        }
    }

    private void inicializarGPS() {
        usuario = AdmUsuario.GetPreferences();
        mNuevaRuta = ((SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.map)).getMap();


        final LatLng center;
        if (!usuario.getUsr_posicion_lat().equals("") && !usuario.getUsr_posicion_lon().equals("") && !usuario.getUsr_posicion_lat().equals("null") && !usuario.getUsr_posicion_lon().equals("null")) {
            center = new LatLng(Double.parseDouble(usuario.getUsr_posicion_lat()), Double.parseDouble(usuario.getUsr_posicion_lon()));
        } else {
            center = GeoUtils.getCenterByCiudad(usuario.getUsr_ciudad());
        }
        mUsuario = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_person_blue)).position(center));

        tracker = new LocationTracker(this, (new TrackerSettings())
                .setUseGPS(true)
                .setUseNetwork(false)
                .setUsePassive(false)
                .setMetersBetweenUpdates(50)) {
            @Override
            public void onLocationFound(Location location) {
                // Records the point, redraws the collected route and moves the user marker
                lRutaLatLon += location.getLatitude() + "," + location.getLongitude() + "|";
                points.add(new LatLng(location.getLatitude(), location.getLongitude()));
                mNuevaRuta.addPolyline(new PolylineOptions().width(4).color(0x660000ff).addAll(points));
                mUsuario.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            }

            @Override
            public void onTimeout() {
            }
        };
    }

    public void updateLineaData(final int lin_id) {
        this.enable(false);
        lt.setText("Procesando...");
        lt.show();
        Map<String, Object> params = new HashMap<>();
        params.put("lin_id", lin_id);
        aq.ajax("http://admin.transit.example/trpLinea/jsonGetLinea", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        TrpLinea.updateLineaData(data);
                        trpLinea = TrpLinea.getById(lin_id);
                        CargarDatos(trpLinea);
                        lt.success();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lt.error();
                    }
                } else {
                    lt.error();
                }
                ColaboraRutaActivity.this.enable(true);
            }
        });


    }

    public void CargarDatos(TrpLinea trpLinea) {
        getSupportActionBar().setTitle(trpLinea.getLin_nombre());
        aq.id(R.id.col_img_micro).image("http://admin.transit.example/images/lineas/sm/" + trpLinea.getLin_imagen(), true, true);

        List<TrpRuta> trpRutaList = TrpRuta.getByLinId(lin_id);

        if (trpRutaList != null) {
            for (int i = 0; i < trpRutaList.size(); i++) {
                List<TrpPunto> puntos = TrpPunto.find(TrpPunto.class, StringUtil.toSQLName("rut_id") + " = '" + EncriptUtil.Encript(String.valueOf(trpRutaList.get(i).getRut_id())) + "' ORDER BY " + StringUtil.toSQLName("pto_orden") + " ASC");
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                for (int j = 0; j < puntos.size(); j++) {
                    points.add(new LatLng(Double.parseDouble(puntos.get(j).getPto_coor_x()), Double.parseDouble(puntos.get(j).getPto_coor_y())));
                }
                if (i == 0) {
                    mMap.addPolyline(new PolylineOptions().width(4).color(0x6600ff00).addAll(points));
                    aq.id(R.id.rut_a).text(trpRutaList.get(i).getRut_descripcion());
                } else {
                    mMap.addPolyline(new PolylineOptions().width(4).color(0x660000ff).addAll(points));
                    aq.id(R.id.rut_b).text(trpRutaList.get(i).getRut_descripcion());
                }
            }
        }

        inicializarGPS();
    }


    public void Finalizar() {
        this.enable(false);
        lt.setText("Procesando...");
        lt.show();
        Map<String, Object> params = new HashMap<>();
        params.put("lin_id", lin_id);
        if (lRutaLatLon.length() > 0) {
            lRutaLatLon = lRutaLatLon.substring(0, lRutaLatLon.length() - 1);
        }
        params.put("lRutaLatLon", lRutaLatLon);
        aq.ajax("http://admin.transit.example/trpLinea/jsonGetColaborarRuta", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {

                    lt.success();
                } else {
                    lt.error();
                }
                ColaboraRutaActivity.this.enable(true);
            }
        });

    }


}
