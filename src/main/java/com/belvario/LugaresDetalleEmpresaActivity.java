/*
 * Shows the branches of one company. It reads emp_id from the intent (0 when absent), fetches the
 * branch list as JSON, fills the list view with a LugaresSucursalesAdapter and places a red marker
 * on the map for each branch. A LoadToast shows and touches are blocked by enable(false) while the
 * request runs. The callback calls enable(true) on every outcome: success, a non-200 status or a
 * parse error. panTo zooms the map to a point; llegarTo opens MapActivity with that point as its
 * destination.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belvario.components.LugaresSucursalesAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpLugar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of a company (extra emp_id): its branches in a list and on the map.
 */
public class LugaresDetalleEmpresaActivity extends MyActivity {
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lugares_detalle_empresa);
        // mMap is set before getData runs, so the callback can add markers to it.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        getData(getIntent().getIntExtra("emp_id", 0));
    }

    private void getData(int emp_id) {
        // lt is the inherited progress toast, created anew for each request.
        lt = new LoadToast(this);
        lt.show();
        enable(false);

        String url = String.format("https://admin.sitio.example/expLugar/jsonListSucursal?emp_id=%s", emp_id);
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Any status other than 200 ends in lt.error, with no markers added and the list
                // left unchanged.
                if (status.getCode() == 200) {
                    try {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<ExpLugar> sucursales = new ArrayList<ExpLugar>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExpLugar sucursal = new ExpLugar(jsonArray.getJSONObject(i));
                            sucursales.add(sucursal);
                            // Markers are added as each branch is parsed. If a later element
                            // fails, the earlier markers stay on the map and the list adapter is
                            // never set.
                            mMap.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_circle_red))
                                    .position(new LatLng(sucursal.getLug_coor_x(), sucursal.getLug_coor_y()))
                                    .title(sucursal.getLug_nombre()));
                        }
                        aq.id(R.id.list_sucursales).adapter(new LugaresSucursalesAdapter(LugaresDetalleEmpresaActivity.this, sucursales));
                        // With no branches, the title and the camera stay as they were.
                        if (sucursales.size() > 0) {
                            // The first branch's name becomes the screen title, and the camera
                            // centres on that branch.
                            getSupportActionBar().setTitle(sucursales.get(0).getLug_nombre());
                            panTo(new LatLng(sucursales.get(0).getLug_coor_x(), sucursales.get(0).getLug_coor_y()));
                        }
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

    public void panTo(LatLng latLng) {
        // Zoom 16 is the same level that MapActivity.setDireccion uses for a destination.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    public void llegarTo(LatLng latLng) {
        // lug_latitud and lug_longitud are the extras MapActivity.onCreate reads to place its
        // destination marker.
        startActivity(new Intent(this, MapActivity.class)
                .putExtra("lug_latitud", latLng.latitude)
                .putExtra("lug_longitud", latLng.longitude));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
