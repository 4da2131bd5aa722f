/*
 * Tests for the main menu, which is always opened with the intent produced by the home map's menu
 * button. The first test checks three things: the day or night theme picked from the hour in
 * GMT-4; the notification badge, which hides once both unread pushes are marked read and the menu
 * resumes; and a saved place, which opens MapActivity at its coordinates. The second test presses
 * every button and drawer entry and checks the screen each one starts, plus its extras. The third
 * checks that Salir clears the user and saved places and that the next launch lands on login.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvario.dbmodels.ExpLugarPrv;
import com.belvario.models.AdmUsuario;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class MainMenuActivityTest extends JobTest {

    @Test
    public void muestraElTemaDeLaHoraLosAvisosYMisLugares() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave");
        guardarLugar(usuario, "Mi casa");
        ActivityController<MainMenuActivity> c = Robolectric.buildActivity(MainMenuActivity.class, desdeElMapa()).setup();
        MainMenuActivity menu = c.get();

        // Mirrors the day rule: hours 7 through 18 in GMT-4 count as day, so a run at 06:30 or at
        // 19:00 expects the night artwork and color.
        int hora = Calendar.getInstance(TimeZone.getTimeZone("GMT-4:00")).get(Calendar.HOUR_OF_DAY);
        boolean dia = hora > 6 && hora < 19;
        int color = menu.getResources().getColor(dia ? R.color.blue_dark : R.color.dark_blue);
        assertEquals(dia ? R.drawable.ic_art_santacruz_dia : R.drawable.ic_art_santacruz_noche,
                shadowOf(((ImageView) menu.findViewById(R.id.ic_art_menu)).getDrawable()).getCreatedFromResId());
        assertEquals(color, ((ColorDrawable) menu.findViewById(R.id.menu_theme_color).getBackground()).getColor());

        // Santa Cruz has two unread notifications; once both are read the badge hides
        TextView badge = menu.findViewById(R.id.mainmenu_cantidadNotificacion);
        esperar(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
        for (String push : new String[] {"1", "2"}) {
            // Marking both pushes read on the server shows up only after the menu refreshes, which
            // the pause and resume below trigger.
            post("http://panel.city-guide.example/mkPush/jsonUpdateEstado", "usr_id", "" + usuario.getUsr_id(), "push_id", push);
        }
        c.pause().resume();
        esperar(() -> badge.getVisibility() == View.GONE);
        assertFalse(menu.result.getContent().getChildAt(0) instanceof DrawerLayout);

        GridView grid = menu.findViewById(R.id.grid_mis_lugares);
        // The clicked view is built straight from the adapter rather than taken from the grid's
        // children. Its coordinates are the ones guardarLugar saved.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Intent mapa = siguiente(menu);
        assertEquals(MapActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals(-17.79, mapa.getDoubleExtra("lug_latitud", 0), 1e-9);
        assertEquals(-63.19, mapa.getDoubleExtra("lug_longitud", 0), 1e-9);
    }

    @Test
    public void botonesYCajonAbrenSusPantallas() throws Exception {
        usuario("SCZ", "clave");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, desdeElMapa()).setup().get();
        abre(menu, menu.findViewById(R.id.mainmenu_transporte), TransportePublicoListActivity.class);
        abre(menu, menu.findViewById(R.id.mainmenu_lugares), LugaresCategoriaActivity.class);
        abre(menu, menu.findViewById(R.id.mainmenu_colabora), ColaborarActivity.class);
        abre(menu, menu.findViewById(R.id.mainmenu_mislugares), MisLugaresListActivity.class);

        menu.findViewById(R.id.mainmenu_configuracion).performClick();
        // The drawer slides open through a scroller. The loop therefore drives computeScroll and
        // advances the main looper in 16 ms frames, up to 60 frames (about a second).
        for (int i = 0; i < 60 && !menu.result.isDrawerOpen(); i++) {
            menu.result.getDrawerLayout().computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(menu.result.isDrawerOpen());
        // Perfil and Cambiar Ciudad must both carry the target extra "MENU".
        assertEquals("MENU", abre(menu, item(menu, "Perfil"), PerfilCompletarDatosActivity.class).getStringExtra("target"));
        abre(menu, item(menu, "Cambiar password"), PerfilCambiarPasswordActivity.class);
        assertEquals("MENU", abre(menu, item(menu, "Cambiar Ciudad"), PerfilEscogerCiudadActivity.class).getStringExtra("target"));
        abre(menu, item(menu, "Notificaciones"), NotificacionesListActivity.class);
        abre(menu, item(menu, "Escríbenos"), EscribenosActivity.class);
        abre(menu, item(menu, "Difunde"), DifundeActivity.class);

        // J13: "Acerca de.." opens the about screen with its icon in the action bar
        AcercaDeActivity acerca = Robolectric.buildActivity(AcercaDeActivity.class,
                abre(menu, item(menu, "Acerca de.."), AcercaDeActivity.class)).setup().get();
        assertTrue(acerca.getSupportActionBar().isShowing());
        // Only the DISPLAY_USE_LOGO bit is compared, so other display options may vary.
        assertEquals(ActionBar.DISPLAY_USE_LOGO, acerca.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO);
        Toolbar barra = acerca.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals(R.drawable.ic_info, shadowOf(barra.getLogo()).getCreatedFromResId());

        // The home button finishes the menu instead of starting another screen.
        menu.findViewById(R.id.mainmenu_inicio).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void salirBorraElUsuarioYSusLugaresYTerminaEnElLogin() throws Exception {
        guardarLugar(usuario("SCZ", "clave"), "Oficina");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, desdeElMapa()).setup().get();

        // FLAG_ACTIVITY_CLEAR_TASK makes the splash the root of a fresh task, so no earlier screen
        // stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, abre(menu, item(menu, "Salir"), SplashActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A usr_id of 0 means no stored user, which is why the splash opened afterwards forwards
        // to login.
        assertEquals(0, AdmUsuario.GetPreferences().getUsr_id());
        assertTrue(ExpLugarPrv.listAll(ExpLugarPrv.class).isEmpty());
        assertEquals(LoginActivity.class.getName(), siguiente(abrir(SplashActivity.class)).getComponent().getClassName());
    }

    /**
     * Creates the place on the server first, then saves the record from the server's response
     * locally; its point is -17.79, -63.19 in category 7.
     */
    private static void guardarLugar(AdmUsuario usuario, String nombre) throws Exception {
        new ExpLugarPrv(post("http://admin.backend.example/expLugarPrv/jsonCreate", "usr_id", "" + usuario.getUsr_id(),
                "cat_id", "7", "lugp_nombre", nombre, "lugp_coor_x", "-17.79", "lugp_coor_y", "-63.19").getJSONObject("data")).save();
    }

    /** The intent the home map's menu button starts. */
    private static Intent desdeElMapa() throws Exception {
        // The map is opened first so that the menu receives the same intent its menu button
        // builds.
        MapActivity mapa = abrir(MapActivity.class);
        return abre(mapa, mapa.findViewById(R.id.btn_menu), MainMenuActivity.class);
    }

    /**
     * Clicks the view and asserts that the next started activity is of the given class. It returns
     * that intent so callers can check extras or launch it.
     */
    private static Intent abre(Activity a, View boton, Class<?> pantalla) throws Exception {
        boton.performClick();
        Intent next = siguiente(a);
        assertEquals(pantalla.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The drawer's row showing the name (the notifications row may lead with a count), all rows laid out. */
    private static View item(MainMenuActivity menu, String nombre) {
        // The drawer list is measured and laid out at 600x3000, so every row exists as a child
        // before the search.
        RecyclerView lista = menu.result.getRecyclerView();
        lista.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 600, 3000);
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView texto = lista.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            // The optional digits and space match a leading count, e.g. "2 Notificaciones". nombre
            // is used as a regular expression, so the dots in "Acerca de.." match any character.
            if (texto != null && texto.getText().toString().matches("(\\d+ )?" + nombre)) return lista.getChildAt(i);
        }
        throw new AssertionError("no drawer item " + nombre);
    }
}
