/*
 * Opens the public place screen for lug_id 1 and waits for its single map marker. It then checks
 * the name, address and description, and checks that the marker sits on the place's coordinates
 * with the camera centered on it. It also checks that three tab buttons switch the flipper to
 * pages 1, 2 and 0, and that the route button starts MapActivity with the same coordinates.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class LugaresDetallePublicoActivityTest extends JobTest {

    @Test
    public void showsPlaceTabsAndWayThere() throws Exception {
        usuario("SCZ", "clave1");
        LugaresDetallePublicoActivity a = abrir(LugaresDetallePublicoActivity.class, new Intent().putExtra("lug_id", 1));
        final GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The place loads asynchronously; a marker appearing means the data has arrived and been
        // drawn.
        esperar(() -> map.getMarkers().size() == 1);
        assertEquals("Restaurante El Patio", texto(a, R.id.lug_nombre));
        assertEquals("Calle Sucre 45", texto(a, R.id.lug_direccion));
        assertEquals("Comida típica cruceña", texto(a, R.id.lug_descripcion));
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertEquals(-17.78290, marker.latitude, 1e-6);
        assertEquals(-63.18180, marker.longitude, 1e-6);
        // The camera target must equal the marker position exactly, with no tolerance.
        assertEquals(marker, map.getCameraPosition().target);

        ViewFlipper flipper = a.findViewById(R.id.flipper);
        // The clicks go 1, then 2, then back to 0, so each tab's page mapping is checked,
        // including a return to the first page.
        a.findViewById(R.id.menu_contacto_ubicacion).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        a.findViewById(R.id.menu_contacto_comentarios).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        a.findViewById(R.id.menu_contacto_info).performClick();
        assertEquals(0, flipper.getDisplayedChild());

        // The route extras must match the marker's coordinates to within 1e-6.
        a.findViewById(R.id.lug_llegar).performClick();
        Intent mapa = siguiente(a);
        assertEquals(MapActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals(-17.78290, mapa.getDoubleExtra("lug_latitud", 0), 1e-6);
        assertEquals(-63.18180, mapa.getDoubleExtra("lug_longitud", 0), 1e-6);
    }

    /**
     * Reads a TextView found anywhere in the activity's layout.
     */
    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
