/*
 * Holds one help screen's content, a title plus five numbered text entries, with plain getters and
 * setters and no parsing or persistence.
 */
package com.belvario.models;

public class Ayuda {
    /**
     * The field names start with capitals, so the setters can assign them without "this."; the
     * lowercase parameter names already differ from them.
     */
    private String Titulo;
    private String Ayuda1;
    private String Ayuda2;
    private String Ayuda3;
    private String Ayuda4;
    private String Ayuda5;

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public String getAyuda1() {
        return Ayuda1;
    }

    public void setAyuda1(String ayuda1) {
        Ayuda1 = ayuda1;
    }

    public String getAyuda2() {
        return Ayuda2;
    }

    public void setAyuda2(String ayuda2) {
        Ayuda2 = ayuda2;
    }

    public String getAyuda3() {
        return Ayuda3;
    }

    public void setAyuda3(String ayuda3) {
        Ayuda3 = ayuda3;
    }

    public String getAyuda4() {
        return Ayuda4;
    }

    public void setAyuda4(String ayuda4) {
        Ayuda4 = ayuda4;
    }

    public String getAyuda5() {
        return Ayuda5;
    }

    public void setAyuda5(String ayuda5) {
        Ayuda5 = ayuda5;
    }
}
