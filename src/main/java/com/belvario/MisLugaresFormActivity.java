/*
 * Shows a form with a map for creating or editing one private place, sends it to the backend, and
 * stores the server's reply in the local table. onCreate builds the category dialog and button
 * handlers, centres the map on the user's position or city, and enters edit mode when the
 * launching intent carries extras, loading the stored place. The saved coordinates are the map
 * camera's centre at save time, not a tapped point, so the user positions the place by panning the
 * map. The esNuevo flag is set in the constructor and cleared by getDataIfExist. It picks the
 * create or update endpoint, and it decides whether the reply builds a new record or refreshes the
 * loaded one.
 */
package com.belvario;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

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
import com.belvario.components.CategoriasAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpCategoria;
import com.belvario.dbmodels.ExpLugarPrv;
import com.belvario.utils.GeoUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

public class MisLugaresFormActivity extends MyActivity {
    /**
     * Two-column grid of private categories, built in init; its own item listener dismisses it
     * after a pick.
     */
    DialogPlus catDialog;

    /**
     * True for a new place and false once getDataIfExist has loaded an existing one; it chooses
     * the endpoint, whether lugp_id is sent, and how the reply is stored.
     */
    boolean esNuevo;

    private ExpLugarPrv expLugarPrv;
    /**
     * Category id sent on save; it stays 0 until the user picks a category or an existing place is
     * loaded.
     */
    private int cat_id=0;

    private GoogleMap mMap;

    public MisLugaresFormActivity(){
        esNuevo = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mis_lugares_form);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_mislugares);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_mislugares);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        init();
        // The map must be obtained before getDataIfExist, because that method adds a marker to
        // mMap and pans it to the stored place.
        setUpMapIfNeeded();

        getDataIfExist();

        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("MisLugaresFormActivity").build());

        analityticsFacebook.logEvent("MisLugaresFormActivity");
    }

    /**
     * Any extras bundle is taken as edit mode: the record with the given lugp_id is loaded, its
     * category and name fill the form, and its position gets a centred red marker and the camera.
     */
    private void getDataIfExist(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
        //llenamos los datos del expLugarPrv
            Long lugp_id = bundle.getLong("lugp_id");
            expLugarPrv = ExpLugarPrv.findById(ExpLugarPrv.class, lugp_id);

            // Copying the stored category means a save without reopening the dialog keeps the
            // original category.
            cat_id =  expLugarPrv.getCat_id();

            ExpCategoria expCategoria = ExpCategoria.findCatById(expLugarPrv.getCat_id());

            aq.id(R.id.lugp_categoria).text(expCategoria.getCat_nombre());
            aq.id(R.id.lugp_nombre).text(expLugarPrv.getLugp_nombre());

           // The stored x value is used as latitude and y as longitude, which matches how the save
           // handler fills lugp_coor_x and lugp_coor_y.
           LatLng posicion = new LatLng( Double.parseDouble(expLugarPrv.getLugp_coor_x()) , Double.parseDouble(expLugarPrv.getLugp_coor_y()));
           mMap.addMarker(new MarkerOptions()
                           .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_circle_red))
                           .anchor(0.5f, 0.5f)
                           .position(posicion)
           );
            // This also sets what gets saved, since saving reads the camera target: an unmoved map
            // re-sends the stored spot.
            panTo(posicion);

            esNuevo = false;
        }

    }

    private void init(){
        List<ExpCategoria> categorias  = ExpCategoria.findCatPrivada();

        // seleccion de categoria en el dialogo
        OnItemClickListener clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                // the category's name fills the place's name only while the user has typed none
                if (aq.id(R.id.lugp_nombre).getText().length() == 0) {
                    aq.id(R.id.lugp_nombre).text(((ExpCategoria) item).getCat_nombre());
                }
                // The picked category id is what the save handler sends.
                cat_id = ((ExpCategoria) item).getCat_id();
                aq.id(R.id.lugp_categoria).text(((ExpCategoria) item).getCat_nombre());
                aq.id(R.id.lugp_categoria).getTextView().requestFocus();
                catDialog.dismiss();

            }
        };

        CategoriasAdapter categoriasAdapter = new CategoriasAdapter(getApplicationContext(),categorias);
        // GridHolder(2) lays the categories out in two columns; the dialog can be closed with
        // back.
        catDialog = DialogPlus.newDialog(this)
                .setContentHolder(new GridHolder(2))
                .setAdapter(categoriasAdapter)
                .setOnItemClickListener(clickListener)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .create();


        //aseguramos el clic de categoria.
        aq.id(R.id.lugp_categoria).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catDialog.show();
            }
        });

        //Cerrar la pantalla.
        aq.id(R.id.btn_cancelar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aq.id(R.id.btn_guargar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading toast is closed by the callback, with success or error.
                lt = new LoadToast(MisLugaresFormActivity.this);
                lt.setText("Procesando...");
                lt.show();

                // The position saved is the camera's centre, not the marker's: after panning, the
                // new centre is what gets stored.
                LatLng lug = mMap.getCameraPosition().target;

                //Creamos un mapa con los datos.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("lugp_nombre", aq.id(R.id.lugp_nombre).getText() );
                params.put("lugp_coor_x", lug.latitude);
                params.put("lugp_coor_y", lug.longitude);
                params.put("cat_id", cat_id);
                params.put("usr_id", admUsuario.getUsr_id());

                // Only updates carry lugp_id, so the backend can tell which record to change.
                if(!esNuevo){
                    params.put("lugp_id", expLugarPrv.getLugp_id());
                }

                String url = (esNuevo)? "http://admin.backend.example/expLugarPrv/jsonCreate" :  "http://admin.backend.example/expLugarPrv/jsonUpdate";
                //Se envia los datos para ambos casos.
                aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject obj, AjaxStatus status) {
                        // Only HTTP 200 counts as success; the record is then read from the
                        // reply's "data" object.
                        if(status.getCode() == 200){
                            try {
                                //grabamos los datos en la sqlLite
                                if(esNuevo){
                                    // A new place is built from the server's reply rather than the
                                    // form fields, so the local copy holds what the server
                                    // returned.
                                    expLugarPrv = new ExpLugarPrv(obj.getJSONObject("data"));

                                }else{
                                    // For an edit, the loaded record's fields are refreshed from
                                    // the reply before it is saved.
                                    expLugarPrv.loadFromJsonObject(obj.getJSONObject("data"));
                                }

                                expLugarPrv.save();


                                lt.success();
                                // The screen closes only after a successful save; on any error the
                                // form stays open with its data for another try.
                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                lt.error();
                            }
                        }else{
                            lt.error();
                        }
                        // Runs after both success and failure.
                        enable(true);
                    }
                });

            }
        });
    }


    public void panTo(LatLng latLng) {
        // Zoom 16 is one step closer than the initial zoom of 15 used by setUpMap.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * map obtine el GoogleMap mediante  getMap(). A partir de este punto, si el mMap
     * no es nulo, tenemos el mapa listo para iniciar la aplicación.
     */
    private void setUpMapIfNeeded() {
        // getMap is tried only while mMap is null; if it returns null, setUpMap is skipped and
        // mMap stays null.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();

            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Configura el mapa con las configuraciones
     */
    private void setUpMap() {
        LatLng actualLocation;
        // Either coordinate being empty or the text "null" falls back to the city's centre; for
        // example lat "" with lon "-12.0" uses the city centre, and only when both hold real text
        // are they parsed.
        if(admUsuario.getUsr_posicion_lat().equals("") || admUsuario.getUsr_posicion_lon().equals("") || admUsuario.getUsr_posicion_lat().equals("null") || admUsuario.getUsr_posicion_lon().equals("null")){
            actualLocation = GeoUtils.getCenterByCiudad( admUsuario.getUsr_ciudad());
        }else{
            actualLocation  = new LatLng( Double.parseDouble( admUsuario.getUsr_posicion_lat() ) , Double.parseDouble( admUsuario.getUsr_posicion_lon() ) );
        }

        // Centres on the chosen location at zoom 15.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(actualLocation)
                .zoom(15)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

}
