/*
 * Stores transport lines in Sugar ORM with every field encrypted through EncriptUtil, and manages
 * the data that hangs off each line. updateLineaData reads one JSON bundle and saves, in order,
 * the line, its trp_rutero entries, its routes and each route's points. deleteLineaData removes
 * points, then routes, then the line. The tables are linked by encrypted lin_id and rut_id
 * strings, so every lookup encrypts the id before comparing.
 */
package com.belvario.dbmodels;

import android.util.Log;

import com.belvario.utils.EncriptUtil;
import com.orm.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrpLinea extends SugarRecord<TrpLinea> {

    private String  lin_id;
    private String  lin_nombre;
    private String  lin_tipo;
    private String  lin_descripcion;
    private String  lin_imagen;
    private String  lin_ciudad;
    private String  lin_distacia;
    /**
     * lin_tiempo is stored as encrypted text but read and written as an int.
     */
    private String  lin_velocidad;
    private String  lin_tiempo;
    private String  lin_fecha_creacion;
    private String  lin_fecha_modificacion;
    private String  lin_estado;


    public TrpLinea() {
    }

    /**
     * lin_id, lin_nombre and lin_imagen are required, while any other key that is absent leaves
     * its field null. lin_tiempo is read with getInt, so its value must be numeric.
     */
    public TrpLinea(JSONObject obj) throws JSONException {
        setLin_id(obj.getInt("lin_id"));
        setLin_nombre(obj.getString("lin_nombre"));
        setLin_imagen(obj.getString("lin_imagen"));

        if( obj.has("lin_tipo") ) this.setLin_tipo(obj.getString("lin_tipo"));
        if( obj.has("lin_descripcion") ) this.setLin_descripcion(obj.getString("lin_descripcion"));
        if( obj.has("lin_ciudad") ) this.setLin_ciudad(obj.getString("lin_ciudad"));
        if( obj.has("lin_distacia") ) this.setLin_distacia(obj.getString("lin_distacia"));
        if( obj.has("lin_velocidad") ) this.setLin_velocidad(obj.getString("lin_velocidad"));
        if( obj.has("lin_tiempo") ) this.setLin_tiempo(obj.getInt("lin_tiempo"));
        if( obj.has("lin_fecha_creacion") ) this.setLin_fecha_creacion(obj.getString("lin_fecha_creacion"));
        if( obj.has("lin_fecha_modificacion") ) this.setLin_fecha_modificacion(obj.getString("lin_fecha_modificacion"));
        if( obj.has("lin_estado") ) this.setLin_estado(obj.getString("lin_estado"));
    }

    public int getLin_id() {
        return Integer.parseInt( EncriptUtil.Decript(lin_id) );
    }

    public void setLin_id(int lin_id) {
        this.lin_id = EncriptUtil.Encript( String.valueOf(lin_id) );
    }

    public String getLin_nombre() {
        return EncriptUtil.Decript(lin_nombre);
    }

    public void setLin_nombre(String lin_nombre) {
        this.lin_nombre = EncriptUtil.Encript(lin_nombre);
    }

    public String getLin_tipo() {
        return EncriptUtil.Decript(lin_tipo);
    }

    public void setLin_tipo(String lin_tipo) {
        this.lin_tipo = EncriptUtil.Encript(lin_tipo);
    }

    public String getLin_descripcion() {
        return EncriptUtil.Decript(lin_descripcion);
    }

    public void setLin_descripcion(String lin_descripcion) {
        this.lin_descripcion = EncriptUtil.Encript(lin_descripcion);
    }

    public String getLin_imagen() {
        return EncriptUtil.Decript(lin_imagen);
    }

    public void setLin_imagen(String lin_imagen) {
        this.lin_imagen = EncriptUtil.Encript(lin_imagen);
    }

    public String getLin_ciudad() {
        return EncriptUtil.Decript(lin_ciudad);
    }

    public void setLin_ciudad(String lin_ciudad) {
        this.lin_ciudad = EncriptUtil.Encript(lin_ciudad);
    }

    public String getLin_distacia() {
        return EncriptUtil.Decript(lin_distacia);
    }

    public void setLin_distacia(String lin_distacia) {
        this.lin_distacia = EncriptUtil.Encript(lin_distacia);
    }

    public String getLin_velocidad() {
        return EncriptUtil.Decript(lin_velocidad);
    }

    public void setLin_velocidad(String lin_velocidad) {
        this.lin_velocidad = EncriptUtil.Encript(lin_velocidad);
    }

    public int getLin_tiempo() {
        return Integer.parseInt( EncriptUtil.Decript(lin_tiempo) );
    }

    public void setLin_tiempo(int  lin_tiempo) {
        this.lin_tiempo = EncriptUtil.Encript( String.valueOf(lin_tiempo) );
    }

    public String getLin_fecha_creacion() {
        return EncriptUtil.Decript(lin_fecha_creacion);
    }

    public void setLin_fecha_creacion(String lin_fecha_creacion) {
        this.lin_fecha_creacion = EncriptUtil.Encript(lin_fecha_creacion);
    }

    public String getLin_fecha_modificacion() {
        return EncriptUtil.Decript(lin_fecha_modificacion);
    }

    public void setLin_fecha_modificacion(String lin_fecha_modificacion) {
        this.lin_fecha_modificacion = EncriptUtil.Encript(lin_fecha_modificacion);
    }

    public String getLin_estado() {
        return EncriptUtil.Decript(lin_estado);
    }

    public void setLin_estado(String lin_estado) {
        this.lin_estado = EncriptUtil.Encript(lin_estado);
    }


    public static TrpLinea getById ( int id ){
        // Logs every requested id at error level before querying.
        Log.e("findById", String.valueOf(id));

        // Returns the first match or null.
        List<TrpLinea> objs = TrpLinea.find(TrpLinea.class, StringUtil.toSQLName("lin_id") + " = ?", EncriptUtil.Encript( String.valueOf(id) ) );
        return objs.size() > 0 ? objs.get(0) : null;
    }

    public static List<TrpLinea> List() {
        return listAll(TrpLinea.class);
    }

    /**
     * The points have to be deleted first, because they are found through the route rows that the
     * next step removes. Reversing the order would leave those points unreachable here.
     */
    public static void deleteLineaData (int lin_id ){

        List<TrpRuta> rutas = TrpRuta.find(TrpRuta.class, StringUtil.toSQLName("lin_id") + " = ?", EncriptUtil.Encript( String.valueOf( lin_id ) ));

        for ( TrpRuta ruta : rutas ){
            // The route id is decrypted by getRut_id and then encrypted again to match TrpPunto's
            // rut_id column.
            TrpPunto.deleteAll(  TrpPunto.class , StringUtil.toSQLName("rut_id") + " = ?", EncriptUtil.Encript( String.valueOf( ruta.getRut_id()  ) ));
        }
        TrpRuta.deleteAll(  TrpRuta.class , StringUtil.toSQLName("lin_id") + " = ?", EncriptUtil.Encript( String.valueOf( lin_id ) ));
        TrpLinea.deleteAll( TrpLinea.class, StringUtil.toSQLName("lin_id") + " = ?", EncriptUtil.Encript( String.valueOf( lin_id ) ));
    }

    /**
     * Existing rows are not cleared first. The first JSONException stops the work and is only
     * printed, so anything saved before the failure stays in the table.
     */
    public static void updateLineaData  ( JSONObject obj ){

        try {

            TrpLinea ln = new TrpLinea(obj.getJSONObject("trp_linea"));
            ln.save();

            JSONArray lr = obj.getJSONArray("trp_rutero");

            for( int s = 0; s < lr.length(); s++ ){
                // Each rutero entry takes lin_id from its own JSON object rather than from the
                // saved line.
                TrpLineaRutero lru = new TrpLineaRutero(
                        lr.getJSONObject(s).getInt("lin_id"),
                        lr.getJSONObject(s).getInt("rut_index"),
                        lr.getJSONObject(s).getString("rut_lugar")
                );

                lru.save();
            }

            JSONArray rutas = obj.getJSONArray("rutas");

            for  ( int  i = 0; i< rutas.length(); i++ ){

                JSONObject jRuta = rutas.getJSONObject(i);
                TrpRuta ruta = new TrpRuta(  jRuta );

                // The route's lin_id is overwritten with the saved line's id, whatever the route's
                // JSON says.
                ruta.setLin_id(ln.getLin_id());
                ruta.save();

                // Each route's points are inserted between BEGIN and COMMIT, so they are committed
                // together rather than one by one; a malformed point still reaches the COMMIT.
                TrpPunto.executeQuery( "BEGIN;" );
                try {
                    JSONArray puntos = jRuta.getJSONArray("rut_puntos");

                    for  ( int  j = 0; j< puntos.length(); j++ ){
                        // A point's rut_id comes from the point's own JSON and is not linked to
                        // the route saved above.
                        TrpPunto punto = new TrpPunto( puntos.getJSONObject(j) );
                        punto.save();
                    }
                } finally {
                    // After the COMMIT a JSONException still propagates to the outer catch, so the
                    // remaining routes are skipped.
                    TrpPunto.executeQuery( "COMMIT;" );
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }
}
