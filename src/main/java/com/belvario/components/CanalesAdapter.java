/*
 * Shows one checkbox per ExpCanales channel, labelled with the channel's name and ticked from its
 * subscribed flag, and turns each tap into a subscribe or unsubscribe request. A tap reads the
 * checkbox's new state and calls registerCanal to start GcmIntentService with the action and
 * topic. It then updates the channel's flag in the list, so a later rebind shows the same tick.
 * getData hands back the same list the adapter reads.
 */
package com.belvario.components;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.androidquery.AQuery;
import com.belvario.R;
import com.belvario.Services.GcmIntentService;
import com.belvario.dbmodels.ExpCanales;

import java.util.List;

public class CanalesAdapter extends BaseAdapter {
    Context context;
    List<ExpCanales> data;
    MyActivity myActivity;
    private LayoutInflater layoutInflater;
    AQuery aq;

    public CanalesAdapter(Context context, MyActivity _myActivity, List<ExpCanales> data) {
        this.data = data;
        this.context = context;
        this.myActivity = _myActivity;
        layoutInflater = LayoutInflater.from(context);
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public Object getData() { return data; }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        final ExpCanales expCanales = data.get(i);
        if(v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_canales_checkbox, viewGroup, false);
        }

        final CheckBox chbCanal = (CheckBox) v.findViewById(R.id.chbCanal);
        aq.id(chbCanal).text(expCanales.getCan_nombre());
        aq.id(chbCanal).checked(expCanales.getCan_suscrito());

        // The listener is replaced on every bind, so a recycled checkbox always acts on the
        // channel now at its position.
        v.findViewById(R.id.chbCanal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = ((CheckBox)view).isChecked();
                if(isChecked){
                    registerCanal("subscribe", expCanales.getCan_nombre());
                    expCanales.setCan_suscrito(true);
                } else {
                    registerCanal("unsubscribe", expCanales.getCan_nombre());
                    expCanales.setCan_suscrito(false);
                }
            }
        });
        return v;
    }

    /**
     * Builds the intent extras: key is the action string, and topic is the channel name plus the
     * suffix Android, so channel Noticias becomes topic NoticiasAndroid. The service is started
     * through myActivity.
     */
    private void registerCanal(String accion, String canal){
        Intent i= new Intent(myActivity, GcmIntentService.class);
        i.putExtra("key", accion);
        i.putExtra("topic", canal + "Android");
        myActivity.startService(i); // Iniciamos el service
    }
}
