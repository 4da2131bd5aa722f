/*
 * Lists ExpLugar places as destination options, each row showing the place name above its address.
 * Tapping a row's inner layout calls setDireccion on the MapActivity given to the constructor with
 * the place's two coordinates and its name. Row ids equal positions, so they change if the list is
 * reordered.
 */
package com.belvario.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvario.MapActivity;
import com.belvario.R;
import com.belvario.dbmodels.ExpLugar;

import java.util.List;

public class LlegarLugarAdapter extends BaseAdapter {
    Context context;
    MapActivity mapActivity;
    List<ExpLugar> data;

    public LlegarLugarAdapter(Context context, List<ExpLugar> items, MapActivity _mapActivity) {
        this.context = context;
        this.data = items;
        this.mapActivity = _mapActivity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it carries no link to the place's own identity.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        final ExpLugar lugar = data.get(position);

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_llegar_lugar_option, viewGroup, false);
        }

        LinearLayout ly = (LinearLayout) v.findViewById(R.id.ly_como_llegar_lugar);
        // The listener is replaced on every bind with one that captures this row's lugar, so
        // recycled rows send their current place.
        ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name, not the address, is passed as the label, whereas
                // LlegarDireccionAdapter passes the address.
                mapActivity.setDireccion(lugar.getLug_coor_x(), lugar.getLug_coor_y(), lugar.getLug_nombre());
            }
        });

        TextView text_lugar = (TextView) v.findViewById(R.id.text_llegar_lugar);
        TextView text_direccion = (TextView) v.findViewById(R.id.text_llegar_direccion);
        text_lugar.setText(lugar.getLug_nombre());
        text_direccion.setText(lugar.getLug_direccion());

        return v;
    }
}
