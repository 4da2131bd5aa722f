package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvario.models.AdmUsuario;
import com.belvario.models.Notificacion;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificacionesListActivityTest extends JobTest {

    /** Taps the main menu's drawer item whose label ends with the text; the screen it starts. */
    static Intent drawer(final MainMenuActivity menu, final String label) throws Exception {
        final View[] item = new View[1];
        esperar(() -> (item[0] = find(menu.result.getRecyclerView(), label)) != null);
        item[0].performClick();
        return siguiente(menu);
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(label)) return v;
        if (v instanceof RecyclerView) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = ((ViewGroup) v).getChildAt(i);
                if (find(row, label) != null) return row;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAnUnreadNotificationMarksItReadAndTheBadgeCountsOneFewer() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave1");
        ActivityController<MainMenuActivity> menuCtl = Robolectric.buildActivity(MainMenuActivity.class).setup();
        final MainMenuActivity menu = menuCtl.get();
        final TextView badge = menu.findViewById(R.id.mainmenu_cantidadNotificacion);
        esperar(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
        idle();
        assertEquals("2", badge.getText().toString());

        Intent next = drawer(menu, "Notificaciones");
        assertEquals(NotificacionesListActivity.class.getName(), next.getComponent().getClassName());
        menuCtl.pause().stop();
        final NotificacionesListActivity lista = abrir(NotificacionesListActivity.class, next);
        final ListView list = lista.findViewById(R.id.list_notificaciones);
        esperar(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Bienvenido", text(list.getChildAt(0), R.id.push_asunto));
        assertEquals("Descubre los lugares de tu ciudad.", text(list.getChildAt(0), R.id.push_mensaje));
        assertEquals("Feria del libro", text(list.getChildAt(1), R.id.push_asunto));
        assertEquals("Nuevas líneas", text(list.getChildAt(2), R.id.push_asunto));

        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        ViewFlipper flipper = lista.findViewById(R.id.flipper_grids);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("Feria del libro", text(lista.getWindow().getDecorView(), R.id.det_push_asunto));
        assertEquals("Del 5 al 15 de mayo en la Fexpocruz.", text(lista.getWindow().getDecorView(), R.id.det_push_mensaje));
        assertEquals("L", ((Notificacion) list.getAdapter().getItem(1)).getPush_estado());
        esperar(() -> estado(usuario, 1).equals("L"));
        assertEquals("N", estado(usuario, 0));

        lista.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(lista.isFinishing());
        lista.onBackPressed();
        assertTrue(lista.isFinishing());

        menuCtl.restart().resume();
        esperar(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        idle();
        assertEquals("1", badge.getText().toString());
    }

    /** push_estado of the user's i-th notification, as the stand-in answers now. */
    private static String estado(AdmUsuario usuario, int i) throws Exception {
        JSONArray data = post("http://admin.backend.example/mkPush/jsonList", "usr_id", "" + usuario.getUsr_id(),
                "usr_ciudad", "SCZ").getJSONArray("data");
        return data.getJSONObject(i).getString("push_estado");
    }
}
