package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvario.dbmodels.ExpLugarPrv;
import com.belvario.models.AdmUsuario;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MisLugaresListActivityTest extends JobTest {

    @Test
    public void listaMarcaYAbreCadaLugar() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave1");
        siguiente(abrir(SplashActivity.class)); // stores the city's categories
        guardar(usuario, "Mi casa", "7", "-17.7900", "-63.1700");
        guardar(usuario, "Mi trabajo", "8", "-17.7700", "-63.1900");

        MisLugaresListActivity lista = abrir(MisLugaresListActivity.class);
        idle();
        ListView filas = (ListView) lista.findViewById(R.id.list_lugares);
        assertEquals(2, filas.getChildCount());
        GoogleMap mapa = ((SupportMapFragment) lista.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Set<LatLng> marcas = new HashSet<LatLng>();
        for (Marker m : mapa.getMarkers()) marcas.add(m.getPosition());
        assertEquals(2, mapa.getMarkers().size());
        assertTrue(marcas.contains(new LatLng(-17.79, -63.17)) && marcas.contains(new LatLng(-17.77, -63.19)));

        View fila = filas.getChildAt(1);
        assertEquals("Mi trabajo", ((TextView) fila.findViewById(R.id.lug_nombre)).getText().toString());
        fila.findViewById(R.id.lug_pan).performClick();
        assertEquals(new LatLng(-17.77, -63.19), mapa.getCameraPosition().target);
        fila.findViewById(R.id.lug_llegar).performClick();
        Intent llegar = siguiente(lista);
        assertEquals(MapActivity.class.getName(), llegar.getComponent().getClassName());
        assertEquals(-17.77, llegar.getDoubleExtra("lug_latitud", 0), 1e-9);
        assertEquals(-63.19, llegar.getDoubleExtra("lug_longitud", 0), 1e-9);

        shadowOf(lista).clickMenuItem(R.id.action_editar);
        idle();
        fila = filas.getChildAt(1);
        assertEquals(View.GONE, fila.findViewById(R.id.lug_llegar).getVisibility());
        assertEquals(View.VISIBLE, fila.findViewById(R.id.lug_editar).getVisibility());
        fila.findViewById(R.id.lug_editar).performClick();
        MisLugaresFormActivity form = abrir(MisLugaresFormActivity.class, siguiente(lista));
        assertEquals("Mi trabajo", ((TextView) form.findViewById(R.id.lugp_nombre)).getText().toString());

        shadowOf(lista).clickMenuItem(R.id.action_nuevo_lugar);
        Intent nuevo = siguiente(lista);
        assertEquals(MisLugaresFormActivity.class.getName(), nuevo.getComponent().getClassName());
        assertNull(nuevo.getExtras());

        shadowOf(lista).clickMenuItem(R.id.action_mis_lugares_ayuda);
        assertTrue(lista.dialogoAyuda.isShowing());
    }

    /** A private place as the stand-in answers its creation, stored as the form stores it. */
    private static ExpLugarPrv guardar(AdmUsuario usuario, String nombre, String cat, String x, String y) throws Exception {
        ExpLugarPrv lugar = new ExpLugarPrv(post("http://admin.backend.example/expLugarPrv/jsonCreate",
                "usr_id", String.valueOf(usuario.getUsr_id()), "cat_id", cat, "lugp_nombre", nombre,
                "lugp_coor_x", x, "lugp_coor_y", y).getJSONObject("data"));
        lugar.save();
        return lugar;
    }
}
