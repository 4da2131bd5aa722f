package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.belvario.dbmodels.TrpLinea;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TransportePublicoListActivityTest extends JobTest {

    @Test
    public void listsTheCityLinesFiltersByNameAndOpensTheTappedLine() throws Exception {
        usuario("SCZ", "clave1");
        TransportePublicoListActivity list = abrir(TransportePublicoListActivity.class, new Intent());
        final GridView grid = list.findViewById(R.id.trp_grid);
        esperar(() -> grid.getAdapter() != null);
        assertEquals("Línea 17|Línea 72", nombres(grid));
        assertEquals(View.GONE, list.findViewById(R.id.trp_minibuses).getVisibility());
        list.findViewById(R.id.trp_trufis).performClick();
        assertEquals("Muy pronto estara disponible esta funcionalidad", ShadowToast.getTextOfLatestToast());

        ((EditText) list.findViewById(R.id.trp_buscar)).setText("72");
        esperar(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Línea 72", nombres(grid));
        grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
        Intent detalle = siguiente(list);
        assertEquals(TransportePublicoDetalleActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals(2L, detalle.getLongExtra("lin_id", 0));

        ((EditText) list.findViewById(R.id.trp_buscar)).setText("");
        esperar(() -> grid.getAdapter().getCount() == 2);
    }

    private static String nombres(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s.append(i > 0 ? "|" : "").append(((TrpLinea) grid.getItemAtPosition(i)).getLin_nombre());
        }
        return s.toString();
    }
}
