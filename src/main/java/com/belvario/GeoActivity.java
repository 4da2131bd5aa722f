/*
 * Takes a geo: URI from the launching intent, reads coordinates from its q parameter and opens
 * MapActivity with them as lug_latitud and lug_longitud extras. It finishes at once whether or not
 * a coordinate is found, showing a toast when none is.
 */
package com.belvario;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.belvario.components.MyActivity;
import com.belvario.utils.ValueUtils;

import java.util.List;

public class GeoActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo);
        Uri uri = getIntent().getData();
        // Stays null unless one of the two formats below parses, which selects the toast branch.
        LatLng latlon=null;
        // an opaque geo:lat,lng?q=... uri has no query of its own: read it as a hierarchical one
        List<String> query = (uri.isOpaque() ? Uri.parse("geo://" + uri.getEncodedSchemeSpecificPart()) : uri).getQueryParameters("q");
        // With no q parameter the list is empty and parsing is skipped.
        if (query.size()>0)
        {
            // accepts "lat,lng" or "label:lat,lng(name)"
            String[] latlongArr = query.get(0).split(",");
            // Exactly one comma is needed; "-12.05,-77.04" parses directly, while
            // "loc:-12.05,-77.04(Plaza)" takes the text after ':' and before '(' to give the same
            // pair.
            if (latlongArr.length==2) {
                if (ValueUtils.isDouble(latlongArr[0]) && ValueUtils.isDouble(latlongArr[1]))
                {

                    latlon=new LatLng(Double.parseDouble(latlongArr[0]),Double.parseDouble(latlongArr[1]));
                }
                else if (latlongArr[0].split(":").length > 1 && latlongArr[1].split("\\(").length > 0
                        && ValueUtils.isDouble(latlongArr[0].split(":")[1]) && ValueUtils.isDouble(latlongArr[1].split("\\(")[0]))
                    latlon=new LatLng(Double.parseDouble(latlongArr[0].split(":")[1]), Double.parseDouble(latlongArr[1].split("\\(")[0]));
            }
        }
        // Both branches finish, so this activity's own layout never stays on screen.
        if (latlon!=null) {
            startActivity(new Intent(this, MapActivity.class).putExtra("lug_latitud", latlon.latitude).putExtra("lug_longitud", latlon.longitude));
            finish();
        }
        else
        {
            Toast.makeText(this,"Ejemplo no puede reconocer esta url",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
