/*
 * Shows one public place whose lug_id comes from the launching intent's extras. The map first
 * centres on the user's stored position, or on the city centre when there is none. The place's
 * JSON then fills the name, address, description and a marker, and wires the route button. Three
 * menu buttons switch a ViewFlipper between info, location and comments pages, and the cover image
 * is picked from the user's city code.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvario.components.MyActivity;
import com.belvario.utils.GeoUtils;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

public class LugaresDetallePublicoActivity extends MyActivity {
    private GoogleMap mMap;
    private ViewFlipper mViewFlipper;
    private Animation.AnimationListener mAnimationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lugares_detalle_publico);

        // init runs first so the flipper and menu buttons are bound. The map is set up before the
        // request, so when the reply arrives its camera move overrides the initial one.
        init();
        setUpMapIfNeeded();
        getData();

        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("LugaresDetallePublicoActivity")
                .build());

        analityticsFacebook.logEvent("LugaresDetallePublicoActivity");
    }

    private void getData(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 when the key is absent or holds a non-int value, so the
            // request is then sent for lug_id 0.
            int lug_id = extras.getInt("lug_id");

            lt = new LoadToast(this);
            lt.show();

            enable(false);

            String url = "https://admin.sitio.example/expLugar/jsonGetLugar?lug_id=%s";
            url = String.format(url, lug_id);
            // (1000 * 60) * 5 = 300,000 ms, a 5-minute expiry for this place's response.
            long expire = (1000 * 60) * 5;
            aq.ajax(url, JSONObject.class, expire, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            JSONObject data = object.getJSONObject("data").getJSONObject("lugar");
                            // lug_coor_x is read as latitude and lug_coor_y as longitude. The
                            // final LatLng is kept so that the route button's listener can reuse
                            // it.
                            final LatLng latLng = new LatLng(data.getDouble("lug_coor_x"), data.getDouble("lug_coor_y"));

                            aq.id(R.id.lug_nombre).text(data.getString("lug_nombre"));

                            // without map services there is no map, and the details still show
                            if (mMap != null) {
                                mMap.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_circle_red))
                                        .position(latLng));
                                // Zoom 16 is one step closer than the zoom 15 set in setUpMap, so
                                // the camera moves from the user's area in to the place.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                            }

                            aq.id(R.id.lug_llegar).clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(LugaresDetallePublicoActivity.this, MapActivity.class)
                                            .putExtra("lug_latitud", latLng.latitude)
                                            .putExtra("lug_longitud", latLng.longitude));
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                }
                            });

                            // Address and description are set only when non-blank after trim, so a
                            // blank field keeps the layout's default text.
                            if(!data.getString("lug_direccion").trim().equals(""))
                                aq.id(R.id.lug_direccion).text(data.getString("lug_direccion"));

                            if(!data.getString("lug_descripcion").trim().equals(""))
                                aq.id(R.id.lug_descripcion).text(data.getString("lug_descripcion"));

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
    }

    private void init(){
        mViewFlipper = (ViewFlipper)findViewById(R.id.flipper);

        aq.id(R.id.menu_contacto_info).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewFlipper.setDisplayedChild(0);
            }
        });

        aq.id(R.id.menu_contacto_ubicacion).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewFlipper.setDisplayedChild(1);
            }
        });

        aq.id(R.id.menu_contacto_comentarios).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewFlipper.setDisplayedChild(2);
            }
        });

        // Only "LPZ" and "SCZ" change the cover. Any other city keeps the layout's default image.
        if(admUsuario.getUsr_ciudad().equals("LPZ")){
            aq.id(R.id.lug_cover).image(R.drawable.ic_art_lapaz_dia);
        }
        if(admUsuario.getUsr_ciudad().equals("SCZ")){
            aq.id(R.id.lug_cover).image(R.drawable.ic_art_santacruz_dia);
        }

    }

    private void setUpMapIfNeeded() {
        // Guarded by the null check so repeated calls do not look up the fragment again once a map
        // exists.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        LatLng latLng;
        // The stored position is strings. Both "" and the literal text "null" are rejected before
        // Double.parseDouble, and otherwise the city centre from GeoUtils is used.
        if (!admUsuario.getUsr_posicion_lat().equals("") && !admUsuario.getUsr_posicion_lon().equals("") && !admUsuario.getUsr_posicion_lat().equals("null") && !admUsuario.getUsr_posicion_lon().equals("null")) {
            latLng = new LatLng(Double.parseDouble(admUsuario.getUsr_posicion_lat()), Double.parseDouble(admUsuario.getUsr_posicion_lon()));
        } else {
            latLng = GeoUtils.getCenterByCiudad(admUsuario.getUsr_ciudad());
        }

        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
