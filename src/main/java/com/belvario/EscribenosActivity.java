/*
 * Shows a contact form where the user picks a subject from a dialog of four fixed categories,
 * writes a message and posts both to a server. initComponents fills lExpEstaticos, builds
 * catDialog over that list and wires the subject field, cancel and send buttons. Picking an item
 * stores its code in est_codigo, which the send handler requires before it posts. The send handler
 * validates the form, shows a loading toast, calls enable(false), posts the form and user data,
 * then closes the screen on HTTP 200 or shows an error, and calls enable(true) in both cases.
 */
package com.belvario;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.EstaticosAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpEstatico;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONObject;

public class EscribenosActivity extends MyActivity
{
    /**
     * Built once in initComponents; the item listener dismisses it after a pick, and tapping the
     * subject field shows it again.
     */
    DialogPlus catDialog ;
    /**
     * Must be created before initComponents runs, since initComponents adds the categories to it
     * and hands it to the dialog's adapter.
     */
    List<ExpEstatico> lExpEstaticos;
    /**
     * Empty means no subject picked yet; the send handler refuses to post while it has length 0.
     */
    private String est_codigo="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_escribenos);
        lExpEstaticos = new ArrayList<ExpEstatico>();
        initComponents();
        analityticsFacebook = AppEventsLogger.newLogger(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_mainmenu_escribenos);
        getSupportActionBar().setLogo(R.drawable.ic_mainmenu_escribenos);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first start, so each return to this screen logs
        // another event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("EscribenosActivity")
                .build());
        analityticsFacebook.logEvent("EscribenosActivity");
    }


    private void initComponents()
    {



        // The four categories are built here with codes "1" to "4" and order 1 to 4; the code is
        // what gets sent as cont_asunto, and the description is what the subject field displays.
        ExpEstatico reportarError = new ExpEstatico();
        reportarError.setEst_grupo("Escribenos.Categoritas");
        reportarError.setEst_codigo("1");
        reportarError.setEst_descripcion("Reportar error");
        reportarError.setEst_orden(1);
        reportarError.setEst_background("null");
        reportarError.setEst_icono("icono");
        lExpEstaticos.add(reportarError);
        ExpEstatico sugerencias = new ExpEstatico();
        sugerencias.setEst_grupo("Escribenos.Categoritas");
        sugerencias.setEst_codigo("2");
        sugerencias.setEst_descripcion("Sugerencias");
        sugerencias.setEst_orden(2);
        sugerencias.setEst_background("null");
        sugerencias.setEst_icono("icono");
        lExpEstaticos.add(sugerencias);
        ExpEstatico pregunta = new ExpEstatico();
        pregunta.setEst_grupo("Escribenos.Categoritas");
        pregunta.setEst_codigo("3");
        pregunta.setEst_descripcion("Pregunta");
        pregunta.setEst_orden(3);
        lExpEstaticos.add(pregunta);
        ExpEstatico informacion = new ExpEstatico();
        informacion.setEst_grupo("Escribenos.Categoritas");
        informacion.setEst_codigo("4");
        informacion.setEst_descripcion("Informaci\u00f3n");
        informacion.setEst_orden(4);
        lExpEstaticos.add(informacion);

        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // The cast holds because the dialog's adapter is built from lExpEstaticos, so
                // every item it passes is an ExpEstatico.
                est_codigo=((ExpEstatico)item).getEst_codigo();
                aq.id(R.id.esc_tipo).text(((ExpEstatico)item).getEst_descripcion());
                aq.id(R.id.esc_tipo).getTextView().requestFocus();
                catDialog.dismiss();
            }};
        EstaticosAdapter adapter = new EstaticosAdapter(getApplicationContext(), lExpEstaticos);
        // GridHolder(2) lays the four categories out in two columns, giving two rows;
        // setCancelable(true) lets the user close it without a pick, leaving est_codigo unchanged.
        catDialog = DialogPlus.newDialog(this)
                .setContentHolder(new GridHolder(2))
                .setAdapter(adapter)
                .setOnItemClickListener(listener)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .create();
        aq.id(R.id.esc_tipo).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                catDialog.show();
            }
        });
        aq.id(R.id.btn_cancelar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();

            }
        });


            aq.id(R.id.btn_enviar).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subject is checked before the message, so with both missing only the subject
                    // toast appears.
                    if (est_codigo.length()==0)
                    {
                        Toast.makeText(EscribenosActivity.this,"Escoja un asunto ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (aq.id(R.id.esc_mensaje).getText().length()==0)
                    {
                        Toast.makeText(EscribenosActivity.this,"Debe de especificar un mensaje.", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // enable(false) here and enable(true) in the callback bracket the request, so
                    // input stays off until the server answers.
                    lt = new LoadToast(EscribenosActivity.this);
                    lt.setText("Procesando...");
                    lt.show();
                    enable(false);

                    Map<String, Object> params = new HashMap<String, Object>();
                    // Besides the chosen code and message text, the request carries a fixed cat_id
                    // and the user's id and city from admUsuario.
                    params.put("cat_id", 50);
                    params.put("cont_asunto", est_codigo);
                    params.put("cont_mensaje", aq.id(R.id.esc_mensaje).getText());
                    params.put("usr_id",admUsuario.getUsr_id());
                    params.put("lug_ciudad",admUsuario.getUsr_ciudad());

                    aq.ajax("https://admin.ejemplo.example/mkContacto/jsonCreate", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            // Only status 200 counts as success and closes the screen; any other
                            // status only marks the loading toast as failed, leaving the form
                            // filled so the user can resend.
                            if (status.getCode()==200)
                            {
                                lt.success();
                                finish();
                            }
                            else
                                lt.error();

                            // Runs after both branches, so it is also called after finish() on
                            // success.
                            enable(true);
                        }
                    });

                }
            });






    }


}
