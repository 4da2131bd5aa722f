/*
 * Opens the company detail screen for emp_id 100 and checks that its branch list and its map
 * agree: two rows, and two markers in the same order as the rows. The camera starts on the first
 * branch. Each row's pan button recenters the camera on that branch. Each row's route button
 * starts MapActivity with the branch's coordinates in lug_latitud and lug_longitud.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

public class LugaresDetalleEmpresaActivityTest extends JobTest {

    @Test
    public void listsBranchesWithPanAndRoute() throws Exception {
        usuario("SCZ", "clave1");
        LugaresDetalleEmpresaActivity a = abrir(LugaresDetalleEmpresaActivity.class, new Intent().putExtra("emp_id", 100));
        final ListView lista = a.findViewById(R.id.list_sucursales);
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Branches load asynchronously, so the test waits for both rows before reading the
        // markers.
        esperar(() -> lista.getChildCount() == 2);
        View equipetrol = lista.getChildAt(1);
        assertEquals("Farmacia Chávez Centro", texto(lista.getChildAt(0), R.id.emp_nombre));
        assertEquals("Farmacia Chávez Equipetrol", texto(equipetrol, R.id.emp_nombre));
        assertEquals("Av. San Martín 1200", texto(equipetrol, R.id.emp_direccion));
        assertEquals(2, map.getMarkers().size());
        // Marker 1 matches list row 1, so markers are added in list order.
        Marker marker = map.getMarkers().get(1);
        assertEquals("Farmacia Chávez Equipetrol", marker.getTitle());
        assertEquals(-17.76500, marker.getPosition().latitude, 1e-5);
        // Before any pan, the camera sits at -17.786, the first branch, not on the marker just
        // read.
        assertEquals(-17.78600, map.getCameraPosition().target.latitude, 1e-5);

        // Panning moves the camera to the Equipetrol branch at -17.765, -63.196.
        equipetrol.findViewById(R.id.emp_pan).performClick();
        LatLng camara = map.getCameraPosition().target;
        assertEquals(-17.76500, camara.latitude, 1e-5);
        assertEquals(-63.19600, camara.longitude, 1e-5);

        // The route intent carries the same coordinates that the pan used.
        equipetrol.findViewById(R.id.emp_llegar).performClick();
        Intent mapa = siguiente(a);
        assertEquals(MapActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals(-17.76500, mapa.getDoubleExtra("lug_latitud", 0), 1e-5);
        assertEquals(-63.19600, mapa.getDoubleExtra("lug_longitud", 0), 1e-5);
    }

    /**
     * Reads the text of a TextView inside one list row.
     */
    private static String texto(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
