/*
 * Maps a place record between a JSON object, an in-memory object and its Sugar ORM table. Most
 * text fields and the id go through EncriptUtil.Encript when set and EncriptUtil.Decript when
 * read, while the coordinates, cat_id and the emp_* fields are kept as given. The static finders
 * query the table directly: existe matches one place by its encrypted id, getLugaresByPoint takes
 * a small box around a map point and can exclude listed ids, and getLugaresByCat filters by
 * category. The two list finders return null instead of an empty list when nothing matches.
 */
package com.belvario.dbmodels;

import com.google.android.gms.maps.model.LatLng;
import com.belvario.models.AdmUsuario;
import com.belvario.utils.EncriptUtil;
import com.orm.StringUtil;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpLugar extends SugarRecord<ExpLugar> {

    private double     lug_coor_x;
    private double     lug_coor_y;
    private int        cat_id;

    private String     lug_id;
    private String     lug_nombre;
    private String     lug_direccion;
    private String     lug_estado;
    private String     lug_fecha_registro;
    private String     lug_descripcion;
    private String     lug_ciudad;
    private String     emp_id;
    private String     emp_destacado;
    private String     emp_tipo;
    /**
     * Sugar skips this field, so the logo exists only on objects built from JSON and is null on
     * rows loaded from the table.
     */
    @Ignore
    private String     emp_isologo;

    public ExpLugar() {
    }

    /**
     * lug_id, lug_nombre, lug_descripcion, lug_direccion, both coordinates, cat_id and emp_id are
     * required, and a missing one throws JSONException. The other keys are optional.
     */
    public ExpLugar(JSONObject obj) throws JSONException {

        setLug_id(obj.getInt("lug_id"));
        setLug_nombre(obj.getString("lug_nombre"));
        setLug_descripcion(obj.getString("lug_descripcion"));
        setLug_direccion(obj.getString("lug_direccion"));
        // The coordinate text is parsed as a float and then widened to double, so it keeps only
        // float precision.
        setLug_coor_x(Float.parseFloat(obj.getString("lug_coor_x")));
        setLug_coor_y(Float.parseFloat(obj.getString("lug_coor_y")));
        setCat_id(obj.getInt("cat_id"));

        if (obj.has("emp_destacado"))
            setEmp_destacado(obj.getString("emp_destacado"));

        setEmp_id(obj.getString("emp_id"));

        // Without a lug_ciudad key the place takes the city from the user's stored preferences.
        if (obj.has("lug_ciudad"))
            setLug_ciudad(obj.getString("lug_ciudad"));
        else
            setLug_ciudad(AdmUsuario.GetPreferences().getUsr_ciudad());


        if (obj.has("emp_isologo"))
            setEmp_isologo(obj.getString("emp_isologo"));
        if (obj.has("emp_tipo"))
            setEmp_tipo(obj.getString("emp_tipo"));
    }

    public static ExpLugar existe(int lug_id) {
        // The column holds the encrypted id, so the lookup encrypts the number first. It can only
        // match if Encript gives the same text for the same id each time.
        List<ExpLugar> l = ExpLugar.find(ExpLugar.class, StringUtil.toSQLName("lug_id") + " = ?", EncriptUtil.Encript(String.valueOf(lug_id)));
        return l.size() > 0 ? l.get(0) : null;
    }

    public static List<ExpLugar> getLugaresByPoint (  LatLng latLng, String ids ) {

        // The box reaches 0.005 degrees to each side of the point. For example, latitude 10.0
        // gives the range 9.995 to 10.005.
        double radio = 0.005f;
        // lug_coor_x is compared with the latitude and lug_coor_y with the longitude.
        double minX = latLng.latitude - radio;
        double maxX = latLng.latitude + radio;
        double minY = latLng.longitude - radio;
        double maxY = latLng.longitude + radio;

        String query = "(" + StringUtil.toSQLName("lug_coor_x") + " BETWEEN " + String.valueOf(minX) + " AND " + String.valueOf(maxX)+ ") AND " +
                "(" + StringUtil.toSQLName("lug_coor_y") + " BETWEEN " + String.valueOf(minY) + " AND  " + String.valueOf(maxY) + ") ";

        List<String> args = new ArrayList<String>();

        // ids must not be null, and an empty string adds no exclusion. Each comma-separated entry
        // is trimmed and stripped of surrounding single quotes, with doubled quotes collapsed. For
        // example, "'12', 7" gives the args "12" and "7" and the placeholders "?, ?".
        if ( !ids.equals("") ) {
            StringBuilder placeholders = new StringBuilder();
            for ( String id : ids.split(",") ) {
                String value = id.trim();
                if ( value.length() >= 2 && value.startsWith("'") && value.endsWith("'") ) {
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                }
                if ( placeholders.length() > 0 ) placeholders.append(", ");
                placeholders.append("?");
                args.add(value);
            }
            query += " AND " + StringUtil.toSQLName("lug_id") + " NOT IN (" + placeholders + ")";
        }

        // When no place matches, the result is null rather than an empty list, so callers must
        // check for null.
        List< ExpLugar > l = ExpLugar.find(ExpLugar.class, query, args.toArray(new String[args.size()]));

        if( l.size() <= 0 ){
            l = null;
        }
        return l;
    }

    public static List<ExpLugar> getLugaresByCat ( long cat_id ) {

        // cat_id is stored unencrypted, so the number is written straight into the where clause
        // without a bound argument.
        List< ExpLugar > l = ExpLugar.find(ExpLugar.class, String.format(

                "%s = %s",  StringUtil.toSQLName("cat_id") , cat_id
        ));

        if( l.size() <= 0 ){
            l = null;
        }

        return l;
    }

    public int getLug_id() {
        return Integer.parseInt( EncriptUtil.Decript(lug_id) );
    }

    public void setLug_id(int lug_id) {
        this.lug_id = EncriptUtil.Encript( String.valueOf(lug_id) );
    }

    public String getLug_nombre() {
        return EncriptUtil.Decript(lug_nombre);
    }

    public void setLug_nombre(String lug_nombre) {
        this.lug_nombre = EncriptUtil.Encript(lug_nombre);
    }

    public String getLug_descripcion() {
        return EncriptUtil.Decript(lug_descripcion);
    }

    public void setLug_descripcion(String lug_descripcion) {
        this.lug_descripcion = EncriptUtil.Encript(lug_descripcion);
    }

    public String getLug_direccion() {
        return EncriptUtil.Decript(lug_direccion);
    }

    public void setLug_direccion(String lug_direccion) {
        this.lug_direccion = EncriptUtil.Encript(lug_direccion);
    }

    public String getLug_ciudad() {
        return EncriptUtil.Decript(lug_ciudad);
    }

    public void setLug_ciudad(String lug_ciudad) {
        this.lug_ciudad = EncriptUtil.Encript(lug_ciudad);
    }

    public String getLug_estado() { return EncriptUtil.Decript(lug_estado); }

    public void setLug_estado(String lug_estado) {
        this.lug_estado = EncriptUtil.Encript(lug_estado);
    }

    public String getLug_fecha_registro() {
        return EncriptUtil.Decript(lug_fecha_registro);
    }

    public void setLug_fecha_registro(String lug_fecha_registro) {
        this.lug_fecha_registro = EncriptUtil.Encript(lug_fecha_registro);
    }

    public double getLug_coor_x() {
        return lug_coor_x;
    }

    public void setLug_coor_x(double lug_coor_x) {
        this.lug_coor_x =  lug_coor_x;
    }

    public double getLug_coor_y() {
        return lug_coor_y;
    }

    public void setLug_coor_y(double lug_coor_y) {
        this.lug_coor_y =  lug_coor_y;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getEmp_destacado() {
        return emp_destacado;
    }

    public void setEmp_destacado(String emp_destacado) {
        this.emp_destacado = emp_destacado;
    }

    public String getEmp_isologo() {
        return emp_isologo;
    }

    public void setEmp_isologo(String emp_isologo) {
        this.emp_isologo = emp_isologo;
    }

    public String getEmp_tipo() {
        return emp_tipo;
    }

    public void setEmp_tipo(String emp_tipo) {
        this.emp_tipo = emp_tipo;
    }
}
