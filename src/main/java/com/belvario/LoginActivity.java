/*
 * Runs the sign-in screen. It offers email registration, email login and Facebook login, and a
 * Google API client that sends the Plus profile to the same backend once it connects. Email and
 * social flows send form data to a lookup request (jsonEstaRegistrado). A 200 answer is taken as a
 * known user. Any other status whose JSON error body carries the "El usuario no existe" message
 * triggers a second request (jsonRegistrar). Whichever request yields a user stores its "data"
 * object through AdmUsuario.SetPreferences, opens SplashActivity and finishes this activity. A
 * ViewFlipper slides between panels, and enable(false) and enable(true) bracket each request and
 * each slide.
 */
package com.belvario;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.belvario.components.MyActivity;
import com.belvario.models.AdmUsuario;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;

/**
 * The activity is its own connection-callback and connection-failure listener, so the results of
 * mGoogleApiClient's connect() calls arrive in onConnected, onConnectionSuspended and
 * onConnectionFailed below.
 */
public class LoginActivity extends MyActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Facebook Components
    CallbackManager callbackManager;
    // Google Components
    private static final int RC_SIGN_IN = 0;
    /**
     * Built in onCreate, connected in onStart, disconnected in onStop, and reconnected after a
     * sign-in result or a suspension.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set to true while a resolution activity started by resolveSignInError is running, so
     * onConnectionFailed leaves mConnectionResult alone. It is cleared when that activity returns
     * or cannot be started.
     */
    private boolean mIntentInProgress;
    /**
     * Cleared in onConnected and when the RC_SIGN_IN activity returns anything but RESULT_OK.
     */
    private boolean mSignInClicked;
    /**
     * Holds the last failure reported while no resolution was in progress. resolveSignInError
     * reads it and needs it to be non-null.
     */
    private ConnectionResult mConnectionResult;

    private LoginButton fLoginButton;
    private SignInButton gLoginButton;

    /**
     * initFlipper starts the flipper on child 1, and the four buttons move it one panel back or
     * forward.
     */
    private ViewFlipper mViewFlipper;
    private TextView btn_crear;
    private TextView btn_entrar;
    private TextView btn_cancelar_entrar;
    private TextView btn_cancelar_registrar;

    /**
     * Attached only to the incoming animation of each slide, so its end callback runs once per
     * slide.
     */
    private Animation.AnimationListener mAnimationListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature is requested before setContentView, which Android requires for window
        // features to take effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK is initialised before setContentView because the layout inflates the LoginButton
        // found in init, and before the CallbackManager below is created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);

        // The Facebook callback registered in init uses this manager, and onActivityResult
        // forwards login results to it.
        callbackManager = CallbackManager.Factory.create();
        initFlipper();

        /* GOOGLE ENGINE */
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // lt is assigned here, before init, because every click handler and socialLogin shows
        // progress, success or error through it.
        lt = new LoadToast(LoginActivity.this);

        init();
        printKeyHash(LoginActivity.this);
        analityticsFacebook = AppEventsLogger.newLogger(this);
    }

    // ************** Inicio del ciclo
    protected void onStart() {
        super.onStart();
        // Connecting here leads to either onConnected, which starts a social login, or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    protected void onStop() {
        super.onStop();
        // The client is only disconnected when it is connected, so stopping during a pending
        // connect skips the disconnect.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this);
        // Sends a screen event on every resume, not only on the first creation.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Iniciar")
                .setAction("LoginActivity")
                .build());
        analityticsFacebook.logEvent("LoginActivity");
    }

    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    // Inicializar Componentes
    private void init(){
        (aq.id(R.id.btn_registrar_email)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes validateRegister. Each branch of the
                // two callbacks below ends in enable(true), pairing with the enable(false) that
                // follows.
                if(validateRegister()) {
                    enable(false);
                    lt.setText("Procesando...");
                    lt.show();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("metodo", "MAIL");
                    params.put("usr_email", aq.id(R.id.text_registrar_email).getText().toString());
                    // Only the email is sent. A 200 here means the address already belongs to a
                    // user, so it is reported as an error instead of registering.
                    aq.ajax("https://api.example/admUsuario/jsonEstaRegistrado", params, JSONObject.class, new AjaxCallback<JSONObject>(){
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status){
                            if (status.getCode() == 200) {
                                lt.error();
                                enable(true);
                                new CustomDialog.Builder(LoginActivity.this, "Error", "OK")
                                        .content("Este correo electronico ya esta registrado")
                                        .titleColor("#9FC519")
                                        .build().show();
                            } else {
                                try {
                                    // with no answer at all (no network) there is no body: "null" ends in the catch
                                    JSONObject jobj = new JSONObject(String.valueOf(status.getError()));
                                    // Only this exact message continues to registration. Any other
                                    // message goes to the error branch, and a body without
                                    // "mensaje" makes getString throw into the catch.
                                    if (jobj.getString("mensaje").equals("El usuario no existe")) {
                                        // This fresh map shadows the outer params and adds names,
                                        // password, device model and OS. For example, a device on
                                        // release 9 sends usr_so "Android 9".
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("metodo", "MAIL");
                                        params.put("usr_email", aq.id(R.id.text_registrar_email).getText().toString());
                                        params.put("usr_nombres", aq.id(R.id.text_registrar_nombres).getText().toString());
                                        params.put("usr_password", aq.id(R.id.text_registrar_password).getText().toString());
                                        params.put("usr_dispositivo", android.os.Build.MODEL);
                                        params.put("usr_so", "Android " + android.os.Build.VERSION.RELEASE);
                                        aq.ajax("https://api.example/admUsuario/jsonRegistrar", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                                            @Override
                                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                                if (status.getCode() == 200) {
                                                    try {
                                                        // If the response lacks a "data" object, the catch
                                                        // only prints the trace. lt.success() still runs and
                                                        // the activity stays open.
                                                        new AdmUsuario(json.getJSONObject("data")).SetPreferences();
                                                        startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                                                        finish();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    lt.success();
                                                } else {
                                                    lt.error();
                                                }
                                                enable(true);
                                            }
                                        });
                                    } else {
                                        lt.error();
                                        enable(true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    lt.error();
                                    enable(true);
                                }
                            }
                        }});
                }
            }
        });

        (aq.id(R.id.btn_entrar_email)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email and password go to the same lookup request used for registration, and any
                // 200 response is handled as a successful login with the returned user data.
                if(validateLogin()) {
                    lt.setText("Procesando...");
                    lt.show();
                    enable(false);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("metodo", "MAIL");
                    params.put("usr_email", aq.id(R.id.text_entrar_email).getText().toString());
                    params.put("usr_password", aq.id(R.id.text_entrar_password).getText().toString());
                    aq.ajax("https://api.example/admUsuario/jsonEstaRegistrado", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            if (status.getCode() == 200) {
                                try {
                                    new AdmUsuario(json.getJSONObject("data")).SetPreferences();
                                    startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                lt.success();
                            } else {
                                lt.error();
                            }
                            enable(true);
                        }
                    });
                }
            }
        });

        (aq.id(R.id.btn_entrar_facebook)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible button only forwards to this LoginButton. Permissions and the
                // callback are set on every click, and performClick then starts the SDK login.
                fLoginButton= (LoginButton) findViewById(R.id.btn_entrar_facebook_button);
                fLoginButton.setReadPermissions("user_friends,email");
                fLoginButton.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After login, a Graph "me" request with the new access token fetches the
                        // profile. Its callback reparses the raw response and hands id and name to
                        // socialLogin with method "FB".
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            JSONObject jobj = new JSONObject(response.getRawResponse());
                                            // A response without "id" or "name" throws
                                            // JSONException, which is only printed, so no backend
                                            // request is made.
                                            socialLogin("FB", jobj.getString("id"), jobj.getString("name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // Five fields are requested, but only id and name are read in onCompleted.
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                    @Override
                    public void onCancel() {
                        // Cancellation and errors are only logged, and the user sees no message.
                        Log.e(TAG, "FB Canceled");
                    }
                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, exception.getMessage());
                    }
                });
                fLoginButton.performClick();
            }
        });

        (aq.id(R.id.btn_entrar_google)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only shows the coming-soon toast. The Google path runs through the
                // client connected in onStart and its onConnected callback.
                muyPronto();
            }
        });
    }
    private void muyPronto(){
        Toast.makeText(getApplicationContext(), "Muy pronto estara disponible esta funcionalidad", Toast.LENGTH_LONG).show();
    }

    // Animación de Paneles e Iniciamos componentes
    private void initFlipper(){
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewContent);
        // The buttons come in pairs that move in opposite directions: crear and cancelar_entrar go
        // back one panel, and entrar and cancelar_registrar go forward one. Each pair therefore
        // returns to this starting panel.
        mViewFlipper.setDisplayedChild(1);
        btn_crear = (TextView) findViewById(R.id.btn_crear_cuenta);
        btn_crear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                slidePrev();
            }
        });
        btn_entrar = (TextView) findViewById(R.id.btn_entrar);
        btn_entrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                slideNext();
            }
        });
        btn_cancelar_entrar= (TextView) findViewById(R.id.btn_cancelar_entrar);
        btn_cancelar_entrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                slidePrev();
            }
        });

        btn_cancelar_registrar= (TextView) findViewById(R.id.btn_cancelar_registrar);
        btn_cancelar_registrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                slideNext();
            }
        });

        // Animation Listener
        mAnimationListener = new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            // This re-enables what slideNext or slidePrev disabled, once the incoming panel has
            // finished animating.
            public void onAnimationEnd(Animation animation) {
                enable(true);
            }

        };
    }
    // Cargar otra pantalla con animación de derecha a izquierda
    public void slideNext() {

        // Input stays disabled until mAnimationListener sees the in-animation end.
        enable(false);

        // Fresh animations are loaded on every call, so getInAnimation() in the next line returns
        // the one just set, and the listener is attached to it before showNext starts it.
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.showNext();
    }

    // Cargar otra pantalla con animación de izquierda a derecha
    public void slidePrev() {

        enable(false);

        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.showPrevious();
    }

    //validaciones archivo de text
    public Boolean validateLogin(){
        // Only emptiness is checked here. The email format and password are left to the server's
        // answer.
        if(aq.id(R.id.text_entrar_email).getText().toString().equals("") || aq.id(R.id.text_entrar_password).getText().toString().equals("")){
            (new CustomDialog.Builder(this, "Error", "OK"))
                .content("Todos los campos son requeridos")
                .titleColor("#5cc0c5")
                .build().show();
            return false;
        }
        return true;
    }

    //validaciones archivo de text
    public Boolean validateRegister(){
        // All four registration fields must be non-empty before the format and match checks below
        // run.
        if(aq.id(R.id.text_registrar_nombres).getText().toString().equals("") || aq.id(R.id.text_registrar_email).getText().toString().equals("")
                || aq.id(R.id.text_registrar_password).getText().toString().equals("") || aq.id(R.id.text_registrar_repite_password).getText().toString().equals("")){
            (new CustomDialog.Builder(this, "Error", "OK"))
                .content("Todos los campos son requeridos")
                .titleColor("#9FC519")
                .build().show();
            return false;
        }
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(aq.id(R.id.text_registrar_email).getText().toString());
        if (!m.matches()) {
            (new CustomDialog.Builder(this, "Error", "OK"))
                    .content("Correo invalida")
                    .titleColor("#9FC519")
                    .build().show();
            return false;
        }
        // The two passwords are compared exactly, so case and trailing spaces count.
        if(!(aq.id(R.id.text_registrar_password).getText().toString()).equals(aq.id(R.id.text_registrar_repite_password).getText().toString())){
            (new CustomDialog.Builder(this, "Error", "OK"))
                .content("Las contrase\u00f1as no coinciden")
                .titleColor("#9FC519")
                .build().show();
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Respuestas de llamadas a Activitys
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with this request code reach the Facebook callback manager only when resultCode
        // is RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 64206){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Activity Result de Google
        switch (requestCode) {
            // Returning from the sign-in resolution clears the in-progress flag and reconnects,
            // unless a connect is already running, so that onConnected or onConnectionFailed fires
            // again.
            case RC_SIGN_IN:
                if (resultCode != RESULT_OK) {
                    mSignInClicked = false;
                }
                mIntentInProgress = false;
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                break;
        }
    }
    /**
     * Needs mConnectionResult from onConnectionFailed. The flag is set before the resolution
     * starts, and if the intent cannot be sent it is reset and a new connect is made to get a
     * fresh result.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }
    // ************** Google Callbacks
    @Override
    public void onConnected(Bundle bundle) {
        // When the Plus API returns a current person, that person's id and display name go to
        // socialLogin with method "G".
        mSignInClicked = false;
        Log.e(TAG, "User is connected!");
        // Get user's information
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            socialLogin("G", currentPerson.getId(), currentPerson.getDisplayName());
        }
    }
    /**
     * Reads the display name, account name and id and logs them. Any exception, including a null
     * account name passed to Log, is caught and printed.
     */
    private void getProfileInformation() {
        try {
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                String usr_id = currentPerson.getId();
                Log.e(TAG, usr_id);
                Log.e(TAG, personName);
                Log.e(TAG, email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only "FB", "TW" and "G" add a social id key (usr_facebook_id, usr_twitter_id,
     * usr_google_id). Any other method sends names, device and OS alone. The same map is reused
     * for the registration request.
     */
    private void socialLogin(String _method, String _usr_social_id, String _usr_nombres){
        enable(false);
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("metodo", _method);
        mParams.put("usr_nombres", _usr_nombres);
        mParams.put("usr_dispositivo", android.os.Build.MODEL);
        mParams.put("usr_so", "Android " + android.os.Build.VERSION.RELEASE);
        if (_method.equals("FB")) mParams.put("usr_facebook_id", _usr_social_id);
        if (_method.equals("TW")) mParams.put("usr_twitter_id", _usr_social_id);
        if (_method.equals("G")) mParams.put("usr_google_id", _usr_social_id);

        lt.setText("Procesando...");
        lt.show();
            aq.ajax("https://api.example/admUsuario/jsonEstaRegistrado", mParams, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Here lt.success() and enable(true) run before the user data is stored, unlike
                // the email flows, which report after storing.
                if (status.getCode() == 200) {
                    lt.success();
                    enable(true);
                    try {
                        new AdmUsuario(json.getJSONObject("data")).SetPreferences();
                        startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                        finish();
                        Log.e(TAG, "registrado");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // with no answer at all (no network) there is no body: "null" ends in the catch
                        JSONObject jobj = new JSONObject(String.valueOf(status.getError()));
                        // An unknown social user is registered with the same mParams sent to the
                        // lookup, so the name and social id carry over unchanged.
                        if (jobj.getString("mensaje").equals("El usuario no existe")) {
                            aq.ajax("https://api.example/admUsuario/jsonRegistrar", mParams, JSONObject.class, new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject json, AjaxStatus status) {
                                    if (status.getCode() == 200) {
                                        try {
                                            new AdmUsuario(json.getJSONObject("data")).SetPreferences();
                                            startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                                            finish();
                                            Log.e(TAG, "registrado");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        lt.success();
                                    } else {
                                        lt.error();
                                        // The error is passed through String.valueOf, so a missing
                                        // body logs "null" instead of reaching Log as null.
                                        Log.e(TAG, String.valueOf(status.getError()));
                                    }
                                    enable(true);
                                }
                            });
                        } else {
                            lt.error();
                            enable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lt.error();
                        enable(true);
                    }
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is restarted at once with no delay.
        mGoogleApiClient.connect();
    }
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures without a resolution show the Play services error dialog for that code, using
        // request code 0, and stop here.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }
        // A failure that arrives while a resolution is running is not stored, so mConnectionResult
        // keeps the result being resolved.
        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;
            if (mSignInClicked) {
            }
        }
    }
}
