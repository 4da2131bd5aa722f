/*
 * Tests the screen that handles map links. Web map links and geo: URIs must resolve to GeoActivity
 * through the package manager. A query holding coordinates, bare or as loc: with a label, must
 * start MapActivity with the latitude and longitude as extras and then finish. A query of plain
 * text must show a toast, start nothing and finish.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GeoActivityTest extends JobTest {

    @Test
    public void enlaceConCoordenadasAbreElMapa() throws Exception {
        // Resolving through the package manager checks the manifest's intent filter, not only the
        // activity's parsing.
        Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=-17.78,-63.18"));
        assertEquals(GeoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(enlace, 0).activityInfo.name);
        assertMapa(enlace);

        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=-17.78,-63.18"));
        assertEquals(GeoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(geo, 0).activityInfo.name);
        assertMapa(geo);
    }

    @Test
    public void enlaceConEtiquetaAbreElMapaYOtroMuestraAviso() throws Exception {
        // The loc: prefix and the "(Casa)" label must be dropped, leaving the same -17.78, -63.18.
        assertMapa(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=loc:-17.78,-63.18(Casa)")));

        // Text with no coordinates cannot be parsed into a position, so only the toast is shown.
        GeoActivity geo = abrir(GeoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=Plaza+principal")));
        assertEquals("Ejemplo no puede reconocer esta url", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(geo).getNextStartedActivity());
        assertTrue(geo.isFinishing());
    }

    private static void assertMapa(Intent enlace) throws Exception {
        GeoActivity geo = abrir(GeoActivity.class, enlace);
        Intent mapa = siguiente(geo);
        assertEquals(MapActivity.class.getName(), mapa.getComponent().getClassName());
        // Both extras default to 0 when absent, so a missing extra fails against the expected
        // value.
        assertEquals(-17.78, mapa.getDoubleExtra("lug_latitud", 0), 1e-9);
        assertEquals(-63.18, mapa.getDoubleExtra("lug_longitud", 0), 1e-9);
        assertTrue(geo.isFinishing());
    }
}
