/*
 * Holds one user's profile and moves it between three places: a server JSON object, the Remember
 * key-value store, and partial credential-only instances. The JSON constructor fills every field
 * except the password. SetPreferences writes the same fields under keys equal to their names, and
 * the static GetPreferences rebuilds a user from those keys, so a saved user reads back only after
 * a SetPreferences call. Most values stay as text. The position getters swap a literal "null" for
 * a fixed coordinate chosen by city.
 */
package com.belvario.models;

import com.tumblr.remember.Remember;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmUsuario {
    /**
     * Stays 0 unless it is set from JSON, by the setter or from stored preferences; GetPreferences
     * also yields 0 when nothing has been stored.
     */
    private int usr_id;
    private String usr_nombres;
    private String usr_email;
    private String usr_dispositivo;
    private String usr_so;
    /**
     * Set only by the two credential constructors and its setter. The JSON constructor,
     * GetPreferences and SetPreferences never touch it, so it never reaches the Remember store
     * through this class.
     */
    private String usr_password;
    private String usr_facebook_id;
    private String usr_twitter_id;
    private String usr_google_id;
    private String usr_genero;
    private String usr_telefono;
    private String usr_fecha_nacimiento;
    private String usr_apn;
    private String usr_gcm;
    private String usr_ciudad;
    private String usr_estado;
    /**
     * Points are kept as the text received, so any arithmetic on them needs a parse by the caller.
     */
    private String usr_puntos;
    /**
     * Latitude and longitude are kept as text; the getters below replace the literal "null".
     */
    private String usr_posicion_lat;
    private String usr_posicion_lon;
    private String usr_fecha_creacion;
    private String usr_fecha_modificacion;
    private String usr_fecha_modificacion_ruta;
    /**
     * Set to 0 when the JSON value is null and when no preference has been stored.
     */
    private int img_id;

    /**
     * Only this constructor pre-fills usr_genero and img_id; the other constructors leave every
     * unassigned string null.
     */
    public AdmUsuario() {
        usr_genero = "";
        img_id = 0;
    }

    /**
     * Builds a partial user from name, email and password only; all other strings stay null and
     * both ints stay 0.
     */
    public AdmUsuario(String usr_nombres, String usr_email, String usr_password) {
        this.usr_nombres = usr_nombres;
        this.usr_email = usr_email;
        this.usr_password = usr_password;
    }

    /**
     * Credential-only variant without a name; the other fields keep their Java defaults.
     */
    public AdmUsuario(String usr_email, String usr_password) {
        this.usr_email = usr_email;
        this.usr_password = usr_password;
    }

    /**
     * Reads each key with getString or getInt, so a missing key throws JSONException. With
     * Android's org.json, a JSON null read through getString arrives as the text "null", not as
     * Java null, and the position getters check for exactly that text. Only img_id is tested with
     * isNull, which maps a null to 0.
     */
    public AdmUsuario(JSONObject obj) throws JSONException {
        usr_id = obj.getInt("usr_id");
        usr_nombres = obj.getString("usr_nombres");
        usr_email = obj.getString("usr_email");
        usr_dispositivo = obj.getString("usr_dispositivo");
        usr_so = obj.getString("usr_so");
        usr_facebook_id = obj.getString("usr_facebook_id");
        usr_twitter_id = obj.getString("usr_twitter_id");
        usr_google_id = obj.getString("usr_google_id");
        usr_genero = obj.getString("usr_genero");
        usr_telefono = obj.getString("usr_telefono");
        usr_fecha_nacimiento = obj.getString("usr_fecha_nacimiendo");
        usr_apn = obj.getString("usr_apn");
        usr_gcm = obj.getString("usr_gcm");
        usr_ciudad = obj.getString("usr_ciudad");
        usr_estado = obj.getString("usr_estado");
        usr_puntos = obj.getString("usr_puntos");
        usr_posicion_lat = obj.getString("usr_posicion_lat");
        usr_posicion_lon = obj.getString("usr_posicion_lon");
        usr_fecha_creacion = obj.getString("usr_fecha_creacion");
        usr_fecha_modificacion = obj.getString("usr_fecha_modificacion");
        usr_fecha_modificacion_ruta = obj.getString("usr_fecha_modificacion_ruta");
        img_id = obj.isNull("img_id") ? 0 : obj.getInt("img_id");
    }

    /**
     * Rebuilds the user saved by SetPreferences, key for key. Keys that were never written fall
     * back to 0 or the empty string, so before any save the result has usr_id 0 and empty texts.
     * usr_password is not restored and stays null.
     */
    public static AdmUsuario GetPreferences() {
        AdmUsuario admUsuario = new AdmUsuario();
        admUsuario.usr_id = Remember.getInt("usr_id", 0);
        admUsuario.usr_nombres = Remember.getString("usr_nombres", "");
        admUsuario.usr_email = Remember.getString("usr_email", "");
        admUsuario.usr_dispositivo = Remember.getString("usr_dispositivo", "");
        admUsuario.usr_so = Remember.getString("usr_so", "");
        admUsuario.usr_facebook_id = Remember.getString("usr_facebook_id", "");
        admUsuario.usr_twitter_id = Remember.getString("usr_twitter_id", "");
        admUsuario.usr_google_id = Remember.getString("usr_google_id", "");
        admUsuario.usr_genero = Remember.getString("usr_genero", "");
        admUsuario.usr_telefono = Remember.getString("usr_telefono", "");
        admUsuario.usr_fecha_nacimiento = Remember.getString("usr_fecha_nacimiento", "");
        admUsuario.usr_apn = Remember.getString("usr_apn", "");
        admUsuario.usr_gcm = Remember.getString("usr_gcm", "");
        admUsuario.usr_ciudad = Remember.getString("usr_ciudad", "");
        admUsuario.usr_estado = Remember.getString("usr_estado", "");
        admUsuario.usr_puntos = Remember.getString("usr_puntos", "");
        admUsuario.usr_posicion_lat = Remember.getString("usr_posicion_lat", "");
        admUsuario.usr_posicion_lon = Remember.getString("usr_posicion_lon", "");
        admUsuario.usr_fecha_creacion = Remember.getString("usr_fecha_creacion", "");
        admUsuario.usr_fecha_modificacion = Remember.getString("usr_fecha_modificacion", "");
        admUsuario.usr_fecha_modificacion_ruta = Remember.getString("usr_fecha_modificacion_ruta", "");
        admUsuario.img_id = Remember.getInt("img_id", 0);
        return admUsuario;
    }

    /**
     * Writes each field except usr_password under a key equal to its field name. GetPreferences
     * reads the same keys, so renaming a key on only one side breaks the round trip. Each call
     * overwrites the previously stored user.
     */
    public void SetPreferences() {
        Remember.putInt("usr_id", usr_id);
        Remember.putString("usr_nombres", usr_nombres);
        Remember.putString("usr_email", usr_email);
        Remember.putString("usr_dispositivo", usr_dispositivo);
        Remember.putString("usr_so", usr_so);
        Remember.putString("usr_facebook_id", usr_facebook_id);
        Remember.putString("usr_twitter_id", usr_twitter_id);
        Remember.putString("usr_google_id", usr_google_id);
        Remember.putString("usr_genero", usr_genero);
        Remember.putString("usr_telefono", usr_telefono);
        Remember.putString("usr_fecha_nacimiento", usr_fecha_nacimiento);
        Remember.putString("usr_apn", usr_apn);
        Remember.putString("usr_gcm", usr_gcm);
        Remember.putString("usr_ciudad", usr_ciudad);
        Remember.putString("usr_estado", usr_estado);
        Remember.putString("usr_puntos", usr_puntos);
        Remember.putString("usr_posicion_lat", usr_posicion_lat);
        Remember.putString("usr_posicion_lon", usr_posicion_lon);
        Remember.putString("usr_fecha_creacion", usr_fecha_creacion);
        Remember.putString("usr_fecha_modificacion", usr_fecha_modificacion);
        Remember.putString("usr_fecha_modificacion_ruta", usr_fecha_modificacion_ruta);
        Remember.putInt("img_id", img_id);
    }

    public int getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(int usr_id) {
        this.usr_id = usr_id;
    }

    public String getUsr_nombres() {
        return usr_nombres;
    }

    public void setUsr_nombres(String usr_nombres) {
        this.usr_nombres = usr_nombres;
    }

    public String getUsr_email() {
        return usr_email;
    }

    public void setUsr_email(String usr_email) {
        this.usr_email = usr_email;
    }

    public String getUsr_dispositivo() {
        return usr_dispositivo;
    }

    public void setUsr_dispositivo(String usr_dispositivo) {
        this.usr_dispositivo = usr_dispositivo;
    }

    public String getUsr_so() {
        return usr_so;
    }

    public void setUsr_so(String usr_so) {
        this.usr_so = usr_so;
    }

    public String getUsr_password() {
        return usr_password;
    }

    public void setUsr_password(String usr_password) {
        this.usr_password = usr_password;
    }

    public String getUsr_facebook_id() {
        return usr_facebook_id;
    }

    public void setUsr_facebook_id(String usr_facebook_id) {
        this.usr_facebook_id = usr_facebook_id;
    }

    public String getUsr_twitter_id() {
        return usr_twitter_id;
    }

    public void setUsr_twitter_id(String usr_twitter_id) {
        this.usr_twitter_id = usr_twitter_id;
    }

    public String getUsr_google_id() {
        return usr_google_id;
    }

    public void setUsr_google_id(String usr_google_id) {
        this.usr_google_id = usr_google_id;
    }

    public String getUsr_genero() {
        return usr_genero;
    }

    public void setUsr_genero(String usr_genero) {
        this.usr_genero = usr_genero;
    }

    public String getUsr_telefono() {
        return usr_telefono;
    }

    public void setUsr_telefono(String usr_telefono) {
        this.usr_telefono = usr_telefono;
    }

    public String getUsr_fecha_nacimiento() {
        return usr_fecha_nacimiento;
    }

    public void setUsr_fecha_nacimiento(String usr_fecha_nacimiento) {
        this.usr_fecha_nacimiento = usr_fecha_nacimiento;
    }

    public String getUsr_apn() {
        return usr_apn;
    }

    public void setUsr_apn(String usr_apn) {
        this.usr_apn = usr_apn;
    }

    public String getUsr_gcm() {
        return usr_gcm;
    }

    public void setUsr_gcm(String usr_gcm) {
        this.usr_gcm = usr_gcm;
    }

    public String getUsr_ciudad() {
        return usr_ciudad;
    }

    public void setUsr_ciudad(String usr_ciudad) {
        this.usr_ciudad = usr_ciudad;
    }

    public String getUsr_estado() {
        return usr_estado;
    }

    public void setUsr_estado(String usr_estado) {
        this.usr_estado = usr_estado;
    }

    public String getUsr_puntos() {
        return usr_puntos;
    }

    public void setUsr_puntos(String usr_puntos) {
        this.usr_puntos = usr_puntos;
    }

    public String getUsr_posicion_lat() {
        // Returns a fixed fallback latitude when the stored value is the text "null", picking one
        // of two constants by whether usr_ciudad equals "LPZ". For example, "null" with city "LPZ"
        // gives "-16.49309", and "null" with any other city gives "-17.78320". Any other text,
        // including the empty string that GetPreferences yields for an unset key, is returned as
        // is.
        return usr_posicion_lat.equals("null") ? getUsr_ciudad().equals("LPZ") ? "-16.49309" : "-17.78320" : usr_posicion_lat;
    }

    public void setUsr_posicion_lat(String usr_posicion_lat) {
        this.usr_posicion_lat = usr_posicion_lat;
    }

    public String getUsr_posicion_lon() {
        // Applies the same rule as the latitude getter with the matching longitude constants, so
        // for one city both fallbacks come from the same branch.
        return usr_posicion_lon.equals("null") ? getUsr_ciudad().equals("LPZ") ? "-68.12023" : "-63.18214" : usr_posicion_lon;
    }

    public void setUsr_posicion_lon(String usr_posicion_lon) {
        this.usr_posicion_lon = usr_posicion_lon;
    }

    public String getUsr_fecha_creacion() {
        return usr_fecha_creacion;
    }

    public void setUsr_fecha_creacion(String usr_fecha_creacion) {
        this.usr_fecha_creacion = usr_fecha_creacion;
    }

    public String getUsr_fecha_modificacion() {
        return usr_fecha_modificacion;
    }

    public void setUsr_fecha_modificacion(String usr_fecha_modificacion) {
        this.usr_fecha_modificacion = usr_fecha_modificacion;
    }

    public String getUsr_fecha_modificacion_ruta() {
        return usr_fecha_modificacion_ruta;
    }

    public void setUsr_fecha_modificacion_ruta(String usr_fecha_modificacion_ruta) {
        this.usr_fecha_modificacion_ruta = usr_fecha_modificacion_ruta;
    }

    public int getImg_id() {
        return img_id;
    }

    public void setImg_id(int img_id) {
        this.img_id = img_id;
    }
}
