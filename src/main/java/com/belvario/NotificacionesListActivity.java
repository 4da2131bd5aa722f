/*
 * Fetches the user's notifications from the backend and shows them in a list inside a ViewFlipper
 * whose next child is a detail view. Tapping an item fills the detail view and slides forward. If
 * the item's state is "N", it also tells the backend about the read and switches the item to "L"
 * locally. Back slides to the list before leaving the screen. init requests once, from onCreate,
 * and appends every item of the reply's "data" array to the shared data list, which both the
 * adapter and the click handler read by position.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.MyActivity;
import com.belvario.components.NotificacionesAdapter;
import com.belvario.models.Notificacion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificacionesListActivity extends MyActivity {

    private ViewFlipper mViewFlipper;
    private Animation.AnimationListener mAnimationListener;
    private NotificacionesAdapter notificacionesAdapter;
    private ListView dataGrid;
    /**
     * Shared by the adapter and the click listener; a list position indexes it directly.
     */
    List<Notificacion> data;
    private int posList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones_list);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_notificaciones);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_notificaciones);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Created here because init shows it at once.
        lt = new LoadToast(this);

        data = new ArrayList<Notificacion>();

        // initComponents must run first, since init's callback sets the adapter on dataGrid.
        initComponents();
        init();

        analityticsFacebook = AppEventsLogger.newLogger(this);

    }

    @Override
    public void onBackPressed() {
        // A child index above 0 means the detail view is showing, so back returns to the list
        // instead of closing.
        if(mViewFlipper.getDisplayedChild() > 0){
            slidePrev();
        }else{
            super.onBackPressed();
        }
    }

    private void initComponents()
    {
        dataGrid = (ListView)findViewById(R.id.list_notificaciones);
        mViewFlipper = ((ViewFlipper) this.findViewById(R.id.flipper_grids));

        dataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                TextView push_asunto    = (TextView) findViewById(R.id.det_push_asunto);
                TextView push_mensaje   = (TextView) findViewById(R.id.det_push_mensaje);
                ImageView push_icono = (ImageView)findViewById(R.id.push_icono);

                // Subject and message come from the tapped item; the icon is always set to the
                // grey bell.
                aq.id(push_asunto).text( data.get(position).getPush_asunto() );
                aq.id(push_mensaje).text( data.get(position).getPush_mensaje() );
                aq.id(push_icono).image(R.drawable.ic_campana_gris);


                // Only state "N" triggers the request; once the item is set to "L", later taps on
                // it send nothing.
                if(data.get(position).getPush_estado().equals("N")){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("usr_id", admUsuario.getUsr_id());
                    params.put("push_id", data.get(position).getPush_id());
                    aq.ajax("http://admin.backend.example/mkPush/jsonUpdateEstado", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            // The reply is not read; only a non-200 status is logged.
                            if(status.getCode() == 200 ) {
                            }else{
                                Log.e("TAG", "algo paso");
                            }
                        }
                    });

                    // The local state changes right away, without waiting for the reply.
                    data.get(position).setPush_estado("L");
                }

                slideNext();
            }
        });

    }

    private void init()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("usr_id", admUsuario.getUsr_id());
        // Both the user id and the city are sent with the request.
        params.put("usr_ciudad", admUsuario.getUsr_ciudad());

        lt.setText("Procesando...");
        lt.show();

        aq.ajax("http://admin.backend.example/mkPush/jsonList", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200 ) {

                    try {
                        JSONArray l = object.getJSONArray("data");

                        for ( int i=0 ; i<l.length(); i++ ){
                            // Items are appended in the order the array returns them.
                            data.add( new Notificacion(l.getJSONObject(i)) );
                        }

                        // The adapter is created only after the data arrives, so the list stays
                        // empty until then.
                        notificacionesAdapter = new NotificacionesAdapter(getApplicationContext(),data);
                        dataGrid.setAdapter(notificacionesAdapter);
                        lt.success();

                    } catch (JSONException e) {
                        lt.success();
                        e.printStackTrace();
                    }

                }else{
                    // On a non-200 status the list gets no adapter and the toast shows an error.
                    lt.error();
                    Log.e("TAG", "algo paso");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar").setAction("NotificacionesListActivity").build());

        analityticsFacebook.logEvent("NotificacionesListActivity");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notificaciones_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_canales) {
            // Opens CanalesActivity and marks the item as handled.
            startActivity(new Intent(this, CanalesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void slideNext() {
        // Forward slide uses the left animations; slidePrev below mirrors it with the right ones.
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.showNext();
    }

    public void slidePrev() {
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.showPrevious();
    }


}
