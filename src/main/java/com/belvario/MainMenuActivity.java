/*
 * Runs the main menu screen: a grid of the user's saved private places, buttons that open other
 * sections, and a side drawer with account options and a notifications entry. onCreate and
 * onResume both reload the places from local storage, request the unread-notification count and
 * rebuild the drawer, so profile or city changes made on other screens show up on return. The
 * drawer field result is shared by the settings button, the notification callback and the next
 * rebuild, which unwraps the previous drawer first. Header art and colors follow the user's city
 * and the hour at a fixed UTC-4 offset.
 */
package com.belvario;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.LatLng;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.belvario.components.LugarPrivadoAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpLugarPrv;
import com.belvario.models.AdmUsuario;
import com.tumblr.remember.Remember;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on aq, admUsuario, mTracker, analityticsFacebook and NotificacionesPendientes from
 * MyActivity. onResume reads analityticsFacebook, so it must be assigned in onCreate first.
 */
public class MainMenuActivity extends MyActivity {

    /**
     * Replaced on each initMisLugares call; the grid click listener reads this field at click
     * time, so it always resolves positions against the newest adapter.
     */
    LugarPrivadoAdapter lugarPrivadoAdapter;
    /**
     * Null until the first initDrawer call. initDrawer uses it to find and unwrap the previous
     * drawer, and the settings button opens whichever drawer it holds when clicked.
     */
    Drawer result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_menu);

        // Needs the inflated layout, since it looks up the art image, theme background and profile
        // image views.
        updateTheme();

        // The settings button only reads result when clicked, so wiring it before initDrawer runs
        // is fine.
        initMenu();

        // Starts the pending-notification request before the drawer is built. The drawer label
        // reads NotificacionesPendientes at build time, and the callback updates the badge view
        // and that label.
        MostrarNotificacion();

        initDrawer();
        initMisLugares();

        // Assigned last, but before onResume, which logs through it.
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Loads every saved ExpLugarPrv row into a new adapter for the places grid. A tap opens the
     * map at that place's coordinates.
     */
    private void initMisLugares() {

        List<ExpLugarPrv> lugarPrivadoList = ExpLugarPrv.listAll(ExpLugarPrv.class);

        lugarPrivadoAdapter = new LugarPrivadoAdapter(getApplicationContext(), this, lugarPrivadoList, LugarPrivadoAdapter.LISTA_MIS_LUGARES_MENU);
        aq.id(R.id.grid_mis_lugares).adapter(lugarPrivadoAdapter);

        aq.id(R.id.grid_mis_lugares).itemClicked(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ExpLugarPrv lugarPrivado = (ExpLugarPrv) lugarPrivadoAdapter.getItem(position);
                // coor_x is read as latitude and coor_y as longitude. A null coordinate throws
                // NullPointerException and non-numeric text throws NumberFormatException, because
                // both go through Double.parseDouble.
                LatLng coord = new LatLng(Double.parseDouble(lugarPrivado.getLugp_coor_x()), Double.parseDouble(lugarPrivado.getLugp_coor_y()));
                llegarTo(coord);

            }
        });
    }

    /**
     * On first launch this runs right after onCreate, so the places, the notification request and
     * the drawer are each set up twice. The second drawer replaces the first through the
     * unwrapping in initDrawer.
     */
    protected void onResume() {
        super.onResume();

        // Reloaded so places added or removed on other screens appear when the user returns.
        initMisLugares();

        // Refreshed from preferences before initDrawer so the header shows any name or email
        // edited in the profile screens.
        admUsuario = AdmUsuario.GetPreferences();
        // An image id of 0 or less means there is no profile photo, and the layout's default image
        // stays. The two true flags ask AQuery to cache the photo in memory and on file.
        if (admUsuario.getImg_id() > 0) {
            aq.id(R.id.profile_image).image("http://panel.city-guide.example/admImagen/p/" + admUsuario.getImg_id(), true, true);
        }

        // Runs before initDrawer, but the count is applied to whichever drawer result holds when
        // the response arrives.
        MostrarNotificacion();
        initDrawer();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("MainMenuActivity")
                .build());

        analityticsFacebook.logEvent("MainMenuActivity");
    }

    /**
     * Sends the coordinate to MapActivity as the double extras lug_latitud and lug_longitud.
     */
    public void llegarTo(LatLng coord) {
        Intent llegarIntent = new Intent(this, MapActivity.class)
                .putExtra("lug_latitud", coord.latitude)
                .putExtra("lug_longitud", coord.longitude);
        startActivity(llegarIntent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Builds a new drawer on every call and replaces result, after taking the screen's content
     * back out of the previous one so that drawers do not nest. Its header and notification label
     * reflect admUsuario and NotificacionesPendientes at that moment.
     */
    private void initDrawer() {
        // The drawer builder wraps the activity content in its own layout. Without this step, each
        // rebuild would wrap the previous drawer's layout again. The original content is the first
        // child of the old drawer's content container; it goes back into the parent of the old
        // drawer layout in place of that layout.
        if (result != null) {
            View contenido = result.getContent().getChildAt(0);
            result.getContent().removeView(contenido);
            ViewGroup raiz = (ViewGroup) result.getDrawerLayout().getParent();
            raiz.removeView(result.getDrawerLayout());
            raiz.addView(contenido);
        }

        String logeador = admUsuario.getUsr_email();
        // Compares against the literal text "null", not a null reference. Such accounts show
        // "Facebook" as the header's second line.
        if (admUsuario.getUsr_email().equals("null")) {
            logeador = "Facebook";
        }

        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.img_header_backgroud)
                .addProfiles(new ProfileDrawerItem()
                        .withName(admUsuario.getUsr_nombres())
                        .withEmail(logeador)
                        .withIcon(R.drawable.ic_mainmenu_configuraciones)
                )
                .withCompactStyle(true)
                .withSelectionListEnabledForSingleProfile(false)
                .build();

        Drawer.OnDrawerItemClickListener perfilListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(MainMenuActivity.this, PerfilCompletarDatosActivity.class).putExtra("target", "MENU");
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                // Each item listener returns false, so the drawer treats the click as not consumed
                // and closes as usual.
                return false;
            }
        };

        Drawer.OnDrawerItemClickListener passwordListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(MainMenuActivity.this, PerfilCambiarPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                return false;
            }
        };

        Drawer.OnDrawerItemClickListener ciudadListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(MainMenuActivity.this, PerfilEscogerCiudadActivity.class).putExtra("target", "MENU");
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                return false;
            }
        };

        Drawer.OnDrawerItemClickListener notificacionesListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(MainMenuActivity.this, NotificacionesListActivity.class);
                startActivity(intent);

                return false;
            }
        };

        Drawer.OnDrawerItemClickListener escribenosListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(MainMenuActivity.this, EscribenosActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                return false;
            }
        };

        Drawer.OnDrawerItemClickListener difundeListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(MainMenuActivity.this, DifundeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                return false;
            }
        };

        Drawer.OnDrawerItemClickListener acercaDeListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(MainMenuActivity.this, AcercaDeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                return false;
            }
        };

        Drawer.OnDrawerItemClickListener salirListener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // Wipes all stored preferences, the user data that GetPreferences reads included,
                // before the saved places are deleted from local storage.
                Remember.clear();

                ExpLugarPrv.deleteAll(ExpLugarPrv.class);

                // a new task: the screens below, this menu too, go with the signed-out user
                Intent intent = new Intent(MainMenuActivity.this, SplashActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                return false;
            }
        };

        // withActivity makes the builder wrap the current content view. That is what the
        // unwrapping at the top of this method undoes on the next call.
        this.result = new DrawerBuilder()
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .withStatusBarColor(getResources().getColor(R.color.dark_blue))
                .withTranslucentStatusBar(true)
                .withActivity(this)
                .addDrawerItems(
                        new SecondaryDrawerItem().withName("Datos").withSelectable(false),
                        new PrimaryDrawerItem().withName("Perfil").withSelectable(false).withIcon(R.drawable.ic_perfil_data).withOnDrawerItemClickListener(perfilListener),
                        new PrimaryDrawerItem().withName("Cambiar password").withSelectable(false).withIcon(R.drawable.ic_perfil_password).withOnDrawerItemClickListener(passwordListener),
                        new PrimaryDrawerItem().withName("Cambiar Ciudad").withSelectable(false).withIcon(R.drawable.ic_perfil_ciudad).withOnDrawerItemClickListener(ciudadListener),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withName("Configuracion").withSelectable(false),
                        new PrimaryDrawerItem().withName(etiquetaNotificaciones()).withIdentifier(R.id.mainmenu_cantidadNotificacion).withSelectable(false).withIcon(R.drawable.ic_mainmenu_notificaciones).withOnDrawerItemClickListener(notificacionesListener),
                        new PrimaryDrawerItem().withName("Escríbenos").withSelectable(false).withIcon(R.drawable.ic_mainmenu_escribenos).withOnDrawerItemClickListener(escribenosListener),
                        new PrimaryDrawerItem().withName("Difunde").withSelectable(false).withIcon(R.drawable.ic_mainmenu_difunde).withOnDrawerItemClickListener(difundeListener),
                        new PrimaryDrawerItem().withName("Acerca de..").withSelectable(false).withIcon(R.drawable.ic_info).withOnDrawerItemClickListener(acercaDeListener),
                        new PrimaryDrawerItem().withName("Salir").withSelectable(false).withIcon(R.drawable.ic_mainmenu_salir).withOnDrawerItemClickListener(salirListener),
                        new DividerDrawerItem()
                )
                .withSelectedItem(-1)
                .build();
    }

    private void initMenu() {

        aq.id(R.id.mainmenu_inicio).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and returns to the screen beneath it, without opening a
                // new one.
                finish();
            }
        });

        aq.id(R.id.mainmenu_transporte).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, TransportePublicoListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        aq.id(R.id.mainmenu_lugares).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, LugaresCategoriaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);


            }
        });

        aq.id(R.id.mainmenu_colabora).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, ColaborarActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);


            }
        });

        aq.id(R.id.mainmenu_mislugares).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, MisLugaresListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);


            }
        });

        aq.id(R.id.mainmenu_configuracion).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current drawer, so it keeps working after onResume rebuilds result.
                result.openDrawer();
            }
        });
    }

    /**
     * Label of the notifications drawer item, with the pending count when there is one.
     */
    private String etiquetaNotificaciones() {
        // For example, 3 pending gives "3 Notificaciones" and 0 gives plain "Notificaciones".
        return NotificacionesPendientes > 0 ? NotificacionesPendientes + " Notificaciones" : "Notificaciones";
    }

    /**
     * Shows a long toast saying the feature will be available soon.
     */
    private void muyPronto() {
        Toast.makeText(this.getApplicationContext(), "Muy pronto estara disponible esta funcionalidad", Toast.LENGTH_LONG).show();
    }

    /**
     * Counts unread notifications for the user and city and shows the count on the menu badge. The
     * callback resets the counter before counting, so overlapping requests do not add up.
     */
    private void MostrarNotificacion() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The user id and city are sent as request parameters, so the server can return
        // notifications for that user and city.
        params.put("usr_id", admUsuario.getUsr_id());
        params.put("usr_ciudad", admUsuario.getUsr_ciudad());

        aq.ajax("http://panel.city-guide.example/mkPush/jsonList", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Only an HTTP 200 response updates the counter. Any other status just logs, and
                // the previous count and label remain.
                if (status.getCode() == 200) {
                    try {
                        // A missing "data" array throws before the counter is reset. A record
                        // without push_estado throws midway through the loop, so the counter keeps
                        // a partial count and the label and badge are not updated.
                        JSONArray datos = json.getJSONArray("data");
                        NotificacionesPendientes = 0;
                        for (int i = 0; i < datos.length(); i++) {
                            // Only the state "N" counts as pending. For example, records with
                            // states N, S, N give 2, the label "2 Notificaciones" and badge text
                            // "2".
                            if (datos.getJSONObject(i).getString("push_estado").equals("N")) {
                                NotificacionesPendientes++;
                            }
                        }

                        MainMenuActivity.this.result.updateName(R.id.mainmenu_cantidadNotificacion, new StringHolder(etiquetaNotificaciones()));
                        if (NotificacionesPendientes > 0) {
                            aq.id(R.id.mainmenu_cantidadNotificacion).visible();
                            aq.id(R.id.mainmenu_cantidadNotificacion).text(NotificacionesPendientes + "");
                        } else {
                            // A count of 0 hides the badge completely instead of showing "0".
                            aq.id(R.id.mainmenu_cantidadNotificacion).gone();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("TAG", "algo paso");
                }
            }
        });
    }

    private void updateTheme() {
        // Fixed offset UTC-4, with no daylight saving, so the theme depends on that clock and not
        // the device's time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT-4:00"));
        int hora = calendar.get(Calendar.HOUR_OF_DAY);

        // Read fresh from preferences because onCreate calls this before admUsuario is refreshed
        // in onResume.
        String ciudad = AdmUsuario.GetPreferences().getUsr_ciudad();
        if (ciudad.equals("SCZ")) {
            // The day theme covers hours 7 through 18. At 6:59 the hour is 6 and at 19:00 it is
            // 19, so both get the night art and the darker color.
            if (hora > 6 && hora < 19) {
                aq.id(R.id.ic_art_menu).image(R.drawable.ic_art_santacruz_dia);
                aq.id(R.id.menu_theme_color).background(R.color.blue_dark);
                CircleImageView civ = (CircleImageView) findViewById(R.id.profile_image);
                civ.setBorderColor(getResources().getColor(R.color.blue_dark));
            } else {
                aq.id(R.id.ic_art_menu).image(R.drawable.ic_art_santacruz_noche);
                aq.id(R.id.menu_theme_color).background(R.color.dark_blue);
                CircleImageView civ = (CircleImageView) findViewById(R.id.profile_image);
                civ.setBorderColor(getResources().getColor(R.color.dark_blue));
            }
        }

        // Only SCZ and LPZ are themed. Any other city code leaves the art, background and border
        // as the layout defines them.
        if (ciudad.equals("LPZ")) {
            if (hora > 6 && hora < 19) {
                aq.id(R.id.ic_art_menu).image(R.drawable.ic_art_lapaz_dia);
                aq.id(R.id.menu_theme_color).background(R.color.blue_dark);
                CircleImageView civ = (CircleImageView) findViewById(R.id.profile_image);
                civ.setBorderColor(getResources().getColor(R.color.blue_dark));
            } else {
                aq.id(R.id.ic_art_menu).image(R.drawable.ic_art_lapaz_noche);
                aq.id(R.id.menu_theme_color).background(R.color.dark_blue);
                CircleImageView civ = (CircleImageView) findViewById(R.id.profile_image);
                civ.setBorderColor(getResources().getColor(R.color.dark_blue));
            }
        }
    }
}
