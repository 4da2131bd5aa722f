package com.belvario;

import static com.belvario.LoginActivityTest.aviso;
import static com.belvario.LoginActivityTest.dialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvario.models.AdmUsuario;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The drawer's profile screens: complete profile, change password, choose city. */
public class PerfilActivitiesTest extends JobTest {

    private static final Intent DESDE_EL_MENU = new Intent().putExtra("target", "MENU");

    @Test
    public void perfilMuestraYGuardaLosDatos() throws Exception {
        AdmUsuario usuario = usuario("SCZ", "clave");
        new AdmUsuario(post("http://admin.perfil-app.example/admUsuario/jsonActualizar", "usr_id", "" + usuario.getUsr_id(),
                "usr_telefono", "77712345", "usr_genero", "F", "usr_fecha_nacimiendo", "1990-05-17").getJSONObject("data")).SetPreferences();
        PerfilCompletarDatosActivity perfil = abrir(PerfilCompletarDatosActivity.class, DESDE_EL_MENU);
        EditText nombre = perfil.findViewById(R.id.text_usuario_nombre), telefono = perfil.findViewById(R.id.text_usuario_telefono);
        EditText correo = perfil.findViewById(R.id.text_usuario_email);
        DatePicker fecha = perfil.findViewById(R.id.text_usuario_fecha_nacimiento);
        assertEquals("Ana Rojas|77712345|" + usuario.getUsr_email() + "|1990-4-17", nombre.getText() + "|" + telefono.getText()
                + "|" + correo.getText() + "|" + fecha.getYear() + "-" + fecha.getMonth() + "-" + fecha.getDayOfMonth());
        assertFalse(correo.isEnabled());
        assertEquals(R.drawable.ic_female_cheked, shadowOf(((ImageView) perfil.findViewById(R.id.img_female)).getDrawable()).getCreatedFromResId());

        nombre.setText("Ana María Rojas");
        telefono.setText("70000001");
        perfil.findViewById(R.id.img_male).performClick();
        fecha.updateDate(1988, 11, 3);
        perfil.findViewById(R.id.btn_update_usuario).performClick();
        esperar(perfil::isFinishing);
        assertNull(shadowOf(perfil).getNextStartedActivity());
        AdmUsuario guardado = AdmUsuario.GetPreferences();
        assertEquals("Ana María Rojas|70000001|M|1988-12-3", guardado.getUsr_nombres() + "|" + guardado.getUsr_telefono()
                + "|" + guardado.getUsr_genero() + "|" + guardado.getUsr_fecha_nacimiento());
        JSONObject servidor = registrado("MAIL", "usr_email", usuario.getUsr_email());
        assertEquals("Ana María Rojas|70000001|M|1988-12-3", servidor.getString("usr_nombres") + "|" + servidor.getString("usr_telefono")
                + "|" + servidor.getString("usr_genero") + "|" + servidor.getString("usr_fecha_nacimiendo"));
    }

    @Test
    public void perfilRechazaNombreVacioYCorreoMaloOTomado() throws Exception {
        String tomado = usuario("SCZ", "clave").getUsr_email(), fb = "fb" + System.nanoTime();
        new AdmUsuario(post("http://api.example/admUsuario/jsonRegistrar", "metodo", "FB", "usr_facebook_id", fb,
                "usr_nombres", "Eva Soliz").getJSONObject("data")).SetPreferences();
        PerfilCompletarDatosActivity perfil = abrir(PerfilCompletarDatosActivity.class, DESDE_EL_MENU);
        EditText correo = perfil.findViewById(R.id.text_usuario_email);
        assertTrue(correo.isEnabled());

        ((EditText) perfil.findViewById(R.id.text_usuario_nombre)).setText("");
        perfil.findViewById(R.id.btn_update_usuario).performClick();
        assertEquals("Debe de especificar un nombre.", dialogo());
        ((EditText) perfil.findViewById(R.id.text_usuario_nombre)).setText("Eva Soliz");
        correo.setText("eva@correo");
        perfil.findViewById(R.id.btn_update_usuario).performClick();
        assertEquals("Debe de especificar un correo valido.", dialogo());
        correo.setText(tomado);
        perfil.findViewById(R.id.btn_update_usuario).performClick();
        esperar(() -> "Este correo electronico ya esta registrado".equals(dialogo()));
        idle();
        assertFalse(perfil.isFinishing());
        assertEquals("null", registrado("FB", "usr_facebook_id", fb).getString("usr_email"));
    }

    @Test
    public void perfilSubeLaFotoYOmitirCierra() throws Exception {
        usuario("SCZ", "clave");
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        Galeria.ruta = png.getAbsolutePath();
        Robolectric.setupContentProvider(Galeria.class, "galeria");
        PerfilCompletarDatosActivity perfil = abrir(PerfilCompletarDatosActivity.class, DESDE_EL_MENU);
        ImageView foto = perfil.findViewById(R.id.profile_image);

        // a picked image that cannot be read fails the upload and gives the form back
        foto.performClick();
        shadowOf(perfil).receiveResult(shadowOf(perfil).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://sin-proveedor/1")));
        esperar(() -> aviso(perfil).endsWith("\u2717"));
        assertEquals(0, perfil.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        foto.performClick();
        Intent pick = shadowOf(perfil).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(perfil).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
        esperar(() -> foto.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) foto.getDrawable()).getBitmap().getHeight() == 5);
        perfil.findViewById(R.id.btn_update_usuario).performClick();
        esperar(perfil::isFinishing);
        int img = AdmUsuario.GetPreferences().getImg_id();
        assertTrue(img > 0);
        assertEquals(img, registrado("MAIL", "usr_email", AdmUsuario.GetPreferences().getUsr_email()).getInt("img_id"));

        PerfilCompletarDatosActivity otraVez = abrir(PerfilCompletarDatosActivity.class, DESDE_EL_MENU);
        otraVez.findViewById(R.id.btn_omitir).performClick();
        assertTrue(otraVez.isFinishing());
    }

    /** The picker's content provider: the picked file's path in the "_data" column. */
    public static class Galeria extends ContentProvider {
        static String ruta;
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {ruta});
            return cursor;
        }
    }

    @Test
    public void cambiarPasswordSoloConLaClaveActual() throws Exception {
        String email = usuario("SCZ", "vieja").getUsr_email();
        PerfilCambiarPasswordActivity pantalla = abrir(PerfilCambiarPasswordActivity.class);
        EditText vieja = pantalla.findViewById(R.id.text_password_old);
        vieja.setText("equivocada");
        ((EditText) pantalla.findViewById(R.id.text_password_new)).setText("nueva1");
        EditText repite = pantalla.findViewById(R.id.text_password_repite);
        repite.setText("nueva2");
        pantalla.findViewById(R.id.btn_update_usuario).performClick();
        assertEquals("Passwords no coinciden", ShadowToast.getTextOfLatestToast());
        repite.setText("nueva1");
        pantalla.findViewById(R.id.btn_update_usuario).performClick();
        esperar(() -> aviso(pantalla).endsWith("\u2717"));

        vieja.setText("vieja");
        pantalla.findViewById(R.id.btn_update_usuario).performClick();
        esperar(() -> aviso(pantalla).endsWith("\u2713"));
        assertEquals(email, post("http://api.example/admUsuario/jsonEstaRegistrado", "metodo", "MAIL",
                "usr_email", email, "usr_password", "nueva1").getJSONObject("data").getString("usr_email"));
    }

    @Test
    public void ciudadSantaCruzSeGuardaLaPazEsMuyPronto() throws Exception {
        String email = usuario(null, "clave").getUsr_email();
        PerfilEscogerCiudadActivity pantalla = abrir(PerfilEscogerCiudadActivity.class, siguiente(abrir(SplashActivity.class)));
        pantalla.findViewById(R.id.btn_la_paz).performClick();
        assertEquals("Muy pronto estara disponible esta funcionalidad", ShadowToast.getTextOfLatestToast());
        pantalla.findViewById(R.id.btn_santa_cruz).performClick();
        assertEquals(SplashActivity.class.getName(), siguiente(pantalla).getComponent().getClassName());
        AdmUsuario guardado = AdmUsuario.GetPreferences();
        assertEquals("SCZ -17.78320 -63.18214", guardado.getUsr_ciudad() + " " + guardado.getUsr_posicion_lat() + " " + guardado.getUsr_posicion_lon());
        JSONObject servidor = registrado("MAIL", "usr_email", email);
        assertEquals("SCZ -17.78320 -63.18214", servidor.getString("usr_ciudad") + " " + servidor.getString("usr_posicion_lat")
                + " " + servidor.getString("usr_posicion_lon"));

        // from the menu the screen just closes
        PerfilEscogerCiudadActivity menu = abrir(PerfilEscogerCiudadActivity.class, DESDE_EL_MENU);
        menu.findViewById(R.id.btn_santa_cruz).performClick();
        esperar(menu::isFinishing);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    private static JSONObject registrado(String metodo, String campo, String valor) throws Exception {
        return post("http://api.example/admUsuario/jsonEstaRegistrado", "metodo", metodo, campo, valor).getJSONObject("data");
    }
}
