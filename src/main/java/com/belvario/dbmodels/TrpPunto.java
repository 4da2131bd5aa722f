/*
 * Stores one ordered point of a route with Sugar ORM, keeping the coordinates and rut_id encrypted
 * and pto_orden as a plain int. Points are built from JSON, fetched per route with getById, or
 * rendered as a values tuple by getForInsert.
 */
package com.belvario.dbmodels;

import com.belvario.utils.EncriptUtil;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrpPunto extends SugarRecord<TrpPunto> {

    private int      pto_orden;
    private String   pto_coor_x;
    private String   pto_coor_y;
    private String   rut_id;




    public TrpPunto() {
    }

    public TrpPunto(JSONObject obj) throws JSONException {
        setPto_orden(obj.getInt("pto_orden"));
        setPto_coor_x(obj.getString("pto_coor_x"));
        setPto_coor_y(obj.getString("pto_coor_y"));
        setRut_id(obj.getInt("rut_id"));
    }

    public int getPto_orden() {
        return pto_orden;
    }

    public void setPto_orden(int pto_orden) {
        this.pto_orden = pto_orden;
    }

    public String getPto_coor_x() {
        return EncriptUtil.Decript(pto_coor_x);
    }

    public void setPto_coor_x(String pto_coor_x) {
        this.pto_coor_x = EncriptUtil.Encript(pto_coor_x);
    }

    public String getPto_coor_y() {
        return EncriptUtil.Decript(pto_coor_y);
    }

    public void setPto_coor_y(String pto_coor_y) {
        this.pto_coor_y = EncriptUtil.Encript(pto_coor_y);
    }

    public int getRut_id() {
        return Integer.parseInt( EncriptUtil.Decript(rut_id) );
    }

    public void setRut_id(int rut_id) {
        this.rut_id = EncriptUtil.Encript( String.valueOf(rut_id) );
    }

    /**
     * This is an instance method, so it needs an object even though it reads only its argument.
     * The column name is written literally, and the method returns null when the route has no
     * points.
     */
    public List<TrpPunto> getById ( int id ){
        List<TrpPunto> r = TrpPunto.find(TrpPunto.class, "rut_id = ? ", EncriptUtil.Encript(String.valueOf(id)));
        if ( r.size() <= 0 ) r = null;
        return r;
    }

    public String getForInsert(){

        // Uses the stored encrypted fields directly, in the order x, y, rut_id, orden. For
        // example, pto_orden 3 gives "('<x>', '<y>','<rut>',3)".
        return "('" + pto_coor_x +
               "', '" + pto_coor_y +
               "','" + rut_id+
               "',"+  pto_orden + ")";
    }
}
