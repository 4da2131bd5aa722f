/*
 * Lets a user register a new public place: the map camera's center supplies the coordinates, two
 * grid dialogs choose a category and a subcategory, and the save button checks the form and posts
 * it to the create endpoint. Each camera move can start a nearby-places request, whose JSON array
 * is passed to FindPlacesRemote; that task stores places not yet saved and adds their markers on
 * the UI thread. The camera listener also removes markers that drift too far from the center.
 * onCreate must fill lAyuda and lugarDatas before the code that uses them, and must obtain mMap
 * before getData animates it.
 */
package com.belvario;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvario.components.AyudasAdapter;
import com.belvario.components.CategoriasAdapter;
import com.belvario.components.MyActivity;
import com.belvario.dbmodels.ExpCategoria;
import com.belvario.dbmodels.ExpLugar;
import com.belvario.models.AdmUsuario;
import com.belvario.models.Ayuda;
import com.belvario.utils.GeoUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on aq, admUsuario, mTracker, lt and TAG inherited from MyActivity; mMap stays null if the
 * map fragment returns no map.
 */
public class ColaborarActivity extends MyActivity {

	private GoogleMap mMap;
	// sub categorias de la categoria seleccionada
	List<ExpCategoria> expSubCategorias;
	/**
	 * A value of -1 means nothing is chosen yet; when the picked category has no children,
	 * catHijo_id is set equal to catPadre_id.
	 */
	private int catPadre_id = -1;
	private int catHijo_id = -1;
	/**
	 * Set by the camera listener; updatePlacesOnMap does nothing until it is true.
	 */
	boolean hasCameraMoved = false;
	/**
	 * One-shot flag: the next camera change keeps the place detail visible and then clears the
	 * flag.
	 */
	boolean isLugarShowing = false;
	boolean isFindingPlaces = false;
	/**
	 * Set from the start of a nearby-places request until its callback runs; it blocks overlapping
	 * requests.
	 */
	boolean isAjaxFindingPlaces = false;
	/**
	 * Places drawn on the map. The background task reads it for duplicate checks, and UI-thread
	 * code adds to it and prunes it.
	 */
	List<LugarData> lugarDatas;
	CategoriasAdapter subadapter;
	List<Marker> markers;
	DialogPlus catDialog;
	DialogPlus subcatDialog;
	DialogPlus dialogoAyuda;
	OnItemClickListener sublistener;
	List<Ayuda> lAyuda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_colaborar);

		// Must exist before initComponents, which adds the help entry to it.
		lAyuda = new ArrayList<Ayuda>();

		initComponents();
		initButtons();

		// Created before setUpMapIfNeeded, whose camera listener walks this list on every camera
		// change.
		lugarDatas = new ArrayList<ColaborarActivity.LugarData>();

		/* Analityc Facebook */
		analityticsFacebook = AppEventsLogger.newLogger(this);

		/* Mapa */
		setUpMapIfNeeded();

		// Runs after setUpMapIfNeeded because both branches animate mMap.
		getData();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_mainmenu_colabora);
		getSupportActionBar().setLogo(R.drawable.ic_mainmenu_colabora);
		// Mostrar el logo
		getSupportActionBar().setDisplayUseLogoEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* Google Analytics */
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Iniciar")
				.setAction("ColaborarActivity").build());
		/* Facebook Analytics */
		analityticsFacebook.logEvent("ColaborarActivity");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same animation resource is used for entering and exiting.
		overridePendingTransition(R.anim.right_in, R.anim.right_in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// agregar elementos a la barra de accion si estan presentes.
		getMenuInflater().inflate(R.menu.menu_colaborar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The help item shows the dialog built in initComponents and the route item opens the list
		// screen; any other item falls through to the superclass.
		if (item.getItemId() == R.id.action_colabora_ayuda) {
			dialogoAyuda.show();
			result = true;
		} else if (item.getItemId() == R.id.action_colabora_ruta) {
			startActivity(new Intent(this, ColaboraListaActivity.class));
			result = true;
		} else
			result = super.onOptionsItemSelected(item);
		return result;

	}

	// Metodos propios
	private void initComponents() {

		// A single entry holding five numbered steps, shown in a one-column grid.
		Ayuda eAyuda = new Ayuda();

		eAyuda.setTitulo("Como colaborar con informacion");
		eAyuda.setAyuda1("1 : Debes de centrar el mapa en el lugar que deseas registrar un nuevo lugar publico. ");
		eAyuda.setAyuda2("2 : Selecione una categoria a la que represente el nuevo lugar que esta registrando ");
		eAyuda.setAyuda3("3 : Seleccione una sub categoria del nuevo lugar que registra");
		eAyuda.setAyuda4("4 : Ingrese los siguientes datos que se le solicitan");
		eAyuda.setAyuda5("5 : Para finalizar precione el boton guardar y ya estara registrado el nuevo lugar publico");

		lAyuda.add(eAyuda);

		LayoutInflater layoutInflaterAyuda = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerAyuda = layoutInflaterAyuda.inflate(R.layout.dialog_header,
				null);
		View foolterAyuda = layoutInflaterAyuda.inflate(
				R.layout.dialog_footer, null);
		TextView tituloAyuda = (TextView) headerAyuda
				.findViewById(R.id.lblDialogoEtiqueta);
		aq.id(tituloAyuda).text("Ayuda");

		AyudasAdapter ayudasAdapter = new AyudasAdapter(getApplicationContext(),
				lAyuda);
		dialogoAyuda = DialogPlus.newDialog(this)
				.setContentHolder(new GridHolder(1)).setAdapter(ayudasAdapter)
				.setHeader(headerAyuda).setFooter(foolterAyuda)
				.setInAnimation(R.anim.top_in).setOutAnimation(R.anim.top_out)
				.setGravity(Gravity.CENTER).setCancelable(true).create();

		// Definir Dialogos
		// Categoria
		List<ExpCategoria> expCategorias = ExpCategoria
				.TraerCategoriasxIdPadre(0L);
		// A pick records the parent id, resets the subcategory label and id, looks up the children
		// and then builds a new subcategory dialog for them.
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(DialogPlus dialog, Object item, View view,
					int position) {
				// Mostrar las sub categorias
				catPadre_id = ((ExpCategoria) item).getCat_id();
				aq.id(R.id.lug_categoria).text(
						((ExpCategoria) item).getCat_nombre());
				aq.id(R.id.lug_categoria).getTextView().requestFocus();

				// Actualizamos el label de la sub categoria
				catHijo_id = -1;
				aq.id(R.id.lug_subcategoria).text("Sub categoria");
				aq.id(R.id.lug_subcategoria).getTextView().requestFocus();
				// Traemos las sub categorias
				expSubCategorias = ExpCategoria
						.TraerCategoriasxIdPadre(catPadre_id);
				// With no children (null), the category itself becomes the subcategory. The
				// subcategory label's click handler then sees catPadre_id equal to catHijo_id and
				// shows nothing.
				if (expSubCategorias != null) {
					// Creamos el dialogo
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View header = layoutInflater.inflate(
							R.layout.dialog_header, null);
					TextView cat_nombre = (TextView) header
							.findViewById(R.id.lblDialogoEtiqueta);
					View foolter = layoutInflater.inflate(
							R.layout.dialog_footer, null);

					aq.id(cat_nombre).text("Sub categorias");

					subadapter = new CategoriasAdapter(getApplicationContext(),
							expSubCategorias);
					// The dialog stores sublistener as it is when built. That field is assigned
					// later in initComponents, but before any category can be clicked.
					subcatDialog = DialogPlus.newDialog(ColaborarActivity.this)
							.setContentHolder(new GridHolder(3))
							.setAdapter(subadapter).setOnItemClickListener(
									sublistener).setHeader(header).setFooter(
									foolter).setInAnimation(R.anim.top_in)
							.setOutAnimation(R.anim.top_out).setGravity(
									Gravity.CENTER).setCancelable(true)
							.create();
				} else {
					catHijo_id = ((ExpCategoria) item).getCat_id();
					aq.id(R.id.lug_subcategoria).text(
							((ExpCategoria) item).getCat_nombre());
					aq.id(R.id.lug_subcategoria).getTextView().requestFocus();
				}
				catDialog.dismiss();
			}
		};
		// Subcategoria
		sublistener = new OnItemClickListener() {
			@Override
			public void onItemClick(DialogPlus dialog, Object item, View view,
					int position) {
				// Seleccionar la sub categoria
				catHijo_id = ((ExpCategoria) item).getCat_id();
				aq.id(R.id.lug_subcategoria).text(
						((ExpCategoria) item).getCat_nombre());
				aq.id(R.id.lug_subcategoria).getTextView().requestFocus();
				subcatDialog.dismiss();
			}
		};
		// Dialogos en general
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = layoutInflater.inflate(R.layout.dialog_header, null);
		View foolter = layoutInflater.inflate(R.layout.dialog_footer, null);
		TextView cat_nombre = (TextView) header
				.findViewById(R.id.lblDialogoEtiqueta);
		aq.id(cat_nombre).text("Categorias");
		// Creamos el adaptador
		final CategoriasAdapter adapter = new CategoriasAdapter(getApplicationContext(),
				expCategorias);
		// Top-level categories are those with parent id 0, shown three per row.
		catDialog = DialogPlus.newDialog(this).setContentHolder(
				new GridHolder(3)).setAdapter(adapter).setOnItemClickListener(
				listener).setHeader(header).setFooter(foolter).setInAnimation(
				R.anim.top_in).setOutAnimation(R.anim.top_out).setGravity(
				Gravity.CENTER).setCancelable(true).create();

		aq.id(R.id.lug_categoria).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				catDialog.show();
			}
		});
		aq.id(R.id.lug_subcategoria).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: no category yet shows a toast; a childless category (ids equal)
				// does nothing; otherwise the latest subcategory dialog opens.
				if (catPadre_id == -1)
					Toast.makeText(ColaborarActivity.this,
							"Debe de seleccionar una categoría.",
							Toast.LENGTH_SHORT).show();
				else if (catPadre_id == catHijo_id)
					return;
				else
					subcatDialog.show();
			}
		});
		aq.id(R.id.btn_cancelar).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.btn_guargar).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: category, subcategory, name, then address. Only the first
				// failure is reported, and the description may be empty.
				if (catPadre_id == -1)
					Toast.makeText(ColaborarActivity.this,
							"Debe de seleccionar una categoría.",
							Toast.LENGTH_SHORT).show();
				else if (catHijo_id == -1)
					Toast.makeText(ColaborarActivity.this,
							"Debe de seleccionar una sub categoría.",
							Toast.LENGTH_SHORT).show();
				else if (aq.id(R.id.lug_nombre).getText().length() == 0)
					Toast.makeText(ColaborarActivity.this,
							"Debe de especificar un nombre.",
							Toast.LENGTH_SHORT).show();
				else if (aq.id(R.id.lug_direccion).getText().length() == 0)
					Toast.makeText(ColaborarActivity.this,
							"Debe de especificar una dirección.",
							Toast.LENGTH_SHORT).show();
				else {

					// Mostramos porgress
					lt = new LoadToast(ColaborarActivity.this);
					// The progress toast stays up until the request callback marks it as success
					// or error.
					lt.setText("Procesando...");
					lt.show();

					// Obtenemos la posicion del mapa
					LatLng latLng = mMap.getCameraPosition().target;

					// Declaramos objeto de almacen
					Map<String, Object> params = new HashMap<String, Object>();

					// Parametros
					params.put("lug_nombre", aq.id(R.id.lug_nombre).getText());
					params.put("lug_direccion", aq.id(R.id.lug_direccion)
							.getText());
					params.put("lug_descripcion", aq.id(R.id.lug_descripcion)
							.getText());
					// For a childless category this sends the category's own id, because
					// catHijo_id was copied from it.
					params.put("cat_id", catHijo_id);
					// Latitude goes in lug_coor_x and longitude in lug_coor_y, the same pairing
					// LugarData uses to place markers.
					params.put("lug_coor_x", latLng.latitude);
					params.put("lug_coor_y", latLng.longitude);
					params.put("usr_id", admUsuario.getUsr_id());
					params.put("lug_ciudad", admUsuario.getUsr_ciudad());

					aq
							.ajax("https://admin.lugares.example/expLugar/jsonCreate",
									params, JSONObject.class,
									new AjaxCallback<JSONObject>() {
										@Override
										public void callback(String url,
												JSONObject object,
												AjaxStatus status) {
											// Only HTTP 200 closes the screen. Any other code
											// leaves the form filled so the user can retry.
											if (status.getCode() == 200) {
												lt.success();
												finish();
											} else
												lt.error();
											enable(true);
										}
									});
				}
			}
		});
	}

	private void initButtons() {
		// Recenters on the user's stored position or city, discarding manual panning.
		aq.id(R.id.btn_location).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpMap();
			}
		});
	}

	private void setUpMapIfNeeded() {
		// Only the first call looks up the map; the listener and the initial camera are set just
		// once.
		if (mMap == null) {
			SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mMap = fragment.getMap();
			if (mMap != null) {
				// The Map is verified. It is now safe to manipulate the map.
				mMap
						.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								// ocultar el detalle del lugar salvo que se este mostrando
								if (!isLugarShowing)
									aq.id(R.id.display_lug_container).visibility(View.GONE);
								// Clears the one-shot flag whether or not it was set.
								isLugarShowing = false;
								hasCameraMoved = true;
								// When isFindingPlaces is set, the move is only logged and no
								// request is made.
								if (!isFindingPlaces) {
									Log.e(TAG, "camera moving, zoom:"
											+ mMap.getCameraPosition().zoom);
									updatePlacesOnMap();
								} else {
									Log.e(TAG, "camera moved but places are being finding");
								}

								// quitar los lugares lejanos al centro del mapa
								int i = 0;
								// The index advances only when nothing is removed, because removal
								// shifts the next entry into slot i. Entries without a marker
								// (category 19) are never pruned.
								while (i < lugarDatas.size()) {
									if (lugarDatas.get(i).marker != null
											&& GeoUtils.haversine(
											lugarDatas.get(i).marker.getPosition(),
											mMap.getCameraPosition().target) > 1.5) {
										lugarDatas.get(i).marker.remove();
										lugarDatas.remove(i);
									} else
										i++;
								}
							}
						});
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		LatLng latLng = null;
		// The stored coordinates are used only if neither is empty or the literal "null".
		// Otherwise the map falls back to the city's center; any other non-numeric text makes
		// parseDouble throw NumberFormatException.
		if (!admUsuario.getUsr_posicion_lat().equals("")
				&& !admUsuario.getUsr_posicion_lon().equals("")
				&& !admUsuario.getUsr_posicion_lat().equals("null")
				&& !admUsuario.getUsr_posicion_lon().equals("null")) {
			latLng = new LatLng(Double.parseDouble(admUsuario
					.getUsr_posicion_lat()), Double.parseDouble(admUsuario
					.getUsr_posicion_lon()));
		} else {
			latLng = GeoUtils.getCenterByCiudad(admUsuario.getUsr_ciudad());
		}

		// Zoom 15 is the same level getData uses for coordinates passed in extras.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(
				latLng).zoom(15f).build();
		mMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	private void updatePlacesOnMap() {
		// Skips the request before the first camera move and while an earlier request is still
		// pending.
		if (!hasCameraMoved || isAjaxFindingPlaces)
			return;
		isAjaxFindingPlaces = true;
		Map<String, Object> params = new HashMap<String, Object>();
		// The query is centered on the camera target, with a fixed city code, a distance of "0.6"
		// and type "T", regardless of the user's city.
		params.put("coor_lat", mMap.getCameraPosition().target.latitude);
		params.put("coor_lng", mMap.getCameraPosition().target.longitude);
		params.put("usr_id", AdmUsuario.GetPreferences().getUsr_id());
		params.put("lug_ciudad", "SCZ");
		params.put("lug_distancia", "0.6");
		params.put("lug_tipo", "T");

		aq.ajax("https://admin.lugares.example/expLugar/jsonCercaMio", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						// On a non-200 status, or when "data" is missing, no task starts. The flag
						// is still cleared below, so the next camera move can retry.
						if (status.getCode() == 200) {
							try {
								JSONArray arrayUsuario = object.getJSONArray(
										"data");
								// execute runs onPreExecute right away, setting the flag to true.
								// The assignment after this call then resets it to false.
								new FindPlacesRemote()
										.execute(arrayUsuario);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						isAjaxFindingPlaces = false;
					}
				});
	}

	private void addLugar(ExpLugar expLugar) {
		// The LugarData constructor draws the marker, so this must run on the UI thread.
		LugarData lugarData = new LugarData(expLugar);
		lugarDatas.add(lugarData);
	}

	/* Get Data */
	private void getData() {
		// Getting the bundle
		Bundle b = getIntent().getExtras();

		// With extras present, the camera goes to the passed coordinates. A missing key reads as
		// 0.0 through Bundle.getDouble's default.
		if (b != null) {
			LatLng latLng = new LatLng(b.getDouble("latitude"), b
					.getDouble("longitude"));
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(latLng).zoom(15f).build();
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));

		} else {
			setUpMap();
		}
	}
	/* Lugar mostrado en el mapa con su marcador */
	private class LugarData {
		/**
		 * The parsed place, used for id comparisons in the duplicate check.
		 */
		ExpLugar expLugar;
		/**
		 * Null for category 19, which is why pruning checks for null before measuring distance.
		 */
		Marker marker;

		public LugarData(ExpLugar expLugar) {
			this.expLugar = expLugar;
			// la categoria 19 no lleva marcador
			if (expLugar.getCat_id() != 19) {
				// The anchor centers the circular icon on the coordinate instead of its bottom
				// edge.
				marker = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.marker_circle_red))
						.anchor(0.5f, 0.5f).position(
								new LatLng(expLugar.getLug_coor_x(), expLugar
										.getLug_coor_y())).title(
								expLugar.getLug_nombre()));
				return;
			}
		}
	}
	/* Encotrar lugares remotamente */
	private class FindPlacesRemote extends
			AsyncTask<JSONArray, ExpLugar, Void> {

		/**
		 * Runs on the UI thread before doInBackground starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isAjaxFindingPlaces = true;
		}

		@Override
		protected void onPostExecute(Void values) {
			super.onPostExecute(values);
			isAjaxFindingPlaces = false;
		}

		/**
		 * Each place published from doInBackground arrives here on the UI thread, where adding the
		 * marker to the map is allowed.
		 */
		@Override
		protected void onProgressUpdate(ExpLugar... values) {
			super.onProgressUpdate(values);
			ExpLugar expLugar = values[0];
			addLugar(expLugar);
		}

		@Override
		protected Void doInBackground(JSONArray... params) {
			// Each array element is handled on its own. A parse or save failure is logged and the
			// loop moves on to the next element.
			JSONArray arrayLugar = params[0];
			for (int i = 0; i < arrayLugar.length(); i++) {
				ExpLugar expLugar = null;

				try {
					expLugar = new ExpLugar(arrayLugar.getJSONObject(i));

					// check if already in list
					boolean inList = false;
					// A place whose lug_id is already in the list is skipped. Otherwise it is
					// saved if ExpLugar.existe finds no stored place with that id, and published
					// either way, so a stored place whose marker was pruned is drawn again.
					for (int j = 0; j < lugarDatas.size(); j++) {
						if (expLugar.getLug_id() == lugarDatas.get(j).expLugar
								.getLug_id()) {
							inList = true;
							break;
						}
					}

					// check if already in database
					if (inList == false) {
						if (ExpLugar.existe(expLugar.getLug_id()) == null) {
							// Builds a fresh object from the same JSON element before saving, so
							// the saved copy is separate from the one used in the duplicate check.
							expLugar = new ExpLugar(arrayLugar.getJSONObject(i));
							// save te new loaded place
							expLugar.save();
						}
						publishProgress(expLugar);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			// The task produces no result; onPostExecute only clears the request flag.
			return null;
		}
	}
}
