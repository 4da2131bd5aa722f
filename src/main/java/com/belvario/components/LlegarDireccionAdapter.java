/*
 * Lists ExpLugar places as address options for reaching a destination. Each row shows the place's
 * address. A tap on the row's inner layout passes the place's two coordinates and that address to
 * setDireccion on the MapActivity given to the constructor. Row ids are just positions.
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

public class LlegarDireccionAdapter extends BaseAdapter {
    Context context;
    MapActivity mapActivity;
    List<ExpLugar> data;

    public LlegarDireccionAdapter(Context context, List<ExpLugar> items, MapActivity _mapActivity) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View v = view;
        final ExpLugar lugar = data.get(position);

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_llegar_direccion_option, viewGroup, false);
        }

        // The listener is set anew on each bind and captures this row's lugar, so a recycled row
        // never sends the previous place's coordinates.
        LinearLayout ly = (LinearLayout) v.findViewById(R.id.ly_como_llegar_direccion);
        ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is used as the label here, whereas LlegarLugarAdapter passes the
                // place name instead.
                mapActivity.setDireccion(lugar.getLug_coor_x(), lugar.getLug_coor_y(), lugar.getLug_direccion());
            }
        });

        TextView text_option = (TextView) v.findViewById(R.id.text_llegar_opcion);
        text_option.setText(lugar.getLug_direccion());

        return v;
    }
}
