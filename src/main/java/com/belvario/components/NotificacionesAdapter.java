/*
 * Feeds a list view from a list of notifications, using push_id as the row id. Row views are
 * inflated only when no recycled view is offered.
 */
package com.belvario.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvario.R;
import com.belvario.models.Notificacion;

import java.util.List;

/**
 * Rows of notifications with their subject and message.
 */
public class NotificacionesAdapter extends BaseAdapter {
    Context context;
    List<Notificacion> data;

    public NotificacionesAdapter(Context context, List<Notificacion> data) {
        this.context = context;
        // The list is kept by reference, not copied, so changes to it show after
        // notifyDataSetChanged.
        this.data = data;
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
        return data.get(i).getPush_id();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled row keeps its inflated layout; only its subject and message texts are
        // overwritten.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_notificacion, viewGroup, false);
        }
        ((TextView) v.findViewById(R.id.push_asunto)).setText(data.get(i).getPush_asunto());
        ((TextView) v.findViewById(R.id.push_mensaje)).setText(data.get(i).getPush_mensaje());
        return v;
    }
}
