/*
 * Lists the user's locally stored private places and shows each as a marker on a map. Menu actions
 * add a place, toggle an edit mode of the list, and open a help dialog. init rebuilds both the
 * markers and the list adapter from the local table. It runs on create and on every resume, so
 * places saved by the form activity appear on return, and resume always resets to view mode.
 * panTo, llegarTo and editLugar are public handlers that move the map, open MapActivity with a
 * destination, or open the form for one id; the list adapter receives this activity as an
 * argument.
 */
package com.belvario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvario.components.AyudasAdapter;
import com.belvario.components.LugarPrivadoAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpLugarPrv;
import com.belvario.models.Ayuda;
import com.belvario.utils.GeoUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;

import java.util.ArrayList;
import java.util.List;

public class MisLugaresListActivity extends MyActivity {

    DialogPlus dialogoAyuda;
    private GoogleMap mMap;
    /**
     * Markers currently on the map, kept so init can remove them before redrawing.
     */
    List<Marker> markers;
    /**
     * Whether the list is in edit mode; toggled by the menu and reset to false on each resume.
     */
    boolean editando = false;
    LugarPrivadoAdapter lugarPrivadoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_lugares_list);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_mislugares);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_mislugares);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Must exist before init, which clears it before adding markers.
        markers = new ArrayList<Marker>();
        setUpMapIfNeeded();
        // The list is built here and again in onResume, which follows onCreate, so the first
        // display runs init twice; the marker clearing keeps that from doubling markers.
        init(false);

        // The help list must exist before CargaInicial adds its entry to it.
        lAyuda = new ArrayList<Ayuda>();
        CargaInicial();
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    List<Ayuda> lAyuda;

    private void init(boolean edit){
        //Borramos los marcadores antiguo en el mapa.
        while ( markers.size()>0 ){
            markers.get(0).remove();
            markers.remove(0);
        }

        List<ExpLugarPrv> lugarPrvList = ExpLugarPrv.listAll(ExpLugarPrv.class);

        //cargamos todos los marker del mapa (sin mapa, solo la lista).
        for(int i = 0; mMap != null && i < lugarPrvList.size(); i++){

            // x is read as latitude and y as longitude, the same mapping the form uses when
            // saving.
            LatLng posicion = new LatLng( Double.parseDouble(lugarPrvList.get(i).getLugp_coor_x()) , Double.parseDouble( lugarPrvList.get(i).getLugp_coor_y()) );

            markers.add(
                    mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_circle_red))
                    .anchor(0.5f, 0.5f)
                    .position(posicion))
            );
        }

        // The adapter mode constant switches between the plain list and the edit list.
        if(edit){
            lugarPrivadoAdapter = new LugarPrivadoAdapter(getApplicationContext(),this, lugarPrvList, LugarPrivadoAdapter.LISTA_MIS_LUGARES_EDITAR);
        }else{
            lugarPrivadoAdapter = new LugarPrivadoAdapter(getApplicationContext(),this, lugarPrvList, LugarPrivadoAdapter.LISTA_MIS_LUGARES);
        }

        aq.id(R.id.list_lugares).adapter(lugarPrivadoAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen always shows the list in view mode.
        editando=false;
        init(editando);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("MisLugaresListActivity").build());

        analityticsFacebook.logEvent("MisLugaresListActivity");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mis_lugares_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if ( id == R.id.action_nuevo_lugar) {
            // The form opens with no extras, so it starts in create mode.
            startActivity(new Intent(this, MisLugaresFormActivity.class));
            overridePendingTransition(R.anim.left_in,R.anim.left_out);
        }else if ( id == R.id.action_editar) {
            // Toggling rebuilds the adapter in the other mode and redraws the markers.
            editando = (!editando);
            init(editando);
        }else if ( id == R.id.action_mis_lugares_ayuda) {
            dialogoAyuda.show();
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void panTo(LatLng latLng) {
        // Does nothing when the map could not be obtained.
        if (mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    public void llegarTo(LatLng latLng){
        // The destination is passed as two double extras, lug_latitud and lug_longitud.
        startActivity(new Intent(this, MapActivity.class)
                .putExtra("lug_latitud", latLng.latitude)
                .putExtra("lug_longitud", latLng.longitude) );
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    public void editLugar(Long lugp_id){
        // Passing lugp_id makes the form load that place and save as an update.
        startActivity(new Intent(this, MisLugaresFormActivity.class).putExtra("lugp_id", lugp_id) );
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    /**
     * map obtine el GoogleMap mediante  getMap(). A partir de este punto, si el mMap
     * no es nulo, tenemos el mapa listo para iniciar la aplicación.
     */
    private void setUpMapIfNeeded() {
        // getMap is tried only while mMap is null; if it returns null, setUpMap is skipped and the
        // list works without markers.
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
        // Either coordinate being empty or the text "null" uses the city's centre; otherwise both
        // are parsed as decimal degrees.
        if(admUsuario.getUsr_posicion_lat().equals("") || admUsuario.getUsr_posicion_lon().equals("") || admUsuario.getUsr_posicion_lat().equals("null") || admUsuario.getUsr_posicion_lon().equals("null")){
            actualLocation = GeoUtils.getCenterByCiudad( admUsuario.getUsr_ciudad());
        }else{
            actualLocation  = new LatLng( Double.parseDouble( admUsuario.getUsr_posicion_lat() ) , Double.parseDouble( admUsuario.getUsr_posicion_lon() ) );
        }

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target( actualLocation )
                .zoom(15)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Builds the help dialog: one help entry with five lines, shown in a single-column grid with a
     * header titled "Ayuda", and opened from the menu.
     */
    private void CargaInicial(){
        Ayuda eAyuda = new Ayuda();
        eAyuda.setTitulo("MIS LUGARES");
        eAyuda.setAyuda1("1 : Registra tus lugares privados para tener una acceso directo desde el menu a tu lugar privado. ");
        eAyuda.setAyuda2("2 : En esta pantalla podras agregar o modificar tus lugares privados");
        eAyuda.setAyuda3("3 : Al agregar centra el mapa en el lugar deseado selecciona una categoria y un nombre y guardar");
        eAyuda.setAyuda4("4 : Al editar seleccione que lugar privado desea modificar y modifique los datos");
        eAyuda.setAyuda5("5 : podra  visualizar los datos registrados en el menu principal");

        // The adapter gets a list of exactly one entry.
        lAyuda.add(eAyuda);
        LayoutInflater layoutInflaterAyuda = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerAyuda = layoutInflaterAyuda.inflate(R.layout.dialog_header, null);
        View foolterAyuda = layoutInflaterAyuda.inflate(R.layout.dialog_footer, null);
        TextView tituloAyuda = (TextView) headerAyuda.findViewById(R.id.lblDialogoEtiqueta);
        aq.id(tituloAyuda).text("Ayuda");
        AyudasAdapter ayudasAdapter = new AyudasAdapter(getApplicationContext(),lAyuda);

        dialogoAyuda = DialogPlus.newDialog(this)
                .setContentHolder(new GridHolder(1))
                .setAdapter(ayudasAdapter)
                .setHeader(headerAyuda)
                .setFooter(foolterAyuda)
                .setInAnimation(R.anim.top_in)
                .setOutAnimation(R.anim.top_out)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .create();

    }

}
