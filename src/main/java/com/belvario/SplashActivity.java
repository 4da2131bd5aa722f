/*
 * Chooses the first screen and closes itself through abrir. Checks run in order: no usr_id opens
 * login; an empty city or the text "null" opens the city picker with target REGISTER. A city equal
 * to the one whose categories were last stored goes straight to the map. Any other city first
 * reloads its categories, then opens the map.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpCategoria;
import com.belvario.models.Config;
import com.belvario.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. With no stored user it opens the login, with no city the city choice, else the home
 * map, after storing the categories of the user's city when they are not stored yet.
 */
public class SplashActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ciudad has equals called on it, so getUsr_ciudad must not return null here. Config
        // remembers the city of the last category load, so a change of city forces a reload.
        String ciudad = admUsuario.getUsr_ciudad();
        if (admUsuario.getUsr_id() == 0) {
            abrir(new Intent(this, LoginActivity.class));
        } else if (ciudad.equals("") || ciudad.equals("null")) {
            abrir(new Intent(this, PerfilEscogerCiudadActivity.class).putExtra("target", "REGISTER"));
        } else if (Config.getPreferences().getCat_ciudad_actualizacion().equals(ciudad)) {
            abrir(new Intent(this, MapActivity.class));
        } else {
            actualizarCategorias(ciudad);
        }
    }

    private void actualizarCategorias(final String ciudad) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("usr_id", admUsuario.getUsr_id());
        params.put("usr_ciudad", ciudad);
        // An empty cat_fecha_modificacion is sent with every request.
        params.put("cat_fecha_modificacion", "");

        aq.ajax("https://admin.sitio.example/expCategorias/jsonList", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // the stored categories belong to the former city
                        ExpCategoria.deleteAll(ExpCategoria.class);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // actualizar upserts by cat_id; right after deleteAll, every row is
                            // inserted fresh.
                            new ExpCategoria(jsonArray.getJSONObject(i)).actualizar();
                        }
                        Config config = Config.getPreferences();
                        // The date and city are stored only when the whole list parsed. After a
                        // JSON error the next start therefore tries the load again.
                        config.setCat_fecha_actualizacion(DateUtils.getDate());
                        config.setCat_ciudad_actualizacion(ciudad);
                        config.setPreferences();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The map opens whatever the outcome, including a non-200 status or a parse error.
                abrir(new Intent(SplashActivity.this, MapActivity.class));
            }
        });
    }

    private void abrir(Intent intent) {
        startActivity(intent);
        finish();
    }
}
