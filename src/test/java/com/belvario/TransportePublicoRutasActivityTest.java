package com.belvario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belvario.dbmodels.TrpLinea;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import org.junit.Test;

public class TransportePublicoRutasActivityTest extends JobTest {

    @Test
    public void drawsEachStoredRouteInPointOrder() throws Exception {
        usuario("SCZ", "clave1");
        TrpLinea.updateLineaData(post("http://admin.rutasbus.example/trpLinea/jsonGetLinea", "lin_id", "1").getJSONObject("data"));
        TransportePublicoRutasActivity rutas = abrir(TransportePublicoRutasActivity.class,
                new Intent().putExtra("lin_id", 1).putExtra("lin_nombre", "Línea 17"));
        GoogleMap map = ((SupportMapFragment) rutas.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Polyline> lines = map.getPolylines();
        assertEquals(2, lines.size());
        assertEquals("-17.805,-63.13 -17.795,-63.15 -17.789,-63.168 -17.7832,-63.18214", puntos(lines.get(0)));
        assertEquals("-17.7832,-63.18214 -17.79,-63.165 -17.805,-63.13", puntos(lines.get(1)));
        assertEquals("Plan 3000 - Centro", ((TextView) rutas.findViewById(R.id.rut_a)).getText().toString());
        assertEquals("Centro - Plan 3000", ((TextView) rutas.findViewById(R.id.rut_b)).getText().toString());
        assertEquals("Línea 17", rutas.getSupportActionBar().getTitle());
    }

    private static String puntos(Polyline line) {
        StringBuilder s = new StringBuilder();
        for (LatLng p : line.getPoints()) {
            s.append(s.length() > 0 ? " " : "").append(p.latitude).append(',').append(p.longitude);
        }
        return s.toString();
    }
}
