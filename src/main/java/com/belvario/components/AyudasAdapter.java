/*
 * Binds a list of Ayuda help entries to rows inflated from the dialog_ayuda layout, each row
 * showing a title and five step texts. getView reuses a recycled row when the list passes one and
 * otherwise inflates a new one. It then writes all six labels through the shared AQuery helper.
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
import com.belvario.models.Ayuda;

import java.util.List;

public class AyudasAdapter extends BaseAdapter {
    Context context;
    List<Ayuda> data;
    private LayoutInflater layoutInflater;
    /**
     * AQuery is bound to the constructor's context, and getView uses it to set text on the views
     * it finds in each row.
     */
    AQuery aq;

    public AyudasAdapter(Context context, List<Ayuda> data) {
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        final Ayuda eAyuda = data.get(i);
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.dialog_ayuda, viewGroup, false);
        }
        // All six labels are rewritten on each call, so a recycled row never keeps text from the
        // entry it showed before.
        TextView lblTituloAyuda = (TextView) v.findViewById(R.id.lblTituloAyuda);
        aq.id(lblTituloAyuda).text(eAyuda.getTitulo());
        TextView lblPaso1 = (TextView) v.findViewById(R.id.lblPaso1);
        aq.id(lblPaso1).text(eAyuda.getAyuda1());
        TextView lblPaso2 = (TextView) v.findViewById(R.id.lblPaso2);
        aq.id(lblPaso2).text(eAyuda.getAyuda2());
        TextView lblPaso3 = (TextView) v.findViewById(R.id.lblPaso3);
        aq.id(lblPaso3).text(eAyuda.getAyuda3());
        TextView lblPaso4 = (TextView) v.findViewById(R.id.lblPaso4);
        aq.id(lblPaso4).text(eAyuda.getAyuda4());
        TextView lblPaso5 = (TextView) v.findViewById(R.id.lblPaso5);
        aq.id(lblPaso5).text(eAyuda.getAyuda5());
        return v;
    }
}
