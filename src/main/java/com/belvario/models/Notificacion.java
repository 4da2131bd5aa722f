/*
 * Carries one push notification's subject, message, image, link, video, priority and state, plus
 * its push_id and a cat_id. An instance is built either empty or from a JSON object. The JSON
 * constructor copies each key through the matching setter, and everything else is plain getters
 * and setters with no validation.
 */
package com.belvario.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Notificacion {
    private String push_asunto;
    private String push_mensaje;
    private String push_imagen;
    private String push_link;
    private String push_video;
    private String push_prioridad;
    private String push_estado;
    /**
     * push_id and cat_id are the only numeric fields; everything else keeps the JSON's text form.
     */
    private int push_id;
    private int cat_id;

    /**
     * Leaves every string null and both ids 0 until the setters are called.
     */
    public Notificacion() {
    }

    /**
     * Every key is required: a missing key throws JSONException, as does a push_id or cat_id that
     * cannot be read as an int. A JSON null in a string field comes through getString as text
     * rather than as Java null.
     */
    public Notificacion(JSONObject obj) throws JSONException {
        setPush_id(obj.getInt("push_id"));
        setPush_asunto(obj.getString("push_asunto"));
        setPush_mensaje(obj.getString("push_mensaje"));
        setPush_imagen(obj.getString("push_imagen"));
        setPush_link(obj.getString("push_link"));
        setPush_video(obj.getString("push_video"));
        setPush_prioridad(obj.getString("push_prioridad"));
        setPush_estado(obj.getString("push_estado"));
        setCat_id(obj.getInt("cat_id"));
    }

    public String getPush_asunto() {
        return push_asunto;
    }

    public void setPush_asunto(String push_asunto) {
        this.push_asunto = push_asunto;
    }

    public String getPush_mensaje() {
        return push_mensaje;
    }

    public void setPush_mensaje(String push_mensaje) {
        this.push_mensaje = push_mensaje;
    }

    public String getPush_imagen() {
        return push_imagen;
    }

    public void setPush_imagen(String push_imagen) {
        this.push_imagen = push_imagen;
    }

    public String getPush_link() {
        return push_link;
    }

    public void setPush_link(String push_link) {
        this.push_link = push_link;
    }

    public String getPush_video() {
        return push_video;
    }

    public void setPush_video(String push_video) {
        this.push_video = push_video;
    }

    public String getPush_prioridad() {
        return push_prioridad;
    }

    public void setPush_prioridad(String push_prioridad) {
        this.push_prioridad = push_prioridad;
    }

    public String getPush_estado() {
        return push_estado;
    }

    public void setPush_estado(String push_estado) {
        this.push_estado = push_estado;
    }

    public int getPush_id() {
        return push_id;
    }

    public void setPush_id(int push_id) {
        this.push_id = push_id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }
}
