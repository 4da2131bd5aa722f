/*
 * Builds a plain-text share intent with a fixed subject and message and hands it to the system
 * chooser titled "Difunde". It then finishes at once, so the activity shows nothing of its own and
 * does not stay behind the chooser.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;

import com.belvario.components.MyActivity;

/**
 * Shares a text about the app through the system chooser and closes.
 */
public class DifundeActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent enviar = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Guía de la ciudad")
                .putExtra(Intent.EXTRA_TEXT, "Encuentra las líneas de transporte público, lugares y cómo llegar en Santa Cruz y La Paz con esta app.");
        startActivity(Intent.createChooser(enviar, "Difunde"));
        finish();
    }
}
