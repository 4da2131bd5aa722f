/*
 * Lists ExpLugar places using one of three row layouts, chosen from the place's emp_tipo string:
 * public places, company places and featured companies. getItemViewType and getView map the same
 * tipo values to the same layouts, so the list only hands getView a recycled row of the matching
 * kind. After the name is set, the address and logo are filled only for tipo 2 and 3, with the
 * logo loaded by AQuery from the place's isologo address.
 */
package com.belvario.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.belvario.R;
import com.belvario.dbmodels.ExpLugar;

import java.util.List;

public class LugarListAdapter extends BaseAdapter {
    Context context;
    List<ExpLugar> data;
    private LayoutInflater layoutInflater;
    AQuery aq;

    public LugarListAdapter(Context context, List<ExpLugar> data) {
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
        // The row id is the place's category id, so places sharing a category share an id.
        return data.get(i).getCat_id();
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of values getItemViewType can return, which are 0 to 2.
        return 3;
    }

    // Un tipo por cada layout que se infla en getView
    @Override
    public int getItemViewType(int position) {
        // Tipo 1 and 2 map to 1, tipo 3 maps to 2, and tipo 0 or any other string maps to 0, which
        // getView inflates as the public layout. A null tipo throws.
        String tipo = data.get(position).getEmp_tipo();
        if(tipo.equals("2") || tipo.equals("1")) {
            return 1;
        } else if(tipo.equals("3")) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ExpLugar expLugar = data.get(i);
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This runs only for a fresh row, since a recycled row already has the layout that its
            // view type implies.
            if (expLugar.getEmp_tipo().equals("0")){
                v = inflater.inflate(R.layout.item_lugar_publico, viewGroup, false);
            } else if(expLugar.getEmp_tipo().equals("2") || expLugar.getEmp_tipo().equals("1")) {
                v = inflater.inflate(R.layout.item_lugar_empresa, viewGroup, false);
            } else if(expLugar.getEmp_tipo().equals("3")) {
                v = inflater.inflate(R.layout.item_lugar_empresa_destacado, viewGroup, false);
            } else {
                v = inflater.inflate(R.layout.item_lugar_publico, viewGroup, false);
            }
        }

        TextView lug_nombre = (TextView) v.findViewById(R.id.lug_nombre);
        lug_nombre.setText(expLugar.getLug_nombre());

        // Only tipos "2" and "3" fill address and logo; tipo "1" uses the company layout but sets
        // just the name, clearing what a recycled row showed.
        if(expLugar.getEmp_tipo().equals("2") || expLugar.getEmp_tipo().equals("3")) {
            TextView lug_direccion = (TextView) v.findViewById(R.id.lug_direccion);
            lug_direccion.setText(expLugar.getLug_direccion());
            ImageView lug_icon = (ImageView) v.findViewById(R.id.lug_icon);
            aq.id(lug_icon).image(expLugar.getEmp_isologo(), true, true);
        } else if(expLugar.getEmp_tipo().equals("1")) {
            aq.id(v.findViewById(R.id.lug_direccion)).text("");
            aq.id(v.findViewById(R.id.lug_icon)).image(0);
        }

        return v;
    }
}
