/*
 * Opens the share screen from the main menu's drawer. It checks that the screen immediately starts
 * a chooser wrapping a plain-text send about the app, and that it finishes itself.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DifundeActivityTest extends JobTest {

    @Test
    public void fromTheDrawerOpensTheShareChooserWithATextAboutTheApp() throws Exception {
        usuario("SCZ", "clave1");
        // setup runs the menu through resume, so the drawer's entries exist for the shared drawer
        // helper.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent next = NotificacionesListActivityTest.drawer(menu, "Difunde");
        DifundeActivity difunde = abrir(DifundeActivity.class, next);

        // The chooser is the first activity the share screen starts, and it does so during its own
        // setup.
        Intent chooser = shadowOf(difunde).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent enviar = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("text/plain", enviar.getType());
        assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).contains("transporte público"));
        // The share screen only launches the chooser, so it is already finishing after setup.
        assertTrue(difunde.isFinishing());
    }
}
