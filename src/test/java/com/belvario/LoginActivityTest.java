/*
 * Tests the login screen. It covers registering and logging in by email, with each validation
 * message, and Facebook and Google sign-in through system properties that the sign-in code reads.
 * Success is shown by the splash screen starting and the user being stored in preferences. Failure
 * is shown by nothing starting and the stored user id staying 0.
 */
package com.belvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvario.models.AdmUsuario;
import com.tumblr.remember.Remember;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTest {

    private static final String SPLASH = SplashActivity.class.getName();

    @Test
    public void registraPorCorreo() throws Exception {
        // The nanoTime makes the address unique, so registration is never refused as taken.
        String email = "r" + System.nanoTime() + "@correo.bo";
        LoginActivity login = pagina(R.id.btn_crear_cuenta);
        llenar(login, R.id.btn_registrar_email, "Luis Paz", email, "secreta", "secreta");
        assertEquals(SPLASH, siguiente(login).getComponent().getClassName());
        assertEquals(email, AdmUsuario.GetPreferences().getUsr_email());
        // Asks the backend whether the address and password are registered, and checks that it
        // returns the same id the app stored.
        assertEquals(AdmUsuario.GetPreferences().getUsr_id(), post("http://api.example/admUsuario/jsonEstaRegistrado", "metodo", "MAIL",
                "usr_email", email, "usr_password", "secreta").getJSONObject("data").getInt("usr_id"));
    }

    @Test
    public void registroRechazaCampoVacioCorreoMaloClavesDistintasYCorreoTomado() throws Exception {
        String tomado = usuario("SCZ", "clave").getUsr_email();
        // usuario() stores the new user as logged in, so the preferences are cleared to make the
        // login screen start logged out.
        Remember.clear();
        LoginActivity login = pagina(R.id.btn_crear_cuenta);
        // Each case fails one check: an empty name, an address without a domain ending, two
        // different passwords, and an address already taken.
        llenar(login, R.id.btn_registrar_email, "", "a@correo.bo", "x", "x");
        assertEquals("Todos los campos son requeridos", dialogo());
        llenar(login, R.id.btn_registrar_email, "Luis", "a@correo", "x", "x");
        assertEquals("Correo invalida", dialogo());
        llenar(login, R.id.btn_registrar_email, "Luis", "a@correo.bo", "x", "y");
        assertEquals("Las contraseñas no coinciden", dialogo());
        llenar(login, R.id.btn_registrar_email, "Luis", tomado, "x", "x");
        // The taken-address check needs the backend, so the dialog appears later and the test
        // polls for it.
        esperar(() -> "Este correo electronico ya esta registrado".equals(dialogo()));
    }

    @Test
    public void entraPorCorreo() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave");
        Remember.clear();
        LoginActivity login = pagina(R.id.btn_entrar);
        llenar(login, R.id.btn_entrar_email, usuario.getUsr_email(), "clave");
        assertEquals(SPLASH, siguiente(login).getComponent().getClassName());
        assertEquals(usuario.getUsr_id(), AdmUsuario.GetPreferences().getUsr_id());
        assertEquals("SCZ", AdmUsuario.GetPreferences().getUsr_ciudad());
    }

    @Test
    public void entrarConCampoVacioOClaveMalaSeQuedaEnLaPantalla() throws Exception {
        String email = usuario("SCZ", "clave").getUsr_email();
        Remember.clear();
        LoginActivity login = pagina(R.id.btn_entrar);
        llenar(login, R.id.btn_entrar_email, email, "");
        assertEquals("Todos los campos son requeridos", dialogo());
        llenar(login, R.id.btn_entrar_email, email, "otra");
        esperar(() -> aviso(login).endsWith("\u2717"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Id 0 means no user was stored.
        assertEquals(0, AdmUsuario.GetPreferences().getUsr_id());
    }

    @Test
    public void facebookRegistraLaPrimeraVezYLuegoSoloEntra() throws Exception {
        LoginActivity login = abrir(LoginActivity.class);
        login.findViewById(R.id.btn_entrar_facebook).performClick();
        // With no Facebook stub properties set, the click signs in nobody.
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, AdmUsuario.GetPreferences().getUsr_id());

        String id = "fb" + System.nanoTime();
        // These properties supply the Facebook account the sign-in receives.
        System.setProperty("stub.facebook.id", id);
        System.setProperty("stub.facebook.name", "Eva Soliz");
        try {
            login.findViewById(R.id.btn_entrar_facebook).performClick();
            assertEquals(SPLASH, siguiente(login).getComponent().getClassName());
            AdmUsuario registrado = AdmUsuario.GetPreferences();
            assertEquals(id + " Eva Soliz", registrado.getUsr_facebook_id() + " " + registrado.getUsr_nombres());
            // After the stored user is cleared, the same Facebook id must log in again as the same
            // user id instead of registering a second one.
            Remember.clear();
            LoginActivity otraVez = abrir(LoginActivity.class);
            otraVez.findViewById(R.id.btn_entrar_facebook).performClick();
            assertEquals(SPLASH, siguiente(otraVez).getComponent().getClassName());
            assertEquals(registrado.getUsr_id(), AdmUsuario.GetPreferences().getUsr_id());
        } finally {
            // The properties are cleared in finally, so later tests do not sign in with this
            // account.
            System.clearProperty("stub.facebook.id");
            System.clearProperty("stub.facebook.name");
        }
    }

    @Test
    public void googleDiceMuyProntoYUnaCuentaConectadaEntra() throws Exception {
        LoginActivity login = abrir(LoginActivity.class);
        login.findViewById(R.id.btn_entrar_google).performClick();
        // Without an account, the Google button only shows a toast.
        assertEquals("Muy pronto estara disponible esta funcionalidad", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        String id = "g" + System.nanoTime();
        System.setProperty("stub.google.id", id);
        System.setProperty("stub.google.name", "Raul Vaca");
        try {
            // With the Google stub properties set, opening the screen alone signs in and starts
            // the splash screen, with no click.
            assertEquals(SPLASH, siguiente(abrir(LoginActivity.class)).getComponent().getClassName());
            assertEquals(id + " Raul Vaca", AdmUsuario.GetPreferences().getUsr_google_id() + " " + AdmUsuario.GetPreferences().getUsr_nombres());
        } finally {
            System.clearProperty("stub.google.id");
            System.clearProperty("stub.google.name");
        }
    }

    /** The login screen, moved from its welcome page to the register or log-in page. */
    private static LoginActivity pagina(int boton) {
        // The given button moves the screen off its welcome page, to either the register page or
        // the log-in page.
        LoginActivity login = abrir(LoginActivity.class);
        login.findViewById(boton).performClick();
        return login;
    }

    private static void llenar(Activity a, int boton, String... valores) {
        // The log-in button fills two fields and any other button fills the four register fields.
        // Values are taken in that order, so fewer values than fields throws.
        int[] campos = boton == R.id.btn_entrar_email ? new int[] {R.id.text_entrar_email, R.id.text_entrar_password}
                : new int[] {R.id.text_registrar_nombres, R.id.text_registrar_email, R.id.text_registrar_password, R.id.text_registrar_repite_password};
        for (int i = 0; i < campos.length; i++) ((EditText) a.findViewById(campos[i])).setText(valores[i]);
        a.findViewById(boton).performClick();
    }

    static String dialogo() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown or the latest one is closed, so polling
        // callers keep waiting.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The label LoadToast puts over the screen. */
    static String aviso(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // LoadToast adds its view as the last child of the content frame. When that child is not a
        // TextView the label counts as empty.
        android.view.View ultimo = content.getChildAt(content.getChildCount() - 1);
        return ultimo instanceof TextView ? ((TextView) ultimo).getText().toString() : "";
    }
}
