/*
 * Lists ExpEstatico entries as single lines of text, reusing the category picker row layout.
 * getView inflates that layout when no recycled row is given and writes the entry's description
 * into it.
 */
package com.belvario.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.belvario.R;
import com.belvario.dbmodels.ExpEstatico;

import java.util.List;

public class EstaticosAdapter extends BaseAdapter {
    Context context;
    List<ExpEstatico> data;
    private LayoutInflater layoutInflater;
    AQuery aq;

    public EstaticosAdapter(Context context, List<ExpEstatico> data) {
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
        // Every row reports id 0, so callers must use the position or getItem to know which entry
        // was picked.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        final ExpEstatico eEstatico = data.get(i);
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_pick_categoria, viewGroup, false);
        }
        // The description goes into the view whose id is cat_nombre, and the layout's icon view is
        // left as inflated.
        TextView est_descripcion = (TextView) v.findViewById(R.id.cat_nombre);
        aq.id(est_descripcion).text(eEstatico.getEst_descripcion());
        return v;
    }
}
