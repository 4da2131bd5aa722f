package com.belvario.dbmodels;

import com.orm.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place category of the user's city. cat_padre 0 marks a top-level category; cat_tipo "PRV" marks
 * the kinds of the user's own private places, which the public browser leaves out.
 */
public class ExpCategoria extends SugarRecord<ExpCategoria> {

    private int    cat_id;
    private String cat_nombre;
    private String cat_icono;
    private long   cat_padre;
    private int    cat_num_empresas;
    private String cat_tipo;

    public ExpCategoria() {
    }

    public ExpCategoria(JSONObject obj) throws JSONException {
        cat_id = obj.getInt("cat_id");
        cat_nombre = obj.getString("cat_nombre");
        cat_icono = obj.getString("cat_icono");
        cat_padre = obj.getLong("cat_padre");
        cat_num_empresas = obj.getInt("cat_num_empresas");
        cat_tipo = obj.getString("cat_tipo");
    }

    /**
     * Upsert keyed on cat_id: the stored row with the same cat_id takes these values, otherwise
     * this record is inserted.
     */
    public void actualizar() {
        ExpCategoria stored = findCatById(cat_id);
        if (stored != null) {
            stored.cat_nombre = cat_nombre;
            stored.cat_icono = cat_icono;
            stored.cat_padre = cat_padre;
            stored.cat_num_empresas = cat_num_empresas;
            stored.cat_tipo = cat_tipo;
            stored.save();
        } else {
            save();
        }
    }

    /**
     * Public categories under the given parent, or null when there are none.
     */
    public static List<ExpCategoria> findCatByParent(long cat_padre) {
        List<ExpCategoria> l = find(ExpCategoria.class, StringUtil.toSQLName("cat_padre") + " = ? AND "
                + StringUtil.toSQLName("cat_tipo") + " <> ?", String.valueOf(cat_padre), "PRV");
        return l.size() > 0 ? l : null;
    }

    public static List<ExpCategoria> TraerCategoriasxIdPadre(long cat_padre) {
        return findCatByParent(cat_padre);
    }

    public static ExpCategoria findCatById(int cat_id) {
        List<ExpCategoria> l = find(ExpCategoria.class, StringUtil.toSQLName("cat_id") + " = ?", String.valueOf(cat_id));
        return l.size() > 0 ? l.get(0) : null;
    }

    public static List<ExpCategoria> findCatPrivada() {
        return find(ExpCategoria.class, StringUtil.toSQLName("cat_tipo") + " = ?", "PRV");
    }

    public int getCat_id() {
        return cat_id;
    }

    public String getCat_nombre() {
        return cat_nombre;
    }

    public String getCat_icono() {
        return cat_icono;
    }

    public long getCat_padre() {
        return cat_padre;
    }

    public int getCat_num_empresas() {
        return cat_num_empresas;
    }
}
