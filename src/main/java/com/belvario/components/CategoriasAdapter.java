/*
 * Lists ExpCategoria entries in item_pick_categoria rows. Each row shows an icon, loaded by AQuery
 * from a fixed base address plus the category's icon file name, and the category name as text.
 * getItemId exposes the category id, so a click handler can read it directly.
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
import com.belvario.dbmodels.ExpCategoria;

import java.util.List;

public class CategoriasAdapter extends BaseAdapter {
    Context context;
    List<ExpCategoria> data;
    private LayoutInflater layoutInflater;
    AQuery aq;

    public CategoriasAdapter(Context context, List<ExpCategoria> data) {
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
        return data.get(i).getCat_id();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        final ExpCategoria eCategoria = data.get(i);
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated without attaching it to the parent, because the list adds
                // the row itself.
                v = inflater.inflate(R.layout.item_pick_categoria, viewGroup, false);
        }

        ImageView imgIcon = (ImageView) v.findViewById(R.id.cat_icono);
        // The two true flags ask AQuery to keep the downloaded image in its memory and file
        // caches, so scrolling back does not fetch it again.
        aq.id(imgIcon).image("http://admin.mapsite.example/images/cats/" + eCategoria.getCat_icono(), true, true);
        TextView cat_nombre = (TextView) v.findViewById(R.id.cat_nombre);
        aq.id(cat_nombre).text(eCategoria.getCat_nombre());

        return v;
    }
}
