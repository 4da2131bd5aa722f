/*
 * Robolectric tests for the category screen, which uses a three-page ViewFlipper: parent
 * categories on page 0, child categories on page 1 and places on page 2. The first test taps grid
 * cells to walk through the pages and checks which detail screen each place opens. It also checks
 * that Back pops one page at a time and that a parent with no children goes straight to the
 * places. The second test checks the search box's three-character minimum. The third builds both
 * adapters directly and checks that a recycled row or cell drops the previous item's address and
 * icon.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvario.components.LugarListAdapter;
import com.belvario.components.LugaresCategoriasAdapter;
import com.belvario.dbmodels.ExpCategoria;
import com.belvario.dbmodels.ExpLugar;
import com.belvario.models.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LugaresCategoriaActivityTest extends JobTest {

    @Test
    public void downloadsCategoriesThenWalksToPlacesAndBack() throws Exception {
        usuario("SCZ", "clave1");
        final LugaresCategoriaActivity a = abrir(LugaresCategoriaActivity.class);
        final GridView padres = a.findViewById(R.id.grid_cat_padres);
        final GridView hijos = a.findViewById(R.id.grid_cat_hijos);
        final GridView lugares = a.findViewById(R.id.grid_lugares);
        final ViewFlipper flipper = a.findViewById(R.id.flipper_grids);
        // The grid fills only after the category download, so the test waits for the three parent
        // cells before reading any text.
        esperar(() -> padres.getChildCount() == 3);
        assertEquals(Arrays.asList("Comida", "Servicios", "Hoteles"), textos(padres, R.id.cat_nombre));
        assertEquals("4 lugares", textos(padres, R.id.cat_cantidad).get(1));
        // Ten categories end up in the local table, although only three parent cells are on
        // screen.
        assertEquals(10, ExpCategoria.listAll(ExpCategoria.class).size());
        // The saved refresh timestamp must have a four-digit year, then two-digit month and day,
        // then a 24-hour time with seconds.
        assertTrue(Config.getPreferences().getCat_fecha_actualizacion().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Tapping the second parent, Servicios, flips to page 1 and fills the child grid with its
        // two children.
        tocar(padres, 1);
        esperar(() -> hijos.getChildCount() == 2);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(Arrays.asList("Farmacias", "Cajeros automáticos"), textos(hijos, R.id.cat_nombre));
        // Count labels switch to the singular for one place: "1 lugar" against "3 lugares".
        assertEquals(Arrays.asList("3 lugares", "1 lugar"), textos(hijos, R.id.cat_cantidad));
        // the slide blocks touches until it ends (Robolectric's ViewAnimator does not animate: play its frames)
        Animation entrada = flipper.getInAnimation();
        // The first frame is played at the start time, so the flag must be set. The second frame
        // is played 1000 ms later and must lie past the slide's end for the flag to clear.
        long inicio = SystemClock.uptimeMillis();
        entrada.setStartTime(inicio);
        entrada.getTransformation(inicio, new Transformation());
        assertTrue(bloqueada(a));
        entrada.getTransformation(inicio + 1000, new Transformation());
        assertFalse(bloqueada(a));

        // Farmacias holds three places; tapping it flips to page 2.
        tocar(hijos, 0);
        esperar(() -> flipper.getDisplayedChild() == 2 && lugares.getChildCount() == 3);
        assertEquals(Arrays.asList("Farmacia Chávez Centro", "Farmacia Chávez Equipetrol", "Farmacia Bolivia"),
                textos(lugares, R.id.lug_nombre));
        // The first place opens the company screen with emp_id 100. The third opens the public
        // detail screen with lug_id 10.
        tocar(lugares, 0);
        Intent empresa = siguiente(a);
        assertEquals(LugaresDetalleEmpresaActivity.class.getName(), empresa.getComponent().getClassName());
        assertEquals(100, empresa.getIntExtra("emp_id", 0));
        tocar(lugares, 2);
        Intent publico = siguiente(a);
        assertEquals(LugaresDetallePublicoActivity.class.getName(), publico.getComponent().getClassName());
        assertEquals(10, publico.getIntExtra("lug_id", 0));

        // Back walks back page by page
        a.onBackPressed();
        assertEquals(1, flipper.getDisplayedChild());
        a.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());

        // without subcategories straight to the places; Back skips the empty page, then leaves
        tocar(padres, 2);
        // Hoteles has no children, so the wait looks for a known hotel name rather than a cell
        // count.
        esperar(() -> flipper.getDisplayedChild() == 2 && textos(lugares, R.id.lug_nombre).contains("Hotel Los Tajibos"));
        a.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        // Once the flipper is back on page 0, Back finishes the activity instead of flipping.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchNeedsThreeCharacters() throws Exception {
        usuario("SCZ", "clave1");
        final LugaresCategoriaActivity a = abrir(LugaresCategoriaActivity.class);
        final GridView lugares = a.findViewById(R.id.grid_lugares);
        final ViewFlipper flipper = a.findViewById(R.id.flipper_grids);
        EditText criteria = a.findViewById(R.id.lug_criteria);
        // Two characters are rejected with a toast, and the flipper stays on page 0.
        criteria.setText("fa");
        a.findViewById(R.id.lug_buscar).performClick();
        assertEquals("se requieren al menos 3 caracteres para buscar.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flipper.getDisplayedChild());

        // Lower-case, accented input still matches the two Chávez branches and leaves out Farmacia
        // Bolivia.
        criteria.setText("farmacia chávez");
        a.findViewById(R.id.lug_buscar).performClick();
        esperar(() -> flipper.getDisplayedChild() == 2 && lugares.getChildCount() == 2);
        assertEquals(Arrays.asList("Farmacia Chávez Centro", "Farmacia Chávez Equipetrol"), textos(lugares, R.id.lug_nombre));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnAddressAndIcon() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(ctx);
        // The adapters are built straight from server responses: a pharmacy from category 5, then
        // the second restaurant from category 2.
        JSONArray farmacias = post("https://admin.sitio.example/expLugar/jsonListLugar", "lug_ciudad", "SCZ", "cat_id", "5").getJSONArray("data");
        JSONArray restaurantes = post("https://admin.sitio.example/expLugar/jsonListLugar", "lug_ciudad", "SCZ", "cat_id", "2").getJSONArray("data");
        LugarListAdapter lugares = new LugarListAdapter(ctx, Arrays.asList(new ExpLugar(farmacias.getJSONObject(0)), new ExpLugar(restaurantes.getJSONObject(1))));
        View fila = lugares.getView(0, null, parent);
        assertEquals("Calle Ayacucho 300", ((TextView) fila.findViewById(R.id.lug_direccion)).getText().toString());
        // Rebinding the recycled row to the restaurant must clear the pharmacy's address. The
        // joined text ending right after the bar shows that the address field is empty.
        lugares.getView(1, fila, parent);
        assertEquals("Pollos Kiky|", ((TextView) fila.findViewById(R.id.lug_nombre)).getText() + "|" + ((TextView) fila.findViewById(R.id.lug_direccion)).getText());

        // Only children of category 1 are kept, which gives the category adapter at least two
        // cells to rebind between.
        JSONArray cats = post("https://admin.sitio.example/expCategorias/jsonList", "usr_id", "1", "usr_ciudad", "SCZ", "cat_fecha_modificacion", "").getJSONArray("data");
        List<ExpCategoria> hijas = new ArrayList<ExpCategoria>();
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).getInt("cat_padre") == 1) hijas.add(new ExpCategoria(cats.getJSONObject(i)));
        }
        LugaresCategoriasAdapter categorias = new LugaresCategoriasAdapter(ctx, hijas);
        View celda = categorias.getView(0, null, parent);
        final ImageView icono = celda.findViewById(R.id.cat_icon);
        // The first cell's icon arrives asynchronously. Waiting for a bitmap ensures there is one
        // to leak before the cell is recycled.
        esperar(() -> icono.getDrawable() != null && ((BitmapDrawable) icono.getDrawable()).getBitmap() != null);
        categorias.getView(1, celda, parent);
        assertEquals("Cafeterías", ((TextView) celda.findViewById(R.id.cat_nombre)).getText().toString());
        // After rebinding to Cafeterías, the ImageView still holds a BitmapDrawable but its bitmap
        // is null, so the first cell's icon was not carried over.
        assertNull(((BitmapDrawable) icono.getDrawable()).getBitmap());
    }

    /**
     * Clicks the grid's laid-out child at that position, so the position must be among the
     * children currently on screen.
     */
    private static void tocar(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /**
     * Collects the text of one view id from every laid-out child, in on-screen order.
     */
    private static List<String> textos(GridView grid, int id) {
        List<String> textos = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            textos.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        }
        return textos;
    }

    /**
     * True while the window carries FLAG_NOT_TOUCHABLE, which the category screen sets while a
     * page slides in.
     */
    private static boolean bloqueada(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }
}
