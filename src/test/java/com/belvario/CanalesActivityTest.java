/*
 * Tests the notification-channel screen, opened from the notifications list's menu. The test ticks
 * channel checkboxes, runs the GCM service each tick starts until the topic subscription changes,
 * and presses send. It then checks that a fresh screen shows the same checked rows. A second
 * screen, built without setup, checks that send does nothing before the list has loaded.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belvario.Services.GcmIntentService;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CanalesActivityTest extends JobTest {

    /**
     * Opens the screen and waits until its list has an adapter and three rows laid out, because
     * the rows arrive asynchronously and fila would fail on an empty list.
     */
    private static CanalesActivity abrirCanales(Intent intent) throws Exception {
        final CanalesActivity canales = abrir(CanalesActivity.class, intent);
        final ListView list = canales.findViewById(R.id.list_canales);
        esperar(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return canales;
    }

    private static CheckBox fila(CanalesActivity canales, int i) {
        return ((ListView) canales.findViewById(R.id.list_canales)).getChildAt(i).findViewById(R.id.chbCanal);
    }

    /** Taps the row's checkbox and runs the GCM service it starts until the topic is (un)subscribed. */
    private static void marcar(CanalesActivity canales, int i, final String topic, final boolean suscrito) throws Exception {
        fila(canales, i).performClick();
        // Each tap must have started GcmIntentService; the next started service is taken from the
        // application shadow, which also removes it from the queue.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and its command is run here.
        Robolectric.buildService(GcmIntentService.class, servicio).create().startCommand(0, 1);
        esperar(() -> GcmPubSub.getSubscribedTopics().contains(topic) == suscrito);
    }

    @Test
    public void fromTheNotificationsMenuSubscribesTopicsAndSavesTheChannels() throws Exception {
        usuario("SCZ", "clave1");
        NotificacionesListActivity lista = abrir(NotificacionesListActivity.class);
        shadowOf(lista).clickMenuItem(R.id.action_canales);
        Intent next = siguiente(lista);
        assertEquals(CanalesActivity.class.getName(), next.getComponent().getClassName());

        final CanalesActivity canales = abrirCanales(next);
        assertEquals("Noticias", fila(canales, 0).getText().toString());
        assertEquals("Ofertas", fila(canales, 1).getText().toString());
        assertEquals("Eventos", fila(canales, 2).getText().toString());
        // All three channels start unticked, so each later tap subscribes.
        for (int i = 0; i < 3; i++) assertFalse(fila(canales, i).isChecked());

        marcar(canales, 0, "/topics/NoticiasAndroid", true);
        marcar(canales, 1, "/topics/OfertasAndroid", true);
        marcar(canales, 2, "/topics/EventosAndroid", true);
        // A second tap on row 2 undoes its subscription, leaving only rows 0 and 1 ticked.
        marcar(canales, 2, "/topics/EventosAndroid", false);
        assertTrue(fila(canales, 0).isChecked());
        assertTrue(fila(canales, 1).isChecked());
        assertFalse(fila(canales, 2).isChecked());

        canales.findViewById(R.id.btn_enviar).performClick();
        // Sending closes the screen once the save completes, so the test waits for finishing
        // instead of checking it straight away.
        esperar(canales::isFinishing);

        // Enviar before the list has loaded sends nothing
        CanalesActivity pronto = Robolectric.buildActivity(CanalesActivity.class).create().get();
        pronto.findViewById(R.id.btn_enviar).performClick();
        assertFalse(pronto.isFinishing());

        // An intent without extras still reaches CanalesActivity, because abrir sets its class;
        // the ticks shown come from what the first screen saved.
        CanalesActivity otra = abrirCanales(new Intent());
        assertTrue(fila(otra, 0).isChecked());
        assertTrue(fila(otra, 1).isChecked());
        assertFalse(fila(otra, 2).isChecked());
    }
}
