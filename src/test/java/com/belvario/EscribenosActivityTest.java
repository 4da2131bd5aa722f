/*
 * Tests the contact screen. The first test picks a subject, types a message, sends it, and reads
 * the backend's contactos table to check that a single row was stored for this user. The second
 * test checks the toasts for a missing subject and a missing message, and that nothing is stored
 * or closed.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvario.models.AdmUsuario;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EscribenosActivityTest extends JobTest {

    /** The contact messages the stand-in stored for the user. */
    private static List<JSONObject> contactos(AdmUsuario usuario) throws Exception {
        // The table holds every test's messages, so rows are kept only when usr_id matches this
        // user.
        JSONArray all = post("http://admin.ejemplo.example/_stub/state", "table", "contactos").getJSONArray("data");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("usr_id") == usuario.getUsr_id()) mine.add(all.getJSONObject(i));
        }
        return mine;
    }

    /**
     * Opens the subject dialog and clicks row i; the dialog's holder view is itself the grid.
     */
    private static void asunto(EscribenosActivity escribe, int i) {
        escribe.findViewById(R.id.esc_tipo).performClick();
        assertTrue(escribe.catDialog.isShowing());
        GridView grid = (GridView) escribe.catDialog.getHolderView();
        grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
    }

    @Test
    public void sendsTheMessageWithThePickedSubjectAndCloses() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave1");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent next = NotificacionesListActivityTest.drawer(menu, "Escríbenos");
        final EscribenosActivity escribe = abrir(EscribenosActivity.class, next);

        // Row 1 shows "Sugerencias" and is sent as subject code "2".
        asunto(escribe, 1);
        assertEquals("Sugerencias", ((TextView) escribe.findViewById(R.id.esc_tipo)).getText().toString());
        ((EditText) escribe.findViewById(R.id.esc_mensaje)).setText("Agreguen la línea 18");
        escribe.findViewById(R.id.btn_enviar).performClick();
        // Sending is asynchronous; the screen finishes once the backend accepts the message.
        esperar(escribe::isFinishing);

        List<JSONObject> enviados = contactos(usuario);
        assertEquals(1, enviados.size());
        assertEquals("2", enviados.get(0).getString("cont_asunto"));
        assertEquals("Agreguen la línea 18", enviados.get(0).getString("cont_mensaje"));
        assertEquals("SCZ", enviados.get(0).getString("lug_ciudad"));
    }

    @Test
    public void withoutSubjectOrMessageSendsNothing() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave1");
        EscribenosActivity escribe = abrir(EscribenosActivity.class);
        ((EditText) escribe.findViewById(R.id.esc_mensaje)).setText("Hola");
        escribe.findViewById(R.id.btn_enviar).performClick();
        // The toast text is trimmed because it may carry surrounding whitespace.
        assertEquals("Escoja un asunto", ShadowToast.getTextOfLatestToast().trim());

        // A subject is picked and the message is cleared, so the only failing check is the empty
        // message.
        asunto(escribe, 0);
        ((EditText) escribe.findViewById(R.id.esc_mensaje)).setText("");
        escribe.findViewById(R.id.btn_enviar).performClick();
        assertEquals("Debe de especificar un mensaje.", ShadowToast.getTextOfLatestToast());
        // idle gives any asynchronous send time to finish before the test checks that nothing was
        // stored and the screen stayed open.
        idle();
        assertFalse(escribe.isFinishing());
        assertTrue(contactos(usuario).isEmpty());
    }
}
