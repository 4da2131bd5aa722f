/*
 * Stores a provisional place record in which every field is kept encrypted through EncriptUtil,
 * including the numeric ids and the coordinates. The same fields can be filled from JSON by the
 * constructor or by loadFromJsonObject. actualizar works as an upsert keyed on cat_id, eliminar
 * deletes by cat_id, and ExistenDatosLocales reports whether the query returns any rows.
 */
package com.belvario.dbmodels;

import com.belvario.utils.EncriptUtil;
import com.orm.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpLugarPrv extends SugarRecord<ExpLugarPrv> {

    private String lugp_id;
    private String lugp_nombre;
    /**
     * lugp_icono and img_id are never read from JSON, and img_id can only be set through
     * setImg_id.
     */
    private String lugp_icono;
    private String lugp_coor_x;
    private String lugp_coor_y;
    private String lugp_estado;
    private String lugp_fecha_registro;

    private String cat_id;
    private String img_id;

    public ExpLugarPrv() {
    }

    /**
     * All seven keys are required. lugp_id and cat_id are read as ints, and the coordinates are
     * kept as their original strings.
     */
    public ExpLugarPrv(JSONObject obj) throws JSONException {

        setLugp_id ( obj.getInt("lugp_id"));
        setLugp_nombre ( obj.getString("lugp_nombre"));
        setLugp_fecha_registro( obj.getString("lugp_fecha_registro"));
        setLugp_estado ( obj.getString("lugp_estado"));
        setLugp_coor_x ( obj.getString("lugp_coor_x"));
        setLugp_coor_y ( obj.getString("lugp_coor_y"));
        setCat_id(obj.getInt("cat_id"));
    }


    /**
     * Sets the same fields as the JSON constructor on an existing object, leaving lugp_icono,
     * img_id and the Sugar row id as they were.
     */
    public void loadFromJsonObject(JSONObject obj) throws JSONException {

        setLugp_id(obj.getInt("lugp_id"));
        setLugp_nombre(obj.getString("lugp_nombre"));
        setLugp_fecha_registro(obj.getString("lugp_fecha_registro"));
        setLugp_estado ( obj.getString("lugp_estado"));
        setLugp_coor_x ( obj.getString("lugp_coor_x"));
        setLugp_coor_y ( obj.getString("lugp_coor_y"));
        setCat_id(obj.getInt("cat_id"));
    }

    public int getLugp_id() {
        return Integer.parseInt( EncriptUtil.Decript(lugp_id) );
    }

    public void setLugp_id(int lugp_id) {
        this.lugp_id = EncriptUtil.Encript( String.valueOf(lugp_id) );
    }

    public String getLugp_nombre() {
        return EncriptUtil.Decript(lugp_nombre);
    }

    public void setLugp_nombre(String lugp_nombre) {
        this.lugp_nombre = EncriptUtil.Encript(lugp_nombre);
    }

    public String getLugp_fecha_registro() {
        return EncriptUtil.Decript(lugp_fecha_registro);
    }

    public void setLugp_fecha_registro(String lugp_fecha_registro) {
        this.lugp_fecha_registro = EncriptUtil.Encript(lugp_fecha_registro);
    }

    public String getLugp_estado() {
        return EncriptUtil.Decript(lugp_estado);
    }

    public void setLugp_estado(String lugp_estado) {
        this.lugp_estado = EncriptUtil.Encript(lugp_estado);
    }

    public String getLugp_coor_x() {
        return EncriptUtil.Decript(lugp_coor_x);
    }

    public void setLugp_coor_x(String lugp_coor_x) {
        this.lugp_coor_x = EncriptUtil.Encript(lugp_coor_x);
    }

    public String getLugp_coor_y() {
        return EncriptUtil.Decript(lugp_coor_y);
    }

    public void setLugp_coor_y(String lugp_coor_y) {
        this.lugp_coor_y = EncriptUtil.Encript(lugp_coor_y);
    }

    public int getCat_id() {
        return Integer.parseInt( EncriptUtil.Decript(cat_id) );
    }

    public void setCat_id(int cat_id) {
        this.cat_id = EncriptUtil.Encript( String.valueOf(cat_id) );
    }

    public int getImg_id() {
        return Integer.parseInt( EncriptUtil.Decript(img_id) );
    }

    public void setImg_id(int img_id ) {
        this.img_id = EncriptUtil.Encript( String.valueOf(img_id) );
    }

    /**
     * cat_id must already be set, because it is the key for the search. The fields are copied
     * already encrypted, so no decrypt and re-encrypt round trip takes place.
     */
    public void actualizar(){

        // the column holds the encrypted value, so compare against the stored field
        List<ExpLugarPrv> lplg =  ExpLugarPrv.find(

                ExpLugarPrv.class, StringUtil.toSQLName("cat_id") + " = ?", cat_id);


        if( lplg.size() > 0 ){

            // Only the first row with the same category is updated; any other rows sharing that
            // cat_id keep their old values.
            lplg.get(0).lugp_nombre       = this.lugp_nombre;
            lplg.get(0).lugp_fecha_registro = this.lugp_fecha_registro;
            lplg.get(0).lugp_estado       = this.lugp_estado;
            lplg.get(0).lugp_coor_x       = this.lugp_coor_x;
            lplg.get(0).lugp_coor_y       = this.lugp_coor_y;
            lplg.get(0).cat_id = this.cat_id;
            lplg.get(0).img_id = this.img_id;

            lplg.get(0).save();

        }else{

            // No stored row has this category, so this object is inserted as a new row.
            this.save();
        }
    }



    public void eliminar(){

        List<ExpLugarPrv> lplg =  ExpLugarPrv.find(

                ExpLugarPrv.class, StringUtil.toSQLName("cat_id") + " = ?", cat_id);

        // Only the first matching row is deleted, and nothing happens when none matches.
        if( lplg.size() > 0 ) lplg.get(0).delete();
    }


    public boolean ExistenDatosLocales(){

        // The find is called with an empty where clause, and the method returns true as soon as it
        // yields at least one row.
        List<ExpLugarPrv> lplg =  ExpLugarPrv.find(

                ExpLugarPrv.class, ""
        );

        return lplg.size() > 0 ;
    }
}
