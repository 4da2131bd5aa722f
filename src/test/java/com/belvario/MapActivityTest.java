/*
 * Tests for the home map. The first opens the map with a destination and checks that there is a
 * single marker with the camera on it. It then searches "Chávez", which fills a list of places and
 * a list of addresses. Picking from either list replaces the marker with that destination, centers
 * the camera on it and hides both lists; the menu button then opens MainMenuActivity. The second
 * test saves nearby places locally and opens the map at a point, expecting one marker for each
 * place in range. After panning away and back, newly reached places gain a marker and earlier ones
 * are not drawn twice.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvario.dbmodels.ExpLugar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;

public class MapActivityTest extends JobTest {

    @Test
    public void destinoBusquedaYMenu() throws Exception {
        usuario("SCZ", "clave1");
        MapActivity actividad = abrir(MapActivity.class, new Intent().putExtra("lug_latitud", -17.79).putExtra("lug_longitud", -63.17));
        GoogleMap mapa = mapa(actividad);
        idle();
        // Starting with lug_latitud and lug_longitud gives one marker, with the camera exactly on
        // that point.
        assertEquals(1, mapa.getMarkers().size());
        assertEquals(new LatLng(-17.79, -63.17), mapa.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-17.79, -63.17), mapa.getCameraPosition().target);

        final ListView lugares = buscar(actividad, "Chávez", R.id.list_llegar_lugares);
        ListView direcciones = (ListView) actividad.findViewById(R.id.list_llegar_direcciones);
        assertEquals("Farmacia Chávez Equipetrol", texto(lugares.getChildAt(1), R.id.text_llegar_lugar));
        assertEquals("Av. San Martín 1200", texto(lugares.getChildAt(1), R.id.text_llegar_direccion));
        assertEquals("Calle Ayacucho 300", texto(direcciones.getChildAt(0), R.id.text_llegar_opcion));
        // Row 1 is the Equipetrol branch; after the pick, only its marker remains, at -17.765,
        // -63.196.
        lugares.getChildAt(1).performClick();
        assertDestino(mapa, "Farmacia Chávez Equipetrol", -17.765, -63.196);
        assertEquals(View.GONE, lugares.getVisibility());
        assertEquals(View.GONE, direcciones.getVisibility());

        // A second search makes the lists visible again. The first address row, Calle Ayacucho
        // 300, becomes the destination at -17.786, -63.185.
        buscar(actividad, "Chávez", R.id.list_llegar_direcciones).getChildAt(0).performClick();
        assertDestino(mapa, "Calle Ayacucho 300", -17.786, -63.185);

        actividad.findViewById(R.id.btn_menu).performClick();
        assertEquals(MainMenuActivity.class.getName(), siguiente(actividad).getComponent().getClassName());
    }

    @Test
    public void lugaresGuardadosCercaSeDibujanUnaVez() throws Exception {
        usuario("SCZ", "clave1");
        // The nearby places are fetched with a distance of 3 around the start point and saved to
        // the local table before the map opens.
        JSONArray cerca = post("https://admin.lugares.example/expLugar/jsonCercaMio", "coor_lat", "-17.7832",
                "coor_lng", "-63.18214", "lug_distancia", "3", "lug_ciudad", "SCZ").getJSONArray("data");
        for (int i = 0; i < cerca.length(); i++) new ExpLugar(cerca.getJSONObject(i)).save();

        MapActivity actividad = abrir(MapActivity.class, new Intent().putExtra("lug_latitud", -17.7832).putExtra("lug_longitud", -63.18214));
        GoogleMap mapa = mapa(actividad);
        idle();
        assertEquals(1, titulos(mapa, "Restaurante El Patio"));
        assertEquals(1, titulos(mapa, "Cajero Banco Unión"));
        // Heladería Manolo and Hotel Los Tajibos get no marker at the start point.
        assertEquals(0, titulos(mapa, "Heladería Manolo"));
        assertEquals(0, titulos(mapa, "Hotel Los Tajibos"));

        // Moving to -17.7930, -63.1720 and back brings Heladería Manolo in. The two earlier places
        // must still count once, so revisiting a point adds no duplicates.
        mapa.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-17.7930, -63.1720)));
        idle();
        mapa.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-17.7832, -63.18214)));
        idle();
        assertEquals(1, titulos(mapa, "Heladería Manolo"));
        assertEquals(1, titulos(mapa, "Restaurante El Patio"));
        assertEquals(1, titulos(mapa, "Cajero Banco Unión"));
    }

    private static GoogleMap mapa(MapActivity actividad) {
        return ((SupportMapFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Types the text, presses search and waits until the chosen list is visible with at least two
     * rows, so callers can read rows 0 and 1.
     */
    private static ListView buscar(MapActivity actividad, String texto, int lista) throws Exception {
        ((EditText) actividad.findViewById(R.id.map_buscar)).setText(texto);
        actividad.findViewById(R.id.map_btn_buscar).performClick();
        final ListView filas = (ListView) actividad.findViewById(lista);
        esperar(new Callable<Boolean>() {
            public Boolean call() { return filas.getVisibility() == View.VISIBLE && filas.getChildCount() >= 2; }
        });
        return filas;
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /**
     * Counts the markers with the given title; any count above 1 means a place was drawn twice.
     */
    private static int titulos(GoogleMap mapa, String titulo) {
        List<String> titulos = new ArrayList<String>();
        for (Marker m : mapa.getMarkers()) titulos.add(m.getTitle());
        return Collections.frequency(titulos, titulo);
    }

    /**
     * Lets pending work run first, then requires the destination to be the only marker. It must
     * have this title, match the coordinates within 1e-4 degrees, and have the camera exactly on
     * it.
     */
    private static void assertDestino(GoogleMap mapa, String titulo, double lat, double lng) throws Exception {
        idle();
        assertEquals(1, mapa.getMarkers().size());
        Marker destino = mapa.getMarkers().get(0);
        assertEquals(titulo, destino.getTitle());
        assertEquals(lat, destino.getPosition().latitude, 1e-4);
        assertEquals(lng, destino.getPosition().longitude, 1e-4);
        assertEquals(destino.getPosition(), mapa.getCameraPosition().target);
    }
}
