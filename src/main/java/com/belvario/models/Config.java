/*
 * Keeps the map view settings (zoom, latitude, longitude) and two catalogue update markers as
 * strings, and persists them through Remember. setPreferences writes all five under keys equal to
 * the field names, and the static getPreferences reads the same keys back into a new instance.
 * Values are stored and returned as text, so callers parse zoom and coordinates themselves.
 */
package com.belvario.models;

import com.tumblr.remember.Remember;

public class Config {
    private String map_zoom;
    private String map_lat;
    private String map_lon;
    private String cat_fecha_actualizacion;
    private String cat_ciudad_actualizacion;

    public String getMap_zoom() {
        return map_zoom;
    }

    public void setMap_zoom(String map_zoom) {
        this.map_zoom = map_zoom;
    }

    public String getMap_lat() {
        return map_lat;
    }

    public void setMap_lat(String map_lat) {
        this.map_lat = map_lat;
    }

    public String getMap_lon() {
        return map_lon;
    }

    public void setMap_lon(String map_lon) {
        this.map_lon = map_lon;
    }

    public String getCat_fecha_actualizacion() {
        return cat_fecha_actualizacion;
    }

    public void setCat_fecha_actualizacion(String cat_fecha_actualizacion) {
        this.cat_fecha_actualizacion = cat_fecha_actualizacion;
    }

    public String getCat_ciudad_actualizacion() {
        return cat_ciudad_actualizacion;
    }

    public void setCat_ciudad_actualizacion(String cat_ciudad_actualizacion) {
        this.cat_ciudad_actualizacion = cat_ciudad_actualizacion;
    }


    //Custom Methods
    public void setPreferences() {
        // Each put replaces the value stored under that key, so one call overwrites the whole
        // previously saved configuration.
        Remember.putString("map_zoom", map_zoom);
        Remember.putString("map_lat", map_lat);
        Remember.putString("map_lon", map_lon);
        Remember.putString("cat_fecha_actualizacion", cat_fecha_actualizacion);
        Remember.putString("cat_ciudad_actualizacion", cat_ciudad_actualizacion);
    }

    /**
     * Keys not yet written come back as the empty string, so calling this before any
     * setPreferences gives five empty values, which a numeric parse would reject.
     */
    public static Config getPreferences() {
        Config config = new Config();
        config.map_zoom = Remember.getString("map_zoom", "");
        config.map_lat = Remember.getString("map_lat", "");
        config.map_lon = Remember.getString("map_lon", "");
        config.cat_fecha_actualizacion = Remember.getString("cat_fecha_actualizacion", "");
        config.cat_ciudad_actualizacion = Remember.getString("cat_ciudad_actualizacion", "");
        return config;
    }

}
