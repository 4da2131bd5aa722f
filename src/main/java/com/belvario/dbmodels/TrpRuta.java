/*
 * Maps a route record to a Sugar ORM table and keeps every column as an encrypted string. Each
 * setter passes its value through EncriptUtil.Encript, turning ints into text with String.valueOf
 * first, and each getter runs EncriptUtil.Decript, parsing ints back with Integer.parseInt. Rows
 * come either from the JSON constructor or from the static finders, which encrypt the search value
 * so it matches the stored column text. A value written with a setter reads back unchanged only if
 * Decript undoes Encript.
 */
package com.belvario.dbmodels;

import com.belvario.utils.EncriptUtil;
import com.orm.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrpRuta extends SugarRecord<TrpRuta> {
    private String rut_id;
    private String lin_id;
    private String rut_descripcion;
    private String rut_tiempo;
    private String rut_distancia;
    private String rut_velocidad;
    private String rut_cantidad_puntos;

    public TrpRuta() {
    }

    /**
     * Fills fields through the setters so JSON values are encrypted on the way in. lin_id is not
     * read from the JSON. A missing key, or an id or point count that is not an integer, throws
     * JSONException.
     */
    public TrpRuta(JSONObject obj) throws JSONException {
        setRut_id(obj.getInt("rut_id"));
        setRut_descripcion(obj.getString("rut_descripcion"));
        setRut_tiempo(obj.getString("rut_tiempo"));
        setRut_distancia(obj.getString("rut_distancia"));
        setRut_velocidad(obj.getString("rut_velocidad"));
        setRut_cantidad_puntos(obj.getInt("rut_cantidad_puntos"));
    }

    public int getRut_id() {
        // The int getters throw NumberFormatException when the decrypted text is not a whole
        // number.
        return Integer.parseInt(EncriptUtil.Decript(rut_id));
    }

    public void setRut_id(int rut_id) {
        this.rut_id = EncriptUtil.Encript(String.valueOf(rut_id));
    }

    public int getLin_id() {
        return Integer.parseInt(EncriptUtil.Decript(lin_id));
    }

    public void setLin_id(int lin_id) {
        this.lin_id = EncriptUtil.Encript(String.valueOf(lin_id));
    }

    public String getRut_descripcion() {
        return EncriptUtil.Decript(rut_descripcion);
    }

    public void setRut_descripcion(String rut_descripcion) {
        this.rut_descripcion = EncriptUtil.Encript(rut_descripcion);
    }

    public String getRut_tiempo() {
        return EncriptUtil.Decript(rut_tiempo);
    }

    public void setRut_tiempo(String rut_tiempo) {
        this.rut_tiempo = EncriptUtil.Encript(rut_tiempo);
    }

    public String getRut_distancia() {
        return EncriptUtil.Decript(rut_distancia);
    }

    public void setRut_distancia(String rut_distancia) {
        this.rut_distancia = EncriptUtil.Encript(rut_distancia);
    }

    public String getRut_velocidad() {
        return EncriptUtil.Decript(rut_velocidad);
    }

    public void setRut_velocidad(String rut_velocidad) {
        this.rut_velocidad = EncriptUtil.Encript(rut_velocidad);
    }

    public int getRut_cantidad_puntos() {
        return Integer.parseInt(EncriptUtil.Decript(rut_cantidad_puntos));
    }

    public void setRut_cantidad_puntos(int rut_cantidad_puntos) {
        this.rut_cantidad_puntos = EncriptUtil.Encript(String.valueOf(rut_cantidad_puntos));
    }

    //Custom Method
    public static TrpRuta getById(int rut_id) {
        // rut_id is stored encrypted, so the lookup value must be encrypted too
        List<TrpRuta> trpRutas = find(TrpRuta.class, "rut_id = ?", EncriptUtil.Encript(String.valueOf(rut_id)));
        // Returns the first match, or null when there is none; any further matches are ignored.
        return trpRutas.size() > 0 ? trpRutas.get(0) : null;
    }

    public static List<TrpRuta> getByLinId(int lin_id) {
        // Builds the where clause as column = 'encrypted id', with the encrypted value placed
        // inside the quotes; toSQLName turns the field name into its column name.
        List<TrpRuta> trpRutas = find(TrpRuta.class, StringUtil.toSQLName("lin_id") + " = '" + EncriptUtil.Encript(String.valueOf(lin_id)) + "'");
        // An empty result comes back as null rather than an empty list, so callers must check for
        // null before iterating.
        return trpRutas.size() > 0 ? trpRutas : null;
    }

    public static List<TrpRuta> List() {
        return listAll(TrpRuta.class);
    }
}
