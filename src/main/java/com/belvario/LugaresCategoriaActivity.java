/*
 * Browses places in three levels held by a ViewFlipper: child 0 lists root categories, child 1
 * their subcategories, child 2 the places of a category or of a text search. Root categories come
 * from the local ExpCategoria store; when it returns null they are first fetched from the server,
 * saved one by one, and the sync date is stored in Config. Place lists always come from the server
 * and are never saved locally. A tap on a place opens a public or a company detail screen, chosen
 * by its emp_tipo. Back steps down the flipper, skipping the subcategory grid when it is empty.
 */
package com.belvario;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.LugarListAdapter;
import com.belvario.components.LugaresCategoriasAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpCategoria;
import com.belvario.dbmodels.ExpLugar;
import com.belvario.models.AdmUsuario;
import com.belvario.models.Config;
import com.belvario.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LugaresCategoriaActivity extends MyActivity {

    private ViewFlipper mViewFlipper;
    private GridView cat_padres;
    private GridView cat_hijos;
    private GridView lugares;
    private LugarListAdapter lugarListAdapter;
    private Animation.AnimationListener mAnimationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lugares_categoria);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_lugares);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_lugares);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Must be set here because onResume logs through it on every resume, including the first
        // one right after onCreate.
        analityticsFacebook = AppEventsLogger.newLogger(this);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("LugaresCategoriaActivity")
                .build());

        analityticsFacebook.logEvent("LugaresCategoriaActivity");
    }

    @Override
    public void onBackPressed() {
        // Child 0 is the root grid, so any higher child means there is a level to return to before
        // leaving the activity.
        if (mViewFlipper.getDisplayedChild() > 0) {
            slidePrev();
            // Sin subcategorías se salta también la grilla vacía
            if (cat_hijos.getCount() == 0 && mViewFlipper.getDisplayedChild() > 0) {
                slidePrev();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Wires the three grids to one another. A root tap fills child 1 and moves to it. A
     * subcategory tap, or the search button, loads places into child 2. The load and search
     * requests reuse the inherited lt toast and aq query objects.
     */
    private void init(){

        mViewFlipper    = (ViewFlipper)findViewById(R.id.flipper_grids);
        cat_padres      = (GridView)findViewById(R.id.grid_cat_padres);
        cat_hijos       = (GridView)findViewById(R.id.grid_cat_hijos);
        lugares         = (GridView)findViewById(R.id.grid_lugares);
        // Only builds the listener that slideNext and slidePrev attach, so it has to run before
        // any slide.
        initFlipper();

        // 0 is the parent id of the top-level categories. A null result means nothing is stored
        // locally, which starts the sync below.
        List<ExpCategoria> cat_padres_data = ExpCategoria.findCatByParent(0);
        if(cat_padres_data != null){
            LugaresCategoriasAdapter cat_padres_adapter = new LugaresCategoriasAdapter(getApplicationContext(), cat_padres_data);
            cat_padres.setAdapter(cat_padres_adapter);
        }else{
            lt = new LoadToast(this);
            lt.setText("Procesando...");
            lt.show();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("usr_id",                AdmUsuario.GetPreferences().getUsr_id());
            params.put("usr_ciudad",            AdmUsuario.GetPreferences().getUsr_ciudad());
            // The last sync date is sent along with the user and city, so the reply depends on
            // what the server has changed since then.
            params.put("cat_fecha_modificacion",Config.getPreferences().getCat_fecha_actualizacion());

            aq.ajax("https://admin.sitio.example/expCategorias/jsonList", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if(status.getCode() == 200){
                        try{
                            JSONArray jsonArray = object.getJSONArray("data");
                            for(int i=0; i < jsonArray.length(); i++){
                                ExpCategoria expCategoria = new ExpCategoria(jsonArray.getJSONObject(i));
                                // Each category is saved before the grid is rebuilt, because the
                                // grid is then read back from the store, not from the JSON.
                                expCategoria.actualizar();
                            }

                            Config config = Config.getPreferences();
                            // The new date is recorded only after all rows parsed. If the JSON
                            // fails partway, the old date stays, and the next request asks for the
                            // same range again.
                            config.setCat_fecha_actualizacion(DateUtils.getDate());
                            config.setPreferences();

                            List<ExpCategoria> cat_padres_data = ExpCategoria.findCatByParent(0);
                            LugaresCategoriasAdapter cat_padres_adapter = new LugaresCategoriasAdapter(getApplicationContext(), cat_padres_data);
                            cat_padres.setAdapter(cat_padres_adapter);

                            lt.success();
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                            lt.error();
                        }
                    }else{
                        lt.error();
                    }
                }
            });
        }



        cat_padres.requestFocus();

        cat_padres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id of a root category is used as the parent id of its subcategories.
                List<ExpCategoria> cat_hijo_data =  ExpCategoria.findCatByParent(id);

                if(cat_hijo_data != null){
                    LugaresCategoriasAdapter cat_hijos_adapter = new LugaresCategoriasAdapter(getApplicationContext(), cat_hijo_data);
                    cat_hijos.setAdapter(cat_hijos_adapter);

                    // The subcategory grid is filled synchronously before the slide, so the
                    // animation already shows its items.
                    slideNext();
                }else{
                    // With no subcategories, child 1 is emptied and the places request is started.
                    // This slide then shows the empty grid at once, and the request's own
                    // slideNext moves on to child 2 on success. If the request fails, the view
                    // stays on the empty grid.
                    cat_hijos.setAdapter(null);
                    updateListLugar(id);
                    slideNext();
                }
            }
        });

        cat_hijos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateListLugar(id);
            }
        });

        lugares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter is replaced on every load, so the position always indexes the list
                // last shown.
                ExpLugar expLugar = (ExpLugar)lugarListAdapter.getItem(position);
                // "0" leads to the public detail keyed by lug_id, and "1" to "3" to the company
                // detail keyed by emp_id. Any other value also falls back to the public detail.
                if(expLugar.getEmp_tipo().equals("0")){
                    startActivity(new Intent(LugaresCategoriaActivity.this, LugaresDetallePublicoActivity.class).putExtra("lug_id", expLugar.getLug_id()));
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }else if(expLugar.getEmp_tipo().equals("1") || expLugar.getEmp_tipo().equals("2") || expLugar.getEmp_tipo().equals("3")){
                    // emp_id is passed as an Integer through Integer.valueOf, which throws
                    // NumberFormatException if the text is not numeric.
                    startActivity(new Intent(LugaresCategoriaActivity.this, LugaresDetalleEmpresaActivity.class).putExtra("emp_id", Integer.valueOf(expLugar.getEmp_id())));
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }else{
                    startActivity(new Intent(LugaresCategoriaActivity.this, LugaresDetallePublicoActivity.class).putExtra("lug_id", expLugar.getLug_id()));
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });

        aq.id(R.id.lug_buscar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text must be longer than 2 characters. For example, "caf" is searched, while
                // "ca" only shows the toast.
                if(aq.id(R.id.lug_criteria).getText().length() > 2){
                    updateListLugar(aq.id(R.id.lug_criteria).getText().toString());
                }else{
                    Toast.makeText(LugaresCategoriaActivity.this, "se requieren al menos 3 caracteres para buscar.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Loads the places of one category and slides forward one child on success. It is called from
     * child 0, after that slide has already moved to child 1, and from child 1, so in both cases
     * it lands on child 2.
     */
    private void updateListLugar(long cat_id){
        lt = new LoadToast(this);
        lt.setText("Procesando...");
        lt.show();

        // enable(false) is paired with enable(true) at the end of the callback, which runs on
        // success, on JSON error and on a non-200 status alike.
        enable(false);

        String url = "https://admin.sitio.example/expLugar/jsonListLugar?lug_ciudad=%s&cat_id=%s";
        url = String.format(url, admUsuario.getUsr_ciudad(), cat_id );
        // 43,200,000 ms is 12 hours (43,200,000 / 3,600,000). This is the expiry passed to aq.ajax
        // for this URL.
        long expire = 43200000;
        aq.ajax(url, JSONObject.class, expire, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200){
                    try{
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<ExpLugar> expLugars = new ArrayList<ExpLugar>();

                        for(int i=0; i < jsonArray.length(); i++){
                            expLugars.add(new ExpLugar(jsonArray.getJSONObject(i)));
                        }

                        lugarListAdapter = new LugarListAdapter(getApplicationContext(), expLugars);
                        lugares.setAdapter(lugarListAdapter);

                        slideNext();
                        lt.success();
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                        lt.error();
                    }
                }else{
                    lt.error();
                }
                enable(true);
            }
        });
    }

    /**
     * Searches places by free text within the user's city. Unlike the category load, it jumps
     * straight to child 2 instead of sliding one step.
     */
    private void updateListLugar(String criteria){
        lt = new LoadToast(this);
        lt.setText("Procesando...");
        lt.show();

        enable(false);

        String url = "https://admin.sitio.example/expLugar/jsonListLugar?lug_ciudad=%s&criteria=%s";
        // Uri.encode escapes the criteria, so spaces or '&' in the text cannot break the query
        // string.
        url = String.format(url, admUsuario.getUsr_ciudad(), Uri.encode(criteria) );
        long expire = 43200000;
        aq.ajax(url, JSONObject.class, expire, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200){
                    try{
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<ExpLugar> expLugars = new ArrayList<ExpLugar>();

                        for(int i=0; i < jsonArray.length(); i++){
                            expLugars.add(new ExpLugar(jsonArray.getJSONObject(i)));
                        }

                        lugarListAdapter = new LugarListAdapter(getApplicationContext(), expLugars);
                        lugares.setAdapter(lugarListAdapter);
                        // The subcategory grid is cleared so that Back from the results finds it
                        // empty and returns straight to the root grid.
                        cat_hijos.setAdapter(null);

                        // Sets child 2 directly without animation, since the search can start from
                        // any level.
                        mViewFlipper.setDisplayedChild(2);
                        lt.success();
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                        lt.error();
                    }
                }else{
                    lt.error();
                }
                enable(true);
            }
        });
    }

    private void initFlipper() {
        // Blocks input with enable while an animation runs, so a tap cannot start a second slide
        // or a request halfway through one.
        mAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                enable(false);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                enable(true);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        };
    }

    public void slideNext(){
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
        // The listener goes only on the incoming animation, whose start and end bracket the
        // transition.
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.showNext();
    }

    /**
     * Mirrors slideNext with the right-side animations. onBackPressed may call it twice in a row
     * to skip the empty subcategory grid.
     */
    public void slidePrev(){
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.showPrevious();
    }

}
