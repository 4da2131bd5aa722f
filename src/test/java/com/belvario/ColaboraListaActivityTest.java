/*
 * Walks the bus-route contribution flow. The test stores the city's categories, opens the route
 * list from the contribute screen's menu and picks a line. It then feeds simulated GPS fixes to
 * the route screen and checks the drawn polylines and the marker. Back is pressed twice: the first
 * is declined and the second confirmed. The test checks that the recorded points reach the
 * backend's colaboraciones table, and that tearing down the screen removes its location listeners.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.belvario.dbmodels.ExpCategoria;
import com.belvario.dbmodels.TrpLinea;
import com.belvario.dbmodels.TrpRuta;
import com.belvario.models.AdmUsuario;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class ColaboraListaActivityTest extends JobTest {

    @Test
    public void recordsABusRouteAndSendsItOnConfirmedBack() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave1");
        // The categories are fetched with an empty modification date and saved locally, so the
        // contribute screens have them without going through the splash screen.
        JSONArray cats = post("http://admin.sitio.example/expCategorias/jsonList", "usr_id", String.valueOf(usuario.getUsr_id()),
                "usr_ciudad", "SCZ", "cat_fecha_modificacion", "").getJSONArray("data");
        for (int i = 0; i < cats.length(); i++) new ExpCategoria(cats.getJSONObject(i)).actualizar();
        ColaborarActivity colaborar = abrir(ColaborarActivity.class);
        shadowOf(colaborar).clickMenuItem(R.id.action_colabora_ruta);
        ColaboraListaActivity lista = abrir(ColaboraListaActivity.class, siguiente(colaborar));
        final GridView grid = lista.findViewById(R.id.trp_grid);
        // The grid's adapter is set once the lines load, so the test waits for it before reading
        // items.
        esperar(() -> grid.getAdapter() != null);
        assertEquals("Línea 72", ((TrpLinea) grid.getItemAtPosition(1)).getLin_nombre());
        // Position 1 is "Línea 72"; clicking it must start the route screen for that line.
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        Intent next = siguiente(lista);
        assertEquals(ColaboraRutaActivity.class.getName(), next.getComponent().getClassName());

        // Permission, location services and the GPS provider are enabled before the route screen
        // opens, so it can register for updates when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final ColaboraRutaActivity ruta = abrir(ColaboraRutaActivity.class, next);
        final GoogleMap map = ((SupportMapFragment) ruta.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // A single marker means the map is ready; at that point the line's two stored routes have
        // each been drawn as a polyline.
        esperar(() -> map.getMarkers().size() == 1);
        assertEquals("Línea 72", ruta.getSupportActionBar().getTitle());
        assertEquals(2, map.getPolylines().size());
        assertEquals(2, TrpRuta.listAll(TrpRuta.class).size());

        // Two fixes add two polylines, the last joining the two points. The marker follows the
        // latest fix, -17.77, -63.17.
        gps.simulateLocation(fix(-17.7800, -63.1800));
        gps.simulateLocation(fix(-17.7700, -63.1700));
        idle();
        assertEquals(4, map.getPolylines().size());
        assertEquals(2, map.getPolylines().get(3).getPoints().size());
        assertEquals(new LatLng(-17.77, -63.17), map.getMarkers().get(0).getPosition());

        ruta.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps recording: the screen and dialog stay, and a third fix is
        // still taken.
        confirmar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ruta.isFinishing() || confirmar.isShowing());
        gps.simulateLocation(fix(-17.7600, -63.1600));
        idle();
        ruta.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirmar.isShowing());
        // Confirming finishes the screen and sends all three fixes, in order, as lRutaLatLon with
        // puntos 3 for lin_id 2.
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> ruta.isFinishing());
        final String sent = "[[-17.78,-63.18],[-17.77,-63.17],[-17.76,-63.16]]";
        // The upload is asynchronous, so the test polls the backend table until the expected JSON
        // fragment appears.
        esperar(() -> colaboraciones().contains("\"lin_id\":2,\"puntos\":3,\"lRutaLatLon\":" + sent));

        // a route screen that goes without the Back confirmation stops the GPS too
        Robolectric.buildActivity(ColaboraRutaActivity.class, next).setup().pause().stop().destroy();
        // Running the full lifecycle to destroy must leave no location listener behind.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Reads the whole response body as one token, because the \A delimiter matches only at the
     * input's start; an empty body would make next() throw.
     */
    private static String colaboraciones() throws Exception {
        InputStream in = new URL("http://admin.transit.example/_stub/state?table=colaboraciones").openStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
