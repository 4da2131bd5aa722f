/*
 * Lists ExpCategoria entries where top-level categories and subcategories get different row
 * layouts. Each row shows the category name, an icon loaded by AQuery from a fixed base address
 * plus the icon file name, and a count of places. getItemViewType and getView use the same
 * cat_padre test, so recycled rows always have the layout of their category kind.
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

public class LugaresCategoriasAdapter extends BaseAdapter {
    Context context;
    List<ExpCategoria> data;
    private LayoutInflater layoutInflater;
    AQuery aq;

    public LugaresCategoriasAdapter(Context context, List<ExpCategoria> data) {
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
    public int getViewTypeCount() {
        // Matches the two values that getItemViewType returns.
        return 2;
    }

    // Categoría padre e hija usan layouts distintos
    @Override
    public int getItemViewType(int position) {
        // A cat_padre of 0 gives type 0 and the padre layout, and any other value, even a negative
        // one, gives type 1 and the hijo layout.
        return data.get(position).getCat_padre() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        final ExpCategoria eCategoria = data.get(i);
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(eCategoria.getCat_padre() == 0) {
                v = inflater.inflate(R.layout.item_categoria_padre, viewGroup, false);
            } else {
                v = inflater.inflate(R.layout.item_categoria_hijo, viewGroup, false);
            }
        }

        TextView cat_nombre = (TextView) v.findViewById(R.id.cat_nombre);
        TextView cat_cantidad = (TextView) v.findViewById(R.id.cat_cantidad);
        aq.id(cat_nombre).text(eCategoria.getCat_nombre());
        String logo =  eCategoria.getCat_icono();
        // An empty icon name clears the image a recycled row showed; a null name would throw here.
        if(logo.length() > 0) {
            ImageView imgIcon = (ImageView) v.findViewById(R.id.cat_icon);
            // The two true flags ask AQuery to cache the image in memory and on file.
            aq.id(imgIcon).image("http://admin.mapsite.example/images/cats/" + eCategoria.getCat_icono(), true, true);
        } else {
            aq.id(v.findViewById(R.id.cat_icon)).image(0);
        }
        // The count text uses the singular only for exactly one: 1 gives "1 lugar", while 0 or 3
        // give "0 lugares" and "3 lugares".
        if(eCategoria.getCat_num_empresas() == 1){
            aq.id(cat_cantidad).text(eCategoria.getCat_num_empresas() + " lugar");
        } else {
            aq.id(cat_cantidad).text(eCategoria.getCat_num_empresas() + " lugares");
        }
        return v;
    }
}
