/*
 * Checks how the splash screen routes a stored user. Without a city it goes to the city picker
 * with target REGISTER. With a city, it stores that city's categories and opens the map. Changing
 * the city replaces the stored categories.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.belvario.dbmodels.ExpCategoria;
import com.belvario.models.AdmUsuario;
import com.belvario.models.Config;

import org.junit.Test;

/** SplashActivity's routes for a stored user (no stored user: SplashActivityTest). */
public class LaunchTest extends JobTest {

    @Test
    public void sinCiudadEscogeCiudadYConCiudadGuardaSusCategoriasYAbreElMapa() throws Exception {
        // A null city makes a user with no city set, which triggers the city-picker route.
        AdmUsuario usuario = usuario(null, "clave");
        Intent next = siguiente(abrir(SplashActivity.class));
        assertEquals(PerfilEscogerCiudadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("REGISTER", next.getStringExtra("target"));

        // Each pass saves the user with a new city, then reopens the splash screen, which must
        // refresh the categories for that city.
        for (String ciudad : new String[] {"SCZ", "LPZ"}) {
            new AdmUsuario(post("http://admin.perfil-app.example/admUsuario/jsonActualizar", "usr_id", "" + usuario.getUsr_id(),
                    "usr_ciudad", ciudad).getJSONObject("data")).SetPreferences();
            next = siguiente(abrir(SplashActivity.class));
            assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
            // The preferences record which city the categories were last loaded for.
            assertEquals(ciudad, Config.getPreferences().getCat_ciudad_actualizacion());
            assertNotNull(ExpCategoria.findCatById(ciudad.equals("SCZ") ? 1 : 10)); // Comida / Turismo
            // Three private categories remain after each city change.
            assertEquals(3, ExpCategoria.findCatPrivada().size());
        }
        assertNull(ExpCategoria.findCatById(1)); // the move to La Paz replaced Santa Cruz's categories
    }
}
