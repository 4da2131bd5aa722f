/*
 * Lists ExpLugarPrv saved places in one of three modes, fixed at construction by tipo_lista. The
 * plain and edit modes use the item_lugar_privado row with a pan button, and add a route button or
 * an edit button respectively. The menu mode uses a separate row that only shows the name. Button
 * handlers cast myActivity to MisLugaresListActivity, so the first two modes need that activity.
 */
package com.belvario.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.belvario.MisLugaresListActivity;
import com.belvario.R;
import com.belvario.dbmodels.ExpLugarPrv;

import java.util.List;

public class LugarPrivadoAdapter extends BaseAdapter {
    Context context;
    MyActivity myActivity;
    List<ExpLugarPrv> data;
    private LayoutInflater layoutInflater;
    /**
     * These are the values accepted for tipo_lista; any other value behaves like
     * LISTA_MIS_LUGARES_MENU, getting the menu layout and no listeners.
     */
    public static final int LISTA_MIS_LUGARES = 1;
    public static final int LISTA_MIS_LUGARES_EDITAR = 2;
    public static final int LISTA_MIS_LUGARES_MENU = 3;
    int   tipo_lista;
    AQuery aq;

    public LugarPrivadoAdapter(Context context, MyActivity _myActivity, List<ExpLugarPrv> data, int tipo_lista) {
        this.data = data;
        this.context = context;
        this.myActivity = _myActivity;
        this.tipo_lista = tipo_lista;
        layoutInflater = LayoutInflater.from(context);
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the saved place's lugp_id, while the edit handler passes getId to
        // editLugar.
        return data.get(i).getLugp_id();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout depends only on tipo_lista, which the shown code sets only in the
            // constructor, so every recycled row already has the right layout.
            if (tipo_lista == LISTA_MIS_LUGARES || tipo_lista == LISTA_MIS_LUGARES_EDITAR) {
                v = inflater.inflate(R.layout.item_lugar_privado, viewGroup, false);
            } else {
                v = inflater.inflate(R.layout.item_lugar_privado_mainmenu, viewGroup, false);
            }
        }

        // The item is read after inflation because the row layout depends on the mode, not on the
        // item.
        final ExpLugarPrv expLugar = data.get(i);

        if (tipo_lista == LISTA_MIS_LUGARES || tipo_lista == LISTA_MIS_LUGARES_EDITAR) {
            v.findViewById(R.id.lug_pan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MisLugaresListActivity) myActivity).panTo(new LatLng(Double.parseDouble(expLugar.getLugp_coor_x()), Double.parseDouble(expLugar.getLugp_coor_y())));
                }
            });
        }

        if (tipo_lista == LISTA_MIS_LUGARES) {
            // Only this mode shows the route button, while the edit mode shows the edit button
            // instead.
            v.findViewById(R.id.lug_llegar).setVisibility(View.VISIBLE);
            v.findViewById(R.id.lug_llegar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MisLugaresListActivity) myActivity).llegarTo(new LatLng(Double.parseDouble(expLugar.getLugp_coor_x()), Double.parseDouble(expLugar.getLugp_coor_y())));
                }
            });
        } else if (tipo_lista == LISTA_MIS_LUGARES_EDITAR) {
            v.findViewById(R.id.lug_editar).setVisibility(View.VISIBLE);
            v.findViewById(R.id.lug_editar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MisLugaresListActivity) myActivity).editLugar(expLugar.getId());
                }
            });
        }

        TextView lug_nombre = (TextView) v.findViewById(R.id.lug_nombre);
        lug_nombre.setText(expLugar.getLugp_nombre());

        return v;
    }
}
