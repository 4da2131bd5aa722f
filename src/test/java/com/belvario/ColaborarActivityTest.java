/*
 * Tests the place-contribution screen over a map. The first test checks that places near the
 * camera are stored and drawn, and that panning loads, draws and drops places. It then fills in
 * the category, subcategory, name and address, saves, and finds the new place on the backend with
 * the map centre as its coordinates. The second test checks the order of the validation toasts,
 * that a category without subcategories fills the subcategory itself, and that the help dialog
 * opens. Both tests first store the city's categories through the splash screen.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvario.dbmodels.ExpLugar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ColaborarActivityTest extends JobTest {

    @Test
    public void drawsNearbyPlacesAndSavesANewOne() throws Exception {
        usuario("SCZ", "clave1");
        categoriasDeLaCiudad();
        final ColaborarActivity a = abrir(ColaborarActivity.class);
        final GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // places within 0.6 km of the centre: stored, with markers except the cash machine (category 19)
        esperar(() -> ExpLugar.existe(8) != null && map.getMarkers().size() == ExpLugar.listAll(ExpLugar.class).size() - 1);
        assertNotNull(ExpLugar.existe(6));
        // Place 5 lies outside the first radius, so it is not stored until the camera moves near
        // it.
        assertNull(ExpLugar.existe(5));
        assertTrue(titulos(map).contains("Restaurante El Patio"));
        assertFalse(titulos(map).contains("Cajero Banco Unión"));

        // the user pans to Equipetrol: its places are stored and drawn, the far markers go
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-17.76500, -63.19600)));
        // After the pan only two markers remain, even though the places from the centre stay
        // stored.
        esperar(() -> ExpLugar.existe(5) != null && ExpLugar.existe(7) != null && map.getMarkers().size() == 2);
        assertTrue(titulos(map).contains("Hotel Los Tajibos"));
        // back in the centre its stored places are drawn again
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-17.78320, -63.18214)));
        esperar(() -> titulos(map).contains("Restaurante El Patio"));
        // The camera returns to Equipetrol before saving, because the new place takes the map
        // centre as its coordinates, as checked at the end.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-17.76500, -63.19600)));

        // category with subcategories, then a subcategory
        a.findViewById(R.id.lug_categoria).performClick();
        // The category dialog lists three categories, with "Servicios" in row 1.
        GridView categorias = grilla(a.catDialog.getHolderView());
        assertEquals("Servicios", ((TextView) categorias.getChildAt(1).findViewById(R.id.cat_nombre)).getText().toString());
        assertEquals(3, categorias.getChildCount());
        // Category 0 has subcategories, so the subcategory field must be opened next; it offers
        // two, and row 0 is "Restaurantes".
        tocar(categorias, 0);
        a.findViewById(R.id.lug_subcategoria).performClick();
        GridView subcategorias = grilla(a.subcatDialog.getHolderView());
        assertEquals(2, subcategorias.getChildCount());
        tocar(subcategorias, 0);
        assertEquals("Restaurantes", ((TextView) a.findViewById(R.id.lug_subcategoria)).getText().toString());

        // The nanoTime suffix makes the name unique, so the search by name below finds exactly one
        // place even across runs.
        String nombre = "Pensión " + System.nanoTime();
        ((EditText) a.findViewById(R.id.lug_nombre)).setText(nombre);
        ((EditText) a.findViewById(R.id.lug_direccion)).setText("Barrio Urbarí 12");
        a.findViewById(R.id.btn_guargar).performClick();
        esperar(a::isFinishing);

        JSONArray hallados = post("https://admin.sitio.example/expLugar/jsonListLugar", "lug_ciudad", "SCZ", "criteria", nombre)
                .getJSONArray("data");
        assertEquals(1, hallados.length());
        JSONObject lugar = hallados.getJSONObject(0);
        assertEquals(2, lugar.getInt("cat_id"));
        assertEquals("Barrio Urbarí 12", lugar.getString("lug_direccion"));
        // Coordinates are compared within 1e-6, because they round-trip through the backend as
        // doubles.
        assertEquals(-17.76500, lugar.getDouble("lug_coor_x"), 1e-6);
        assertEquals(-63.19600, lugar.getDouble("lug_coor_y"), 1e-6);
    }

    @Test
    public void warnsOfMissingFieldsAndShowsHelp() throws Exception {
        usuario("SCZ", "clave1");
        categoriasDeLaCiudad();
        ColaborarActivity a = abrir(ColaborarActivity.class);
        a.findViewById(R.id.btn_guargar).performClick();
        // The checks run in a fixed order: category, then subcategory, then name, then address.
        // Each toast appears only once the earlier fields are filled.
        assertEquals("Debe de seleccionar una categoría.", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.lug_categoria).performClick();
        tocar(grilla(a.catDialog.getHolderView()), 0);
        a.findViewById(R.id.btn_guargar).performClick();
        assertEquals("Debe de seleccionar una sub categoría.", ShadowToast.getTextOfLatestToast());

        // a category without subcategories is its own subcategory
        a.findViewById(R.id.lug_categoria).performClick();
        // Row 2 is "Hoteles", which has no subcategories, so the subcategory label takes its name
        // and the next missing field is the name.
        tocar(grilla(a.catDialog.getHolderView()), 2);
        assertEquals("Hoteles", ((TextView) a.findViewById(R.id.lug_subcategoria)).getText().toString());
        a.findViewById(R.id.btn_guargar).performClick();
        assertEquals("Debe de especificar un nombre.", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.lug_nombre)).setText("Hostal Río");
        a.findViewById(R.id.btn_guargar).performClick();
        assertEquals("Debe de especificar una dirección.", ShadowToast.getTextOfLatestToast());

        shadowOf(a).clickMenuItem(R.id.action_colabora_ayuda);
        // The help dialog is shown from the menu; idle lets it lay out before isShowing and its
        // title are read.
        idle();
        assertTrue(a.dialogoAyuda.isShowing());
        assertEquals("Como colaborar con informacion",
                ((TextView) a.dialogoAyuda.findViewById(R.id.lblTituloAyuda)).getText().toString());
    }

    /** The categories of the user's city are stored as the app does it: by the launcher. */
    private static void categoriasDeLaCiudad() throws Exception {
        // The splash screen moves on to MapActivity only after it has stored the categories, so
        // waiting for that intent ensures they are present.
        SplashActivity splash = abrir(SplashActivity.class);
        assertEquals(MapActivity.class.getName(), siguiente(splash).getComponent().getClassName());
    }

    /** The grid of a dialog just shown, laid out. */
    private static GridView grilla(android.view.View holder) throws Exception {
        // The dialog's grid is laid out only after the looper runs, and before that it has no
        // children to click.
        idle();
        return (GridView) holder.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
    }

    private static void tocar(GridView grid, int position) throws Exception {
        // The clicked child is passed as the item view, and idle then runs whatever the dialog's
        // listener posts.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Collects the marker titles, so the test can check by name which places are drawn.
     */
    private static List<String> titulos(GoogleMap map) {
        List<String> titulos = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) titulos.add(marker.getTitle());
        return titulos;
    }
}
