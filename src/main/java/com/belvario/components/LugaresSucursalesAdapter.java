/*
 * Lists the branches of a company as ExpLugar rows showing name and address, each with a pan
 * button and a route button. Both buttons cast the adapter's context to
 * LugaresDetalleEmpresaActivity and pass it a LatLng built from the branch coordinates, so the
 * adapter must be created with that activity as its context. Rows themselves are disabled, leaving
 * the two buttons as the only tap targets.
 */
package com.belvario.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.belvario.LugaresDetalleEmpresaActivity;
import com.belvario.R;
import com.belvario.dbmodels.ExpLugar;

import java.util.List;

public class LugaresSucursalesAdapter extends BaseAdapter {
    Context context;
    List<ExpLugar> data;
    private LayoutInflater layoutInflater;
    AQuery aq;

    public LugaresSucursalesAdapter(Context context, List<ExpLugar> data) {
        this.data = data;
        this.context = context;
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
        // The row id is the category id, so branches in the same category share an id.
        return data.get(i).getCat_id();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Together with isEnabled returning false for every position, this keeps the list from
        // selecting or clicking whole rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_lugar_empresa_sucursal, viewGroup, false);
        }
        final ExpLugar expLugar = data.get(i);
        TextView emp_nombre = (TextView) v.findViewById(R.id.emp_nombre);
        TextView emp_direccion = (TextView) v.findViewById(R.id.emp_direccion);
        emp_nombre.setText(expLugar.getLug_nombre());
        emp_direccion.setText(expLugar.getLug_direccion());
        LinearLayout panTo = (LinearLayout) v.findViewById(R.id.emp_pan);
        // Listeners are reset on each bind and capture this row's expLugar, so a recycled row pans
        // to its current branch.
        panTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LugaresDetalleEmpresaActivity) context).panTo(new LatLng(expLugar.getLug_coor_x(), expLugar.getLug_coor_y()));
            }
        });

        LinearLayout llegarTo = (LinearLayout) v.findViewById(R.id.emp_llegar);
        llegarTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LugaresDetalleEmpresaActivity) context).llegarTo(new LatLng(expLugar.getLug_coor_x(), expLugar.getLug_coor_y()));
            }
        });
        return v;
    }
}
