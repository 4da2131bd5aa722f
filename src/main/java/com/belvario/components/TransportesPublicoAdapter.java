/*
 * Shows transport lines in a grid; each cell loads the line's thumbnail through AQuery and shows
 * the line name. lineas keeps the full list and data the visible one. Both start as the same list,
 * and the filter always builds a new list from lineas, so filtering never shrinks the full set.
 */
package com.belvario.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.belvario.R;
import com.belvario.dbmodels.TrpLinea;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid of transport lines; its filter keeps the lines whose name contains the typed text. Row ids
 * are the lines' lin_id.
 */
public class TransportesPublicoAdapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<TrpLinea> lineas;
    ArrayList<TrpLinea> data;
    int tipo;
    AQuery aq;
    Filter filter;

    public TransportesPublicoAdapter(Context context, ArrayList<TrpLinea> data, int tipo) {
        this.context = context;
        this.lineas = data;
        this.data = data;
        this.tipo = tipo;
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
        return data.get(i).getLin_id();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_transporte_publico, viewGroup, false);
        }
        TrpLinea linea = data.get(i);
        // The two true flags ask AQuery to cache the image in memory and on file.
        aq.id(v.findViewById(R.id.lin_imagen)).image("http://admin.rutasbus.example/images/lineas/sm/" + linea.getLin_imagen(), true, true);
        ((TextView) v.findViewById(R.id.lin_nombre)).setText(linea.getLin_nombre());
        return v;
    }

    @Override
    public Filter getFilter() {
        // The filter is built on first request and reused after that.
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes "", which every name contains, so clearing the text
                // brings back all lines.
                String texto = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<TrpLinea> encontradas = new ArrayList<TrpLinea>();
                for (TrpLinea linea : lineas) {
                    // Both sides are lowercased with the default locale, so "MICRO" matches a line
                    // named "Micro A"; "18" matches both "Linea 18" and "Linea 180".
                    if (linea.getLin_nombre().toLowerCase(Locale.getDefault()).contains(texto)) {
                        encontradas.add(linea);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = encontradas;
                results.count = encontradas.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so data is replaced and the grid refreshed
                // there.
                data = (ArrayList<TrpLinea>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
