/*
 * Lets the user complete or edit profile data (name, phone, birth date, gender, email and avatar),
 * starting from the copy stored in preferences. init() fills the form from that copy, the click
 * handlers write edits into the shared admUsuario field, and the save handler validates them
 * before updateUsuario() posts them and stores the server's reply back in preferences. The avatar
 * goes its own way: a picked gallery image is resolved to a file path, uploaded on a background
 * task, and the returned image id waits in id_img until the next save.
 */
package com.belvario;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.belvario.components.MyActivity;
import com.belvario.models.AdmUsuario;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;

public class PerfilCompletarDatosActivity extends MyActivity {

    private String gender = "";
    /**
     * Stays REGISTER only when the intent has no extras. Otherwise it takes the target extra, and
     * only the value REGISTER makes a successful save open the splash screen.
     */
    private String target = "REGISTER";
    /**
     * Kept as a field because, on the email path, the nested callback reuses the same map for the
     * second request.
     */
    private Map<String, Object> params;

    /**
     * Created when a picked image starts uploading and resolved by the upload task's
     * onPostExecute.
     */
    private LoadToast ltImagen;
    /**
     * Starts from the stored user's image id and is replaced by the id an upload returns. It is
     * sent as img_id only when above zero.
     */
    private int id_img = 0;
    /**
     * Set when the stored user already had an email. The field is then locked, and updateUsuario
     * skips the email-taken check and does not send the email.
     */
    private boolean ConCorreo = false;

    /**
     * Working copy loaded from preferences in init(). The handlers mutate it and updateUsuario
     * reads it, so init() must run before any handler can fire.
     */
    AdmUsuario admUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_perfil_completar_registro);
        // init() must precede initButtons() because every handler dereferences admUsuario.
        init();
        initButtons();
        getTarget();
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("PerfilCompletarDatosActivity")
                .build());
        analityticsFacebook.logEvent("PerfilCompletarDatosActivity");
    }

    private void getTarget() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            target = extras.getString("target");
        }
    }

    private void initButtons() {
        // Para definir su genero
        aq.id(R.id.img_female).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gender is written to the working copy at once; it reaches the server only
                // when the user saves.
                admUsuario.setUsr_genero("F");
                aq.id(R.id.img_female).image(R.drawable.ic_female_cheked);
                aq.id(R.id.img_male).image(R.drawable.ic_male_uncheked);
            }
        });

        aq.id(R.id.img_male).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                admUsuario.setUsr_genero("M");
                aq.id(R.id.img_female).image(R.drawable.ic_female_uncheked);
                aq.id(R.id.img_male).image(R.drawable.ic_male_cheked);
            }
        });

        // Para guardar los cambios del perfil
        aq.id(R.id.btn_update_usuario).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mensaje = "";

                // The phone is overwritten only when the field is non-empty, so clearing it keeps
                // the previously stored number.
                if (!aq.id(R.id.text_usuario_telefono).getText().toString().equals("")) {
                    admUsuario.setUsr_telefono(aq.id(R.id.text_usuario_telefono).getText().toString());
                }

                // An empty name blocks the save by leaving a message to show.
                if (!aq.id(R.id.text_usuario_nombre).getText().toString().equals("")) {
                    admUsuario.setUsr_nombres(aq.id(R.id.text_usuario_nombre).getText().toString());
                } else {
                    mensaje = "Debe de especificar un nombre.";
                }

                // DatePicker months are zero-based, hence the +1, and no zero padding is added.
                // Year 1990, month index 2 and day 5 give "1990-3-5".
                String date = (((DatePicker) findViewById(R.id.text_usuario_fecha_nacimiento)).getYear())
                        + "-" +
                        (((DatePicker) findViewById(R.id.text_usuario_fecha_nacimiento)).getMonth() + 1)
                        + "-" +
                        ((DatePicker) findViewById(R.id.text_usuario_fecha_nacimiento)).getDayOfMonth();

                admUsuario.setUsr_fecha_nacimiento(date);

                // The current image id is copied even when it is 0; updateUsuario decides whether
                // to send it.
                admUsuario.setImg_id(id_img);

                if (aq.id(R.id.text_usuario_email).getText().toString().trim().length() > 0) {
                    admUsuario.setUsr_email(aq.id(R.id.text_usuario_email).getText().toString());

                    Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                    String email = admUsuario.getUsr_email();
                    Matcher matcher = pattern.matcher(email);

                    if (!matcher.matches()) {
                        // This overwrites a missing-name message, so when both checks fail only
                        // the email error is shown. The invalid email stays on the working copy.
                        mensaje = "Debe de especificar un correo valido.";
                    }

                }

                // Any message cancels the save and shows a dialog; otherwise the working copy is
                // posted.
                if (!mensaje.equals("")) {
                    CustomDialog dialog = new CustomDialog.Builder(PerfilCompletarDatosActivity.this, "Error", "OK")
                            .content(mensaje)
                            .titleColor("#9FC519")
                            .build();
                    dialog.show();
                } else {
                    updateUsuario();
                }
            }
        });


        // Para omitir el registro del perfil
        aq.id(R.id.btn_omitir).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without posting; edits stay only on the in-memory working copy.
                finish();
            }
        });

        aq.id(R.id.profile_image).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CargarImagen();
            }
        });
    }

    private void init() {
        admUsuario = AdmUsuario.GetPreferences();
        // The name and phone are prefilled only when the stored values are non-empty.
        if (!admUsuario.getUsr_nombres().equals(""))
            aq.id(R.id.text_usuario_nombre).text(admUsuario.getUsr_nombres());
        if (!admUsuario.getUsr_telefono().equals(""))
            aq.id(R.id.text_usuario_telefono).text(admUsuario.getUsr_telefono());
        id_img = admUsuario.getImg_id();
        if (admUsuario.getImg_id() > 0) {
            aq.id(R.id.profile_image).image("http://admin.perfil-app.example/admImagen/p/" + admUsuario.getImg_id(), true, true);
        }
        // The literal text "null" means there is no email. Any other value, including an empty
        // one, is shown read-only and marks the user as already having an email.
        if (!admUsuario.getUsr_email().equals("null")) {
            aq.id(R.id.text_usuario_email).text(admUsuario.getUsr_email());
            aq.id(R.id.text_usuario_email).enabled(false);
            ConCorreo = true;
        }
        // Only the icon for the stored gender is switched; for any other value both keep their
        // layout images.
        if (admUsuario.getUsr_genero().equals("M")) {
            aq.id(R.id.img_male).image(R.drawable.ic_male_cheked);
        }
        if (admUsuario.getUsr_genero().equals("F")) {
            aq.id(R.id.img_female).image(R.drawable.ic_female_cheked);
        }
        // Expects year-month-day separated by dashes and skips empty or all-zero dates.
        // "1990-03-05" gives year 1990, month 2 (zero-based for DatePicker) and day 5.
        if (!admUsuario.getUsr_fecha_nacimiento().equals("") && !admUsuario.getUsr_fecha_nacimiento().equals("0000-00-00")) {
            String fecha = admUsuario.getUsr_fecha_nacimiento();
            DatePicker date = ((DatePicker) findViewById(R.id.text_usuario_fecha_nacimiento));
            int _year = Integer.parseInt(fecha.substring(0, fecha.indexOf("-")));
            int _month = Integer.parseInt(fecha.substring(fecha.indexOf("-") + 1, fecha.lastIndexOf("-"))) - 1;
            int _day = Integer.parseInt(fecha.substring(fecha.lastIndexOf("-") + 1, fecha.length()));
            date.updateDate(_year, _month, _day);
            Log.e(TAG, admUsuario.getUsr_fecha_nacimiento());
        }
    }

    /**
     * Posts the working copy. When the email is new (not the "null" text and not locked at load),
     * it first asks the server whether that email is registered and updates only if that check
     * does not return 200. Both paths handle success the same way.
     */
    public void updateUsuario() {
        // Paired with enable(true) in every callback branch below.
        enable(false);
        final LoadToast lt = new LoadToast(PerfilCompletarDatosActivity.this);
        lt.setText("Procesando...");
        lt.show();

        // A fresh map is built on each save so values from an earlier attempt do not carry over.
        params = new HashMap<String, Object>();
        params.put("usr_id", admUsuario.getUsr_id());
        params.put("usr_genero", admUsuario.getUsr_genero());
        params.put("usr_telefono", admUsuario.getUsr_telefono());
        params.put("usr_fecha_nacimiendo", admUsuario.getUsr_fecha_nacimiento());
        params.put("usr_nombres", admUsuario.getUsr_nombres());
        // Without an uploaded or stored image the img_id key is left out of the request entirely.
        if (id_img > 0) {
            admUsuario.setImg_id(id_img);
            params.put("img_id", admUsuario.getImg_id());
        }
        if (!admUsuario.getUsr_email().equals("null") && !ConCorreo) {
            params.put("usr_email", admUsuario.getUsr_email());
            // These keys stay in the shared map, so the following update request also carries
            // usr_email and metodo.
            params.put("metodo", "MAIL");

            aq.ajax("https://admin.perfil-app.example/admUsuario/jsonEstaRegistrado", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A 200 here means the email already exists, so the update is never sent. Any
                    // other status, including a failed call, is treated as not registered and the
                    // update goes ahead.
                    if (status.getCode() == 200) {
                        lt.error();
                        new CustomDialog.Builder(PerfilCompletarDatosActivity.this, "Error", "OK")
                                .content("Este correo electronico ya esta registrado")
                                .titleColor("#9FC519")
                                .build().show();
                        enable(true);
                    } else {
                        aq.ajax("https://admin.perfil-app.example/admUsuario/jsonActualizar", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                if (status.getCode() == 200) {
                                    try {
                                        // The server's data object replaces the stored user. A
                                        // JSONException is only logged, and the screen still
                                        // reports success and closes.
                                        new AdmUsuario(json.getJSONObject("data")).SetPreferences();
                                        if (target.equals("REGISTER")) {
                                            // The splash screen opens only in the registration
                                            // flow; otherwise finishing simply returns to the
                                            // previous screen.
                                            Intent intent = new Intent(PerfilCompletarDatosActivity.this, SplashActivity.class);
                                            startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    lt.success();
                                    // finish() does not stop this callback, so enable(true) below
                                    // still runs.
                                    finish();
                                } else {
                                    lt.error();
                                }
                                enable(true);
                            }
                        });
                    }
                }
            });
        } else {

            // Same update and success handling as the email path, without the registration check.
            aq.ajax("https://admin.perfil-app.example/admUsuario/jsonActualizar", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            new AdmUsuario(json.getJSONObject("data")).SetPreferences();
                            if (target.equals("REGISTER")) {
                                Intent intent = new Intent(PerfilCompletarDatosActivity.this, SplashActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lt.success();
                        finish();
                    } else {
                        lt.error();
                    }
                    enable(true);
                }
            });
        }
    }

    /**
     * Metodos para subida de imagenes desde ANDROID
     */

    public void CargarImagen() {
        // Request code 666 ties the picker result to the branch in onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 666);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, leaving the avatar and id_img
        // unchanged.
        if (requestCode == 666 && resultCode == android.app.Activity.RESULT_OK) {
            if (null != data) {
                Uri selectedImage = data.getData();
                ltImagen = new LoadToast(PerfilCompletarDatosActivity.this);
                ltImagen.setText("Cargando imagen...");
                ltImagen.show();
                enable(false);
                // The file path is resolved on the main thread before the upload task starts.
                new sendFile().execute(decodeFromUri(selectedImage));
            }
        }
    }

    /**
     * Reads the MediaStore DATA column for the picked URI and falls back to the URI's own path.
     * The finally block closes the cursor on every return.
     */
    private String decodeFromUri(Uri selectedImage) {
        Context context = getApplicationContext();
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(selectedImage, proj, null, null, null);
            // a uri that no provider answers, or one without a file path: the uri's own path
            if (cursor == null) return selectedImage.getPath();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            // A row whose DATA value is null also falls back to the URI path.
            return path != null ? path : selectedImage.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * doInBackground uploads the file off the main thread and returns the raw response text;
     * onPostExecute parses it on the main thread and updates the avatar.
     */
    private class sendFile extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            String url;
            try {
                url = "http://admin.perfil-app.example/admImagen/jsonCreateImage?usr_id=%s&img_descripcion=avatar";
                // The user id is inserted into the query string through the %s placeholder.
                url = String.format(url, admUsuario.getUsr_id());

                String path = params[0];
                // If the path cannot be opened, the FileNotFoundException is caught and null is
                // returned.
                FileInputStream fis = new FileInputStream(path);

                HttpFileUploader htfu = new HttpFileUploader(url, "noparamshere", "uploadedfile");
                htfu.doStart(fis);

                // The response text is read from the uploader after doStart returns.
                responseString = htfu.responseString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // a file that could not be opened leaves no answer: "null" ends in the catch
                JSONObject json = new JSONObject(String.valueOf(s));
                // Only an estado of "exito" is success, and it must come with a data object
                // holding img_id; a missing key goes to the catch.
                if (json.getString("estado").equals("exito")) {
                    JSONObject data = json.getJSONObject("data");
                    // The new id is only held in the field. It reaches the profile when the user
                    // saves and updateUsuario sends it.
                    id_img = data.getInt("img_id");
                    aq.id(R.id.profile_image).image("http://admin.perfil-app.example/admImagen/p/" + id_img, true, true);
                    enable(true);
                    ltImagen.success();
                    Log.e("IMAGEN", "exito");
                } else {
                    Log.e("IMAGEN", "error");
                    ltImagen.error();
                    enable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ltImagen.error();
                enable(true);
            }
        }
    }
}
