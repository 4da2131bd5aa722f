/*
 * Stores a notification channel with Sugar ORM, built from a server JSON object. After
 * construction only the subscription flag can change, and it persists only once the record is
 * saved.
 */
package com.belvario.dbmodels;

import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification channel and whether the user is subscribed to it.
 */
public class ExpCanales extends SugarRecord<ExpCanales> {

    private int     can_id;
    private String  can_nombre;
    private boolean can_suscrito;

    public ExpCanales() {
    }

    /**
     * All three keys are required; a missing key or a wrong type throws JSONException.
     */
    public ExpCanales(JSONObject obj) throws JSONException {
        can_id = obj.getInt("can_id");
        can_nombre = obj.getString("can_nombre");
        can_suscrito = obj.getBoolean("can_suscrito");
    }

    public int getCan_id() {
        return can_id;
    }

    public String getCan_nombre() {
        return can_nombre;
    }

    public boolean getCan_suscrito() {
        return can_suscrito;
    }

    public void setCan_suscrito(boolean can_suscrito) {
        this.can_suscrito = can_suscrito;
    }
}
