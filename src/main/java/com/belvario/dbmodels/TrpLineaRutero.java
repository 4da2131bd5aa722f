/*
 * Stores one stop of a line's rutero with Sugar ORM: lin_id and rut_nombre are encrypted, and
 * rut_index is kept as a plain int. The three-argument constructor fills all fields, and
 * getRuteroByLinId fetches every stop of a line.
 */
package com.belvario.dbmodels;

import com.belvario.utils.EncriptUtil;
import com.orm.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

public class TrpLineaRutero extends SugarRecord<TrpLineaRutero> {

    private String   lin_id;
    private int      rut_index;
    private String   rut_nombre;



    public TrpLineaRutero( ) {

    }

    public TrpLineaRutero(int lin_id, int rut_index, String rut_nombre) {
        setLin_id(lin_id);
        setRut_index(rut_index);
        setRut_nombre(rut_nombre);
    }

    public int getLin_id() {
        return Integer.parseInt( EncriptUtil.Decript(lin_id) );
    }

    public void setLin_id(int lin_id) {
        this.lin_id = EncriptUtil.Encript( String.valueOf(lin_id) );
    }

    public int getRut_index() {
        return rut_index;
    }

    public void setRut_index(int rut_index) {
        this.rut_index = rut_index;
    }

    public String getRut_nombre() {
        return EncriptUtil.Decript(rut_nombre);
    }

    public void setRut_nombre(String rut_nombre) {
        this.rut_nombre = EncriptUtil.Encript(rut_nombre);
    }

    /**
     * The id is encrypted to match the column. The query has no ORDER BY, so the stops are not
     * guaranteed to come back in rut_index order. Returns null when none match.
     */
    public static List<TrpLineaRutero> getRuteroByLinId(int lin_id) {

        List<TrpLineaRutero> l = TrpLineaRutero.find( TrpLineaRutero.class,
                StringUtil.toSQLName("lin_id") + "= ?", EncriptUtil.Encript( String.valueOf(lin_id) ));
        if( l.size() <= 0 ){
            l = null;
        }

        return l;
    }
}
