package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvario.dbmodels.TrpLinea;
import com.belvario.dbmodels.TrpLineaRutero;
import com.belvario.dbmodels.TrpPunto;
import com.belvario.dbmodels.TrpRuta;

import org.json.JSONObject;
import org.junit.Test;

public class TransportePublicoDetalleActivityTest extends JobTest {

    @Test
    public void fetchesAndStoresALineThenReadsItLocallyAndOpensItsRoutes() throws Exception {
        usuario("SCZ", "clave1");
        final TransportePublicoDetalleActivity detalle = abrir(TransportePublicoDetalleActivity.class, new Intent().putExtra("lin_id", 1L));
        esperar(() -> "Línea 17".equals(String.valueOf(detalle.getSupportActionBar().getTitle())));
        assertEquals("Av. Virgen de Cotoca|Av. Grigotá|Calle Sucre|Av. Cañoto", paradas(detalle));
        assertEquals("Origen:\nPlan 3000 \nDestino:\nCentro\nDistancia: 13 km", descripcion(detalle));
        detalle.findViewById(R.id.lin_rut_2).performClick();
        assertEquals("Origen:\nCentro \nDestino:\nPlan 3000\nDistancia: 13 km", descripcion(detalle));
        assertEquals("1 4 2 7", TrpLinea.listAll(TrpLinea.class).size() + " " + TrpLineaRutero.listAll(TrpLineaRutero.class).size()
                + " " + TrpRuta.listAll(TrpRuta.class).size() + " " + TrpPunto.listAll(TrpPunto.class).size());

        TransportePublicoDetalleActivity otra = abrir(TransportePublicoDetalleActivity.class, new Intent().putExtra("lin_id", 1L));
        assertEquals("Línea 17", otra.getSupportActionBar().getTitle());
        assertEquals("Origen:\nPlan 3000 \nDestino:\nCentro\nDistancia: 13 km", descripcion(otra));
        idle();
        assertEquals(1, TrpLinea.listAll(TrpLinea.class).size());
        assertEquals(2, TrpRuta.listAll(TrpRuta.class).size());

        otra.findViewById(R.id.lin_rutas).performClick();
        Intent rutas = siguiente(otra);
        assertEquals(TransportePublicoRutasActivity.class.getName(), rutas.getComponent().getClassName());
        assertEquals(1, rutas.getIntExtra("lin_id", 0));
        assertEquals("Línea 17", rutas.getStringExtra("lin_nombre"));
    }

    @Test
    public void aRouteWithoutPointsLeavesTheDatabaseFree() throws Exception {
        JSONObject linea = post("http://admin.rutasbus.example/trpLinea/jsonGetLinea", "lin_id", "1").getJSONObject("data");
        linea.getJSONArray("rutas").getJSONObject(0).remove("rut_puntos");
        TrpLinea.updateLineaData(linea);
        Thread lector = new Thread(() -> TrpLinea.listAll(TrpLinea.class));
        lector.start();
        lector.join(5000);
        assertFalse(lector.isAlive());
    }

    private static String paradas(TransportePublicoDetalleActivity detalle) {
        ListView list = detalle.findViewById(R.id.lin_trayecto);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(i > 0 ? "|" : "").append(list.getAdapter().getItem(i));
        }
        return s.toString();
    }

    private static String descripcion(TransportePublicoDetalleActivity detalle) {
        return ((TextView) detalle.findViewById(R.id.rut_descripcion)).getText().toString();
    }
}
