/*
 * Base class for the screen tests. Before each test it makes sure the backend process is running
 * and clears AQuery's caches. Its helpers open activities, pump the main looper until a condition
 * holds, read the next started screen, register and store a user, and send form POSTs to the
 * backend. Helpers that touch the UI must run on the test thread, since they drive Robolectric's
 * main looper directly.
 */
package com.belvario;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.belvario.host.ServerProcess;
import com.belvario.models.AdmUsuario;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app's screens in Robolectric against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @Before
    public void startHost() throws Exception {
        // The backend is started if needed before each test, and the AQuery cache directory and
        // bitmap cache are cleared so earlier tests' downloads are not reused.
        ServerProcess.ensureStarted();
        AQUtility.setCacheDir(null);
        BitmapAjaxCallback.clearCache();
    }

    /** Pumps the main looper, where the app's answers arrive, until the condition holds. */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        // The loop runs at most 500 rounds of idle plus a 20 ms sleep, roughly ten seconds, before
        // the test fails. The condition is checked after each idle, so answers posted to the main
        // looper are seen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void idle() throws Exception {
        // Runs a fixed ten rounds, about 200 ms, for effects that no condition can wait on, such
        // as a dialog laying out or an absent send.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T abrir(Class<T> screen) {
        // setup takes the activity through create, start, post-create and resume, so its views and
        // asynchronous loads are already under way.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T abrir(Class<T> screen, Intent intent) {
        // setClass overwrites any component in the intent, so the given screen is the one opened.
        // The intent is changed in place.
        return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The next screen the activity started, waiting for it. */
    protected static Intent siguiente(final Activity activity) throws Exception {
        // The one-element array lets the anonymous callable hand back the intent it read.
        // getNextStartedActivity removes the intent from the queue, so a later call waits for the
        // next screen.
        final Intent[] next = new Intent[1];
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0]);
        return next[0];
    }

    /** Registers a new user with the stand-in, in the given city, and stores it as a login does. */
    protected static AdmUsuario usuario(String ciudad, String password) throws Exception {
        // The nanoTime in the address keeps each registration unique, so the backend never rejects
        // it as taken.
        String email = "u" + System.nanoTime() + "@correo.bo";
        JSONObject data = post("http://api.example/admUsuario/jsonRegistrar", "metodo", "MAIL",
                "usr_email", email, "usr_nombres", "Ana Rojas", "usr_password", password).getJSONObject("data");
        // A null city skips the profile update, leaving a user without a city for the splash
        // screen's choose-city route.
        if (ciudad != null) {
            data = post("http://admin.perfil-app.example/admUsuario/jsonActualizar", "usr_id", data.getString("usr_id"),
                    "usr_ciudad", ciudad).getJSONObject("data");
        }
        AdmUsuario usuario = new AdmUsuario(data);
        // Storing the user in preferences is what makes the app treat it as logged in.
        usuario.SetPreferences();
        return usuario;
    }

    /** A form POST to the stand-in, as the app sends them; the answer's JSON. */
    protected static JSONObject post(String url, String... params) throws Exception {
        // Parameters come as name, value pairs; an odd count throws on params[i + 1]. Only values
        // are URL-encoded, so ("a", "x y") gives a=x+y.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // Status 400 and above is read from the error stream, so the backend's JSON error bodies
        // are parsed too.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
        // The body must be one JSON object, or JSONObject throws.
        return new JSONObject(answer.toString("UTF-8"));
    }
}
