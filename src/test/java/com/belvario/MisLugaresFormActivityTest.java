/*
 * Tests for the saved-place form. The first creates a place from the list screen's menu, picks the
 * second of three categories in a dialog and saves. It checks the local record against the
 * server's copy, then edits that record through the list's edit mode and moves the map before
 * saving again. It checks that the id and registration date survive the edit, then that the main
 * menu grid shows the new name. The second test checks that actualizar on a record with an
 * existing lugp_id leaves a single row.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvario.dbmodels.ExpLugarPrv;
import com.belvario.models.AdmUsuario;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MisLugaresFormActivityTest extends JobTest {

    @Test
    public void nuevoLugarSeGuardaYSeEdita() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave1");
        siguiente(abrir(SplashActivity.class)); // stores the city's categories
        ActivityController<MisLugaresListActivity> lista = Robolectric.buildActivity(MisLugaresListActivity.class).setup();

        shadowOf(lista.get()).clickMenuItem(R.id.action_nuevo_lugar);
        final MisLugaresFormActivity nuevo = abrir(MisLugaresFormActivity.class, siguiente(lista.get()));
        ((TextView) nuevo.findViewById(R.id.lugp_nombre)).setText("Oficina");
        // The category field opens a dialog whose grid holds three categories; item 1 is Trabajo,
        // stored as cat_id 8.
        nuevo.findViewById(R.id.lugp_categoria).performClick();
        assertTrue(nuevo.catDialog.isShowing());
        GridView categorias = (GridView) nuevo.catDialog.getHolderView();
        assertEquals(3, categorias.getAdapter().getCount());
        categorias.performItemClick(null, 1, categorias.getAdapter().getItemId(1));
        assertEquals("Trabajo", texto(nuevo, R.id.lugp_categoria));
        // The name typed before the dialog opened must survive the category pick.
        assertEquals("Oficina", texto(nuevo, R.id.lugp_nombre));
        nuevo.findViewById(R.id.btn_guargar).performClick();
        // Saving finishes the form only after the save completes, so the test waits for
        // isFinishing.
        esperar(new Callable<Boolean>() { public Boolean call() { return nuevo.isFinishing(); } });

        List<ExpLugarPrv> guardados = ExpLugarPrv.listAll(ExpLugarPrv.class);
        assertEquals(1, guardados.size());
        ExpLugarPrv lugar = guardados.get(0);
        assertEquals("Oficina", lugar.getLugp_nombre());
        assertEquals(8, lugar.getCat_id());
        // The new place takes the map's start point, -17.78320, -63.18214, stored as strings with
        // x as latitude and y as longitude.
        assertEquals(-17.78320, Double.parseDouble(lugar.getLugp_coor_x()), 1e-9);
        assertEquals(-63.18214, Double.parseDouble(lugar.getLugp_coor_y()), 1e-9);
        // Sending the stored values back as an update returns the server's record, whose
        // registration date must match the local one.
        assertEquals(lugar.getLugp_fecha_registro(), enServidor(usuario, lugar).getString("lugp_fecha_registro"));

        // Pausing and resuming the list reloads it with the new place.
        lista.pause().resume();
        idle();
        ListView filas = (ListView) lista.get().findViewById(R.id.list_lugares);
        assertEquals(1, filas.getChildCount());
        assertEquals("Oficina", ((TextView) filas.getChildAt(0).findViewById(R.id.lug_nombre)).getText().toString());

        // The edit menu item makes each row's edit button usable; idle lets the list redraw before
        // the click.
        shadowOf(lista.get()).clickMenuItem(R.id.action_editar);
        idle();
        filas.getChildAt(0).findViewById(R.id.lug_editar).performClick();
        final MisLugaresFormActivity editar = abrir(MisLugaresFormActivity.class, siguiente(lista.get()));
        assertEquals("Trabajo", texto(editar, R.id.lugp_categoria));
        assertEquals("Oficina", texto(editar, R.id.lugp_nombre));
        GoogleMap mapa = ((SupportMapFragment) editar.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The edit form places its marker on the stored point.
        assertEquals(new LatLng(-17.78320, -63.18214), mapa.getMarkers().get(0).getPosition());
        ((TextView) editar.findViewById(R.id.lugp_nombre)).setText("Oficina central");
        // Moving the camera to -17.79, -63.19 becomes the place's new coordinates when it is
        // saved.
        mapa.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-17.79, -63.19)));
        editar.findViewById(R.id.btn_guargar).performClick();
        esperar(new Callable<Boolean>() { public Boolean call() { return editar.isFinishing(); } });

        guardados = ExpLugarPrv.listAll(ExpLugarPrv.class);
        assertEquals(1, guardados.size());
        ExpLugarPrv editado = guardados.get(0);
        // Editing keeps the same lugp_id and registration date and still leaves a single row.
        assertEquals(lugar.getLugp_id(), editado.getLugp_id());
        assertEquals("Oficina central", editado.getLugp_nombre());
        assertEquals(-17.79, Double.parseDouble(editado.getLugp_coor_x()), 1e-9);
        assertEquals(lugar.getLugp_fecha_registro(), enServidor(usuario, editado).getString("lugp_fecha_registro"));

        MainMenuActivity menu = abrir(MainMenuActivity.class);
        idle();
        GridView grid = (GridView) menu.findViewById(R.id.grid_mis_lugares);
        assertEquals(1, grid.getChildCount());
        assertEquals("Oficina central", ((TextView) grid.getChildAt(0).findViewById(R.id.lug_nombre)).getText().toString());
    }

    @Test
    public void actualizarCopiesTheImageOfTheSameCategorysRecord() {
        lugarPrv(3).save();
        // actualizar on a record with the same lugp_id leaves one row holding the updating
        // object's img_id of 9, not the 3 saved first.
        lugarPrv(9).actualizar();
        List<ExpLugarPrv> guardados = ExpLugarPrv.listAll(ExpLugarPrv.class);
        assertEquals(1, guardados.size());
        assertEquals(9, guardados.get(0).getImg_id());
    }

    /**
     * Builds an unsaved place with lugp_id 1 and cat_id 7; only img_id varies between calls.
     */
    private static ExpLugarPrv lugarPrv(int img_id) {
        ExpLugarPrv lugar = new ExpLugarPrv();
        lugar.setLugp_id(1);
        lugar.setCat_id(7);
        lugar.setImg_id(img_id);
        return lugar;
    }

    private static String texto(MisLugaresFormActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** The stand-in's record of the place: an update with the stored values answers it whole. */
    private static JSONObject enServidor(AdmUsuario usuario, ExpLugarPrv lugar) throws Exception {
        // All six fields are sent as strings taken from the local record, so the reply reflects
        // exactly what is stored on the device.
        return post("http://admin.backend.example/expLugarPrv/jsonUpdate", "lugp_id", String.valueOf(lugar.getLugp_id()),
                "usr_id", String.valueOf(usuario.getUsr_id()), "cat_id", String.valueOf(lugar.getCat_id()),
                "lugp_nombre", lugar.getLugp_nombre(), "lugp_coor_x", lugar.getLugp_coor_x(),
                "lugp_coor_y", lugar.getLugp_coor_y()).getJSONObject("data");
    }
}
