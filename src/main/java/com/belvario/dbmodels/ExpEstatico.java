/*
 * Stores one picker entry with Sugar ORM. Each field is set through its own setter, and only the
 * code and description are read back.
 */
package com.belvario.dbmodels;

import com.orm.SugarRecord;

/**
 * Entry of a fixed list shown in a picker, such as the subjects of the feedback form.
 */
public class ExpEstatico extends SugarRecord<ExpEstatico> {

    private String est_grupo;
    private String est_codigo;
    private String est_descripcion;
    private int    est_orden;
    private String est_background;
    private String est_icono;

    public ExpEstatico() {
    }

    public void setEst_grupo(String est_grupo) {
        this.est_grupo = est_grupo;
    }

    public String getEst_codigo() {
        return est_codigo;
    }

    public void setEst_codigo(String est_codigo) {
        this.est_codigo = est_codigo;
    }

    public String getEst_descripcion() {
        return est_descripcion;
    }

    public void setEst_descripcion(String est_descripcion) {
        this.est_descripcion = est_descripcion;
    }

    public void setEst_orden(int est_orden) {
        this.est_orden = est_orden;
    }

    public void setEst_background(String est_background) {
        this.est_background = est_background;
    }

    public void setEst_icono(String est_icono) {
        this.est_icono = est_icono;
    }
}
