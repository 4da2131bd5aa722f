/*
 * Lets a signed-in user change their password. A click handler checks that the new password and
 * its repetition match, then posts the stored user id with the old and new passwords to the server
 * and reports the outcome in a loading toast. onCreate sets the window feature and layout before
 * init() binds the buttons, and it creates the event logger that onResume uses each time the
 * screen comes to the foreground.
 */
package com.belvario;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.MyActivity;
import com.belvario.models.AdmUsuario;

import java.util.HashMap;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONObject;

public class PerfilCambiarPasswordActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature has to happen before the content view is set, so this
        // call must stay above setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_perfil_cambiar_password);
        init();
        // The logger is assigned here, and onResume always runs after onCreate, so it is set
        // before its first use below.
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One event goes to each of the two analytics trackers every time the activity resumes,
        // not only on first creation.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("PerfilCambiarPasswordActivity")
                .build());
        analityticsFacebook.logEvent("PerfilCambiarPasswordActivity");
    }

    private void init() {

        aq.id(R.id.btn_update_usuario).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact text equality, so two empty fields count as matching and
                // the request still goes out.
                if (aq.id(R.id.text_password_new).getText().toString().equals(aq.id(R.id.text_password_repite).getText().toString())) {
                    // This is paired with enable(true) at the end of the callback, which runs
                    // whatever status comes back.
                    enable(false);
                    lt = new LoadToast(PerfilCambiarPasswordActivity.this);
                    lt.setText("Procesando..");
                    lt.show();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("usr_id", AdmUsuario.GetPreferences().getUsr_id());
                    params.put("usr_password", aq.id(R.id.text_password_old).getText());
                    params.put("usr_password_nuevo", aq.id(R.id.text_password_new).getText());
                    aq.ajax("https://admin.perfil-app.example/admUsuario/jsonActualizarPassword", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            // Only HTTP 200 counts as success; the JSON body is not inspected, and
                            // any other code shows the error state.
                            if (status.getCode() == 200) {
                                lt.success();
                            } else {
                                lt.error();
                            }
                            enable(true);
                        }
                    });
                } else {
                    // On a mismatch no request is made and no loading toast or enable call
                    // happens.
                    Toast.makeText(PerfilCambiarPasswordActivity.this, "Passwords no coinciden", Toast.LENGTH_SHORT).show();
                }
            }
        });

        aq.id(R.id.btn_omitir).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping closes the screen without sending anything.
                finish();
            }
        });
    }
}
