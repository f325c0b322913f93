/*
 * Runs the app's main screen: a right-side drawer whose rows swap fragments into one content
 * frame, a web view showing home HTML that is cached in preferences or fetched from the server,
 * and the attendance punch flow. A punch starts from a row click and passes GPS and permission
 * checks and a confirm dialog. refreshLocation then registers localBroadcastReceiver and asks for
 * a fresh fix, and the receiver passes the coordinates to add_in_out_details. That method posts
 * them and, on success, flips isAttend, saves today's date and restarts the activity. The isAttend
 * and attend_date preference values choose the punch label, and login state, user name and user
 * type choose which rows are shown. A bound MyLocationService and the setLocations callback upload
 * stored route points tagged with dailyTranId.
 */
package com.welrolia.making.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.database.location.LocationRepository;
import com.welrolia.database.location.MyLocation;
import com.welrolia.location.MyLocationService;
import com.welrolia.location.UpdateBackgroundLocation;
import com.welrolia.location.UpdateGPSStatus;
import com.welrolia.making.fragment.FragmentAboutUS;
import com.welrolia.making.fragment.FragmentCategoryProduct;
import com.welrolia.making.fragment.FragmentContactUs;
import com.welrolia.making.fragment.FragmentEditFarmer;
import com.welrolia.making.fragment.FragmentEnquiry;
import com.welrolia.making.fragment.FragmentExpenseMaster;
import com.welrolia.making.fragment.FragmentGallery;
import com.welrolia.making.fragment.FragmentLocationRoutes;
import com.welrolia.making.fragment.FragmentLogin;
import com.welrolia.making.fragment.FragmentNotifications;
import com.welrolia.making.fragment.FragmentOrderHistoryOrderList;
import com.welrolia.making.fragment.FragmentOutletDetails;
import com.welrolia.making.fragment.FragmentPinLocation;
import com.welrolia.making.fragment.FragmentPlaceOrderDealerDetails;
import com.welrolia.making.fragment.FragmentSchemes;
import com.welrolia.making.fragment.FragmentSocialConnect;
import com.welrolia.making.fragment.FragmentTargetAchievement;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.utils.CheckUpdate;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.GPSTracker;
import com.welrolia.utils.GetLocationUsingGoogleApi;
import com.welrolia.utils.GpsEnabledReceiver;
import com.welrolia.utils.MyRetrofit;
import com.welrolia.utils.SharedPreferencesGlobal;
import com.welrolia.utils.UpdateMobileInfo;
import com.welrolia.utils.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements LocationRepository.SetLocations, so setLocations receives lists of MyLocation rows
 * and uploads them. The locationRepository field is then used to delete those rows once the server
 * accepts them.
 */
public class ActHome extends AppCompatActivity implements LocationRepository.SetLocations {

    /**
     * Drawer menu rows. Each one is paired with a divider view below, and onCreate shows or hides
     * each pair together depending on login state, user name and user type.
     */
    TableRow trTargetAchievement, trOrderHistory, trSalesOrder, tr_farmer, tr_dealer_enquiry, tr_login, tr_contactus, tr_home, tr_notifications, tr_expenses_list, tr_expenses_master, tr_other_expenses, tr_in_out, tr_about_us, tr_gallery, trUserGuide, trSchemes, trSocial,trEnquiry,trLocations, tr_products;
    /**
     * Divider views that sit beside the rows above. They are always given the same visibility as
     * their row, so a hidden row leaves no stray separator behind.
     */
    View view_in_out, view_dealer_enquiry, view_home, view_notifications, view_farmer, view_expenses_list, view_expenses_master, view_other_expenses, view_login, view_contactus, view_about_us,viewRout,
            viewSalesOrder, viewTargetAchievement, viewOrderHistory,viewGuide,viewSchemes,viewEnquiry;
    TextView txtPermission, txtNoThanks;
    TextView tv_in_out, tv_login;
    /**
     * Static holder for the full-screen location consent dialog built in
     * showLocationDialogFirstTime. Each call replaces the previous reference, and both of the
     * dialog's buttons dismiss it through this field.
     */
    public static Dialog popup_dialog;
    WebView webViewHome,wvUserGuide;
    ClassConnectionDetector cd;

    /**
     * Created in onCreate. add_in_out_details reads its separate network and GPS coordinates into
     * the punch request, next to the fused coordinates it receives as arguments.
     */
    public static GPSTracker gpsTracker;
    private DrawerLayout drawer;
    /**
     * Request code passed to ActivityCompat.requestPermissions when allowPermissions asks for
     * every missing permission in one batch.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request code handed to openPinLocationFragment, which forwards it to enableGps when it asks
     * the user to turn on GPS before the dealer pin screen opens.
     */
    public static final int REQUEST_ID = 111;

    /**
     * Loaded from preferences in onCreate. attend_date holds the day of the last successful punch
     * in dd-MM-yyyy form and is compared with today's date formatted the same way.
     */
    String user_id, user_name, user_type, attend_date;
    /**
     * isAttend is true while the user is punched in. Row clicks re-read it from preferences, and
     * the request built in add_in_out_details reads it to choose between an in punch and an out
     * punch.
     */
    boolean is_login, isAttend;
    /**
     * Seconds to wait for a fresh fix before the progress dialog gives up, read from preferences
     * with a default of 30. showDialog multiplies it by 1000, so 30 gives a 30000 ms delay.
     */
    int locationTryTimeout;

    /**
     * Static location helper. getLocation replaces it with a new instance whenever it cannot
     * supply a location, so other code should read the field again rather than keep an old
     * reference.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;

    /**
     * Last coordinates taken from the helper by getLocation. They stay at 0 until a fix arrives,
     * and the timeout runnable in showDialog passes them on as its fallback.
     */
    double latitude, longitude;
    /**
     * Set true by refreshLocation and cleared by the first location broadcast that arrives. This
     * way each confirmed punch sends at most one add_in_out_details request.
     */
    boolean callAddInOutFunction = false;
    /**
     * Shared by showDialog and add_in_out_details. Each one replaces the dialog the other may have
     * left, and the receiver and timeout check isShowing before dismissing.
     */
    private ProgressDialog dialog;
    /**
     * pdCanceller schedules progressRunnable. localBroadcastReceiver removes that callback when a
     * real location arrives, so the fallback never runs after a punch has started.
     */
    private Handler pdCanceller;
    Utilities utilities;
    /**
     * dailyTranId stays null until a punch response whose result contains a '-'. setLocations
     * sends whatever value it holds at that moment.
     */
    String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "", dailyTranId;
    float fontSize;
    LinearLayout ll_menu;
    private GpsEnabledReceiver gpsEnabledReceiver;
    private MyLocationService myLocationService;
    /**
     * Guards the unbind in onStop, so unbindService is only called while this activity believes it
     * holds a binding.
     */
    private boolean mBound = false;
    private Runnable progressRunnable;
    private LocationRepository locationRepository;
    /**
     * Records which menu path started the punch: true when it came from the farmer row, false when
     * it came from the in/out row.
     */
    boolean isFarmer;

    /**
     * Binding callbacks for MyLocationService. The cast to LocalBinder works only because the
     * service hands back its local binder within this process. Location updates start as soon as
     * the connection is made.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyLocationService.LocalBinder binder = (MyLocationService.LocalBinder) service;
            myLocationService = binder.getService();

            myLocationService.requestLocationUpdates();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Stops updates on the old service object if one was held, then drops the reference.
            // Any later punch then takes the getBackgroundLocation or stopBackgroundLocation
            // branch instead.
            if (myLocationService != null) {
                myLocationService.removeLocationUpdates();
            }
            myLocationService = null;
            mBound = true;
        }
    };

    TextView tv_logo;

    /**
     * Builds the whole screen in a fixed order. Preferences are read first, the location helpers
     * are created and queried next, then the home HTML is shown or fetched. After that the drawer
     * rows are wired and their visibility is set, first by login state, then by the Dealer user
     * type, which comes last and so overrides it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);

        cd = new ClassConnectionDetector(this);

        // This receiver listens for connectivity changes, location provider changes, the user
        // going to the background, and the screen turning on or off. onDestroy unregisters it, and
        // the two calls must stay paired or the activity leaks the registration.
        gpsEnabledReceiver = new GpsEnabledReceiver();
        IntentFilter gpsIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        gpsIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        gpsIntentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        gpsIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        gpsIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(gpsEnabledReceiver, gpsIntentFilter);

        drawer = findViewById(R.id.drawer_layout);
        webViewHome = findViewById(R.id.webViewHome);

        // Missing keys fall back to empty strings, false, or a 30 second timeout. A user who never
        // logged in therefore has an empty user_type, which the dealer enquiry row checks for.
        SharedPreferences shared = getSharedPreferences("WELROLIA", MODE_PRIVATE);
        user_id = shared.getString("user_id", "");
        user_name = shared.getString("user_name", "");
        is_login = shared.getBoolean("is_login", false);
        user_type = shared.getString("user_type", "");
        isAttend = shared.getBoolean("isAttend", false);
        attend_date = shared.getString("attend_date", "");
        locationTryTimeout = shared.getInt("locationTryTimeout", 30);


        // Both location helpers must exist before getLocation runs, because it reads
        // getLocationUsingGoogleApi and may replace it.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, ActHome.this);
        gpsTracker = new GPSTracker(this);
        utilities = new Utilities(this);
        locationRepository = new LocationRepository(this);
        getLocation();

        ll_menu = findViewById(R.id.ll_menu);
        tv_logo = findViewById(R.id.tv_logo);

        // JavaScript is enabled for the server-supplied home page. MyWebViewClient keeps every
        // link inside the app. The font size comes from a dimension resource and is truncated to
        // an int, so 15.75 becomes 15.
        WebSettings webSettings=webViewHome.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webViewHome.setWebViewClient(new MyWebViewClient());
        fontSize = this.getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int)fontSize);

        // Cached HTML is shown directly; otherwise it is fetched from the server
        String homeHtml = SharedPreferencesGlobal.getInstance(getApplicationContext()).getHomeData();
        if (homeHtml != null && !homeHtml.isEmpty()) {
            // The HTML bytes are Base64-encoded so that loadData with the "base64" encoding
            // renders characters such as '#' and '%' literally instead of treating them as URL
            // syntax.
            String encodedHtml = Base64.encodeToString(homeHtml.getBytes(), Base64.NO_PADDING);

            if (encodedHtml != null && !encodedHtml.isEmpty()) {
                webViewHome.loadData(encodedHtml, "text/html", "base64");
            } else {
                if(cd.isConnectingToInternet()){
                    getOrganizationDetails();
                }
            }
        } else {
            // With no cached page, the fetch is tried without a connectivity check. A failure only
            // logs through the Volley error listener and leaves the web view blank.
            getOrganizationDetails();
        }

        ll_menu.setVisibility(View.VISIBLE);
        // The menu button toggles the drawer on the right-hand side: it closes the drawer when
        // open and opens it otherwise.
        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }

            }
        });

        // Stores the app bar in a static field of ClassGlobal so that replaceFragment and the row
        // handlers can make it visible again. setElevation exists only from API 21, hence the
        // version check.
        ClassGlobal.ll_appbar = findViewById(R.id.ll_appbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ClassGlobal.ll_appbar.setElevation(0);
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        TextView tv_navUserName = navigationView.findViewById(R.id.tv_navUserName);
        // The user name is shown only when it has visible characters. A value of "   " trims to
        // length 0, so the label is hidden.
        if (user_name != null && user_name.trim().length() > 0) {
            tv_navUserName.setText(user_name);
        } else {
            tv_navUserName.setVisibility(View.GONE);
        }
        tr_home = navigationView.findViewById(R.id.tr_home);
        tr_farmer = navigationView.findViewById(R.id.tr_farmer);
        tr_dealer_enquiry = navigationView.findViewById(R.id.tr_dealer_enquiry);
        tr_expenses_master = navigationView.findViewById(R.id.tr_expenses_master);
        tr_other_expenses = navigationView.findViewById(R.id.tr_other_expenses);
        tr_login = navigationView.findViewById(R.id.tr_login);
        tr_contactus = navigationView.findViewById(R.id.tr_contactus);
        tr_in_out = navigationView.findViewById(R.id.tr_in_out);
        tr_notifications = navigationView.findViewById(R.id.tr_notifications);
        tr_about_us = navigationView.findViewById(R.id.tr_about_us);
        tr_gallery = navigationView.findViewById(R.id.tr_gallery);
        trSalesOrder = navigationView.findViewById(R.id.trSalesOrder);
        tr_expenses_list = navigationView.findViewById(R.id.tr_expenses_list);
        trTargetAchievement = navigationView.findViewById(R.id.trTargetAchievement);
        trOrderHistory = navigationView.findViewById(R.id.trOrderHistory);
        trUserGuide = navigationView.findViewById(R.id.trUserGuide);
        trSchemes = navigationView.findViewById(R.id.trSchemes);
        trSocial = navigationView.findViewById(R.id.trSocial);
        trEnquiry = navigationView.findViewById(R.id.trEnquiry);
        tr_products = navigationView.findViewById(R.id.tr_products);

        view_home = navigationView.findViewById(R.id.view_home);
        view_dealer_enquiry = navigationView.findViewById(R.id.view_dealer_enquiry);
        view_farmer = navigationView.findViewById(R.id.view_farmer);
        view_expenses_master = navigationView.findViewById(R.id.view_expenses_master);
        view_other_expenses = navigationView.findViewById(R.id.view_other_expenses);
        view_login = navigationView.findViewById(R.id.view_login);
        view_contactus = navigationView.findViewById(R.id.view_contact_us);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        view_notifications = navigationView.findViewById(R.id.view_notification);
        view_about_us = navigationView.findViewById(R.id.view_about_us);
        viewSalesOrder = navigationView.findViewById(R.id.viewSalesOrder);
        view_expenses_list = navigationView.findViewById(R.id.view_expenses_list);
        viewTargetAchievement = navigationView.findViewById(R.id.viewTargetAchievement);
        viewOrderHistory = navigationView.findViewById(R.id.viewOrderHistory);
        viewGuide = navigationView.findViewById(R.id.viewGuide);
        viewSchemes = navigationView.findViewById(R.id.viewSchemes);
        viewEnquiry = navigationView.findViewById(R.id.viewEnquiry);


        tv_login = navigationView.findViewById(R.id.tv_login);
        tv_in_out = navigationView.findViewById(R.id.tv_in_out);
        trLocations = navigationView.findViewById(R.id.trLocations);
        viewRout = navigationView.findViewById(R.id.viewRout);

        // Today's date is formatted like attend_date. An in punch saved on an earlier day then
        // gives a different string, so the user is treated as punched out.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String date = df.format(calendar.getTime());
        // Punched in today, so tracking resumes. On a fresh instance myLocationService is still
        // null, because only onServiceConnected sets it, so getBackgroundLocation binds the
        // service. Any exception from binding is only printed.
        if (isAttend && date.equals(attend_date)) {

            tv_in_out.setText("OUT PUNCH");
            try {
                if (myLocationService != null) {

                    myLocationService.requestLocationUpdates();

                } else {
                    getBackgroundLocation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Not punched in today: the flag is cleared both in memory and in preferences. commit
            // writes synchronously, so the next read of isAttend from preferences already sees
            // false.
            tv_in_out.setText("IN PUNCH");
            isAttend = false;
            SharedPreferences sharedPreferences = getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAttend", false);
            editor.commit();
        }

        // These rows start hidden. The login block below shows the ones the current user may use.
        tr_farmer.setVisibility(View.GONE);
        view_farmer.setVisibility(View.GONE);
        tr_expenses_master.setVisibility(View.GONE);
        view_expenses_master.setVisibility(View.GONE);
        tr_in_out.setVisibility(View.GONE);
        view_in_out.setVisibility(View.GONE);

        tr_other_expenses.setVisibility(View.GONE);
        view_other_expenses.setVisibility(View.GONE);

        viewSalesOrder.setVisibility(View.GONE);
        trSalesOrder.setVisibility(View.GONE);

        // Closes the drawer first so the guide dialog is not drawn over an open menu.
        trUserGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer != null) {
                    drawer.closeDrawer(Gravity.RIGHT);
                }

                showUserGuideDialog();
            }
        });

        // Plain menu rows all go through replaceFragment. It closes the drawer, shows the app bar
        // and leaves only the new fragment on the back stack.
        trSchemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentSchemes();
                replaceFragment(fragment);
            }
        });

        trEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentEnquiry();
                replaceFragment(fragment);
            }
        });

        trSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentSocialConnect();
                replaceFragment(fragment);
            }
        });

        trTargetAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentTargetAchievement();
                replaceFragment(fragment);
            }
        });

        trSalesOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentPlaceOrderDealerDetails();
                replaceFragment(fragment);
            }
        });

        trOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentOrderHistoryOrderList();
                replaceFragment(fragment);
            }
        });

        // Home toggles the drawer and then restarts this activity and finishes the current one.
        // The restart rebuilds everything from preferences and empties the fragment back stack.
        tr_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                ll_menu.setVisibility(View.VISIBLE);
                Intent i = new Intent(ActHome.this, ActHome.class);
                startActivity(i);
                finish();

            }
        });
        tr_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentCategoryProduct();
                replaceFragment(fragment);
            }
        });
        // The app bar and drawer are handled here as well as in replaceFragment, which repeats
        // both steps.
        trLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment = new FragmentLocationRoutes();
                replaceFragment(fragment);
            }
        });



        // Users with an empty user_type go straight to outlet details. Any other user gets the pin
        // location screen with a "Dealer" type argument, through openPinLocationFragment, which
        // first checks that GPS is on and a location permission is held.
        tr_dealer_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);
                Bundle bundle = new Bundle();
                bundle.putString("type", "Dealer");
                Fragment fragment;

                if (user_type.equals("")) {
                    fragment = new FragmentOutletDetails();
                    replaceFragment(fragment);
                } else {
                    fragment = new FragmentPinLocation();
                    fragment.setArguments(bundle);
                    openPinLocationFragment(fragment, REQUEST_ID);
                }

            }
        });


        // isAttend is re-read from preferences because a punch made since onCreate may have
        // changed it on disk.
        tr_farmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shared = getSharedPreferences("WELROLIA", MODE_PRIVATE);
                isAttend = shared.getBoolean("isAttend", false);
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);
                try {
                    final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // When the GPS provider is off, enableGps is tried with request code 999. The
                    // dialog pointing to system location settings appears only if that call
                    // returns false.
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (!getLocationUsingGoogleApi.enableGps(ActHome.this, 999)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        // The block fires only when both fine and coarse location are denied, so
                        // either grant is enough to continue. The Ok button does nothing beyond
                        // closing the dialog.
                        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(ActHome.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        } else {

                            // date is the value computed when onCreate ran. Only a user punched in
                            // on that day reaches the farmer editor directly.
                            if (isAttend && date.equals(attend_date)) {
                                FragmentEditFarmer fragment = new FragmentEditFarmer();
                                replaceFragment(fragment);
                            } else {

                                // Not punched in, so the user is offered an in punch. A confirmed
                                // punch ends in add_in_out_details restarting the activity, so the
                                // farmer editor opens only from a later click on this row.
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {

                                            case DialogInterface.BUTTON_POSITIVE:
                                                isFarmer = true;

                                                refreshLocation();

                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:

                                                break;
                                        }
                                    }
                                };
                                String request = "Currently you don't have done IN Punch, Do it Now?";
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                builder.setMessage(request).setPositiveButton("IN", dialogClickListener)
                                        .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();


                            }

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        tr_expenses_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FragmentExpenseMaster();
                replaceFragment(fragment);
            }
        });

        // When logged in, this row asks for confirmation before logging out. Yes clears every key
        // in the preference file, including login, attendance and the stored last coordinates, and
        // then restarts the activity in the logged-out state. When logged out, the row opens the
        // login fragment instead.
        tr_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (is_login) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {

                                case DialogInterface.BUTTON_POSITIVE:

                                    SharedPreferences sharedPreferences = getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                    editor.clear();
                                    editor.commit();

                                    Intent i = new Intent(ActHome.this, ActHome.class);
                                    startActivity(i);
                                    finish();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    String request = "Are you sure to logout?";
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                    builder.setMessage(request).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();

                } else {
                    Fragment fragment = new FragmentLogin();
                    replaceFragment(fragment);
                }

            }

        });

        tr_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FragmentContactUs();
                replaceFragment(fragment);
            }
        });

        tr_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentAboutUS();
                replaceFragment(fragment);
            }
        });

        tr_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentNotifications();
                replaceFragment(fragment);
            }
        });

        // Same GPS and permission gate as the farmer row. Here a confirmed dialog always starts a
        // punch: an in punch when isAttend is false and an out punch when it is true.
        tr_in_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
                isAttend = sharedPreferences.getBoolean("isAttend", false);
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);
                try {
                    final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (!getLocationUsingGoogleApi.enableGps(ActHome.this, 999)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(ActHome.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        } else {
                            // The wording follows the stored flag. With isAttend true the prompt
                            // reads "Are you sure you want to Out?", and add_in_out_details sends
                            // status 2.
                            String status;
                            if (isAttend) {
                                status = "Out";
                            } else {
                                status = "In";
                            }
                            String request = "Are you sure you want to " + status + "?";

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {

                                        case DialogInterface.BUTTON_POSITIVE:

                                            isFarmer = false;

                                            refreshLocation();

                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:

                                            break;

                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage(request).setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        tr_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentGallery();
                replaceFragment(fragment);
            }
        });


        // Row visibility is decided in three cases. An admin, matched case-insensitively, sees the
        // locations row and not the field-work rows. Any other logged-in user sees the field-work
        // rows. A logged-out user sees mainly the enquiry row.
        if (is_login) {
            tv_login.setText("LOGOUT");
            if (user_name.equalsIgnoreCase("admin")) {
                viewRout.setVisibility(View.VISIBLE);
                trLocations.setVisibility(View.VISIBLE);
                tr_farmer.setVisibility(View.GONE);
                view_farmer.setVisibility(View.GONE);
                tr_expenses_master.setVisibility(View.GONE);
                view_expenses_master.setVisibility(View.GONE);
                tr_in_out.setVisibility(View.GONE);
                view_in_out.setVisibility(View.GONE);
                tr_dealer_enquiry.setVisibility(View.GONE);
                view_dealer_enquiry.setVisibility(View.GONE);
                viewSalesOrder.setVisibility(View.GONE);
                trSalesOrder.setVisibility(View.GONE);
                tr_expenses_list.setVisibility(View.GONE);
                view_expenses_list.setVisibility(View.GONE);
                viewTargetAchievement.setVisibility(View.GONE);
                trTargetAchievement.setVisibility(View.GONE);
                viewOrderHistory.setVisibility(View.GONE);
                trOrderHistory.setVisibility(View.GONE);
                trUserGuide.setVisibility(View.GONE);
                viewGuide.setVisibility(View.GONE);
                viewEnquiry.setVisibility(View.GONE);
                trEnquiry.setVisibility(View.GONE);

                allowPermissions();
            } else {
                // The guide is shown once, because showUserGuideDialogFirstTime sets the shown
                // flag. Permissions are requested only after the location prompt has been
                // accepted. On the first run the prompt only records the answer, and
                // allowPermissions runs on a later onCreate.
                boolean isShown = SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserguidelinedataShown();
                if(!isShown) {
                    showUserGuideDialogFirstTime();

                }
                boolean isGranted = SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserglocationPermission();
                if(!isGranted) {
                    showLocationDialogFirstTime();

                } else {
                    allowPermissions();

                }
                tr_farmer.setVisibility(View.VISIBLE);
                view_farmer.setVisibility(View.VISIBLE);
                tr_expenses_master.setVisibility(View.VISIBLE);
                view_expenses_master.setVisibility(View.VISIBLE);
                tr_in_out.setVisibility(View.VISIBLE);
                view_in_out.setVisibility(View.VISIBLE);
                tr_dealer_enquiry.setVisibility(View.VISIBLE);
                view_dealer_enquiry.setVisibility(View.VISIBLE);
                viewSalesOrder.setVisibility(View.VISIBLE);
                trSalesOrder.setVisibility(View.VISIBLE);
                // The expense list row is hidden for every user type in this method.
                tr_expenses_list.setVisibility(View.GONE);
                view_expenses_list.setVisibility(View.GONE);
                viewTargetAchievement.setVisibility(View.VISIBLE);
                trTargetAchievement.setVisibility(View.VISIBLE);
                viewOrderHistory.setVisibility(View.VISIBLE);
                trOrderHistory.setVisibility(View.VISIBLE);
                trUserGuide.setVisibility(View.VISIBLE);
                viewGuide.setVisibility(View.VISIBLE);
                viewEnquiry.setVisibility(View.VISIBLE);
                trEnquiry.setVisibility(View.VISIBLE);

                viewRout.setVisibility(View.GONE);
                trLocations.setVisibility(View.GONE);

            }

        } else {
            // A logged-out user also loses the schemes row, which the logged-in branches never
            // hide.
            tv_login.setText("LOGIN");

            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);
            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);
            tr_in_out.setVisibility(View.GONE);
            trSchemes.setVisibility(View.GONE);
            viewSchemes.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);

            viewSalesOrder.setVisibility(View.GONE);
            trSalesOrder.setVisibility(View.GONE);
            tr_expenses_list.setVisibility(View.GONE);
            view_expenses_list.setVisibility(View.GONE);
            viewTargetAchievement.setVisibility(View.GONE);
            trTargetAchievement.setVisibility(View.GONE);
            viewOrderHistory.setVisibility(View.GONE);
            trOrderHistory.setVisibility(View.GONE);
            trUserGuide.setVisibility(View.GONE);
            viewGuide.setVisibility(View.GONE);
            viewEnquiry.setVisibility(View.VISIBLE);
            trEnquiry.setVisibility(View.VISIBLE);

            viewRout.setVisibility(View.GONE);
            trLocations.setVisibility(View.GONE);

        }

        // Runs after the login block, so a Dealer loses the field rows whichever branch ran above.
        // It may call allowPermissions a second time; that call only requests permissions that are
        // still missing.
        if (user_type.equals("Dealer")){

            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);
            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);

            tr_expenses_list.setVisibility(View.GONE);
            view_expenses_list.setVisibility(View.GONE);
            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);
            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
            viewTargetAchievement.setVisibility(View.GONE);
            trTargetAchievement.setVisibility(View.GONE);

            viewEnquiry.setVisibility(View.VISIBLE);
            trEnquiry.setVisibility(View.VISIBLE);
            viewRout.setVisibility(View.GONE);
            trLocations.setVisibility(View.GONE);

            allowPermissions();
        }

        // An extra named fileName, when present and non-empty, opens that PDF right after the
        // screen is built.
        if (getIntent().getExtras() != null) {
            String pdfName = getIntent().getExtras().getString("fileName", null);
            if (pdfName != null && !pdfName.isEmpty()) {
                openPDF(ActHome.this, pdfName);
            }
        }

    }

    /**
     * Full-screen consent prompt. Both buttons only store the answer and close the dialog; neither
     * one requests a permission itself. Touches outside the dialog do not close it.
     */
    private void showLocationDialogFirstTime() {

        popup_dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_location_page);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtPermission = popup_dialog.findViewById(R.id.txtPermission);
        txtNoThanks = popup_dialog.findViewById(R.id.txtNoThanks);

        txtPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(true);
                popup_dialog.dismiss();
            }
        });


        txtNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(false);
                popup_dialog.dismiss();
            }
        });

        popup_dialog.show();

    }

    /**
     * Assigns wvUserGuide so a getOrganizationDetails response can fill the open dialog later. The
     * shown flag is saved before the dialog appears, so the guide shows automatically only once
     * even if the activity is destroyed while it is open.
     */
    private void showUserGuideDialogFirstTime() {
        View userGuideView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = userGuideView.findViewById(R.id.wvUserGuide);
        ImageView ivClose = userGuideView.findViewById(R.id.ivClose);
        WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wvUserGuide.setWebChromeClient(new WebChromeClient());

        fontSize = this.getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        String userGuideHtml = SharedPreferencesGlobal.getInstance(this).getUserGuidelineData();
        if (userGuideHtml != null && !userGuideHtml.isEmpty()) {
            String encodedHtml = Base64.encodeToString(userGuideHtml.getBytes(), Base64.NO_PADDING);
            if (encodedHtml != null && !encodedHtml.isEmpty()) {
                wvUserGuide.loadData(encodedHtml, "text/html", "base64");
            } else {
                if(cd.isConnectingToInternet()){
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(userGuideView);
        alertDialog.setCancelable(false);
        AlertDialog alert = alertDialog.create();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserguidelinedataShown(true);
        alert.show();
    }

    /**
     * Same dialog as the first-time version, opened from the menu. It does not touch the shown
     * flag.
     */
    private void showUserGuideDialog() {
        View userGuideView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = userGuideView.findViewById(R.id.wvUserGuide);
        ImageView ivClose = userGuideView.findViewById(R.id.ivClose);
        WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wvUserGuide.setWebChromeClient(new WebChromeClient());

        fontSize = this.getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        String userGuideHtml = SharedPreferencesGlobal.getInstance(this).getUserGuidelineData();
        if (userGuideHtml != null && !userGuideHtml.isEmpty()) {
            String encodedHtml = Base64.encodeToString(userGuideHtml.getBytes(), Base64.NO_PADDING);
            if (encodedHtml != null && !encodedHtml.isEmpty()) {
                wvUserGuide.loadData(encodedHtml, "text/html", "base64");
            } else {
                if(cd.isConnectingToInternet()){
                    getOrganizationDetails();
                }

            }
        } else {
            getOrganizationDetails();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(userGuideView);
        alertDialog.setCancelable(false);
        AlertDialog alert = alertDialog.create();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * The local receiver goes through the wrapper because it is registered only once a punch
     * starts, and unregistering a receiver that is not registered throws. gpsEnabledReceiver is
     * always registered in onCreate, so it is released directly.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        unregisterReceiver(gpsEnabledReceiver);
    }

    /**
     * Swallows the exception thrown when localBroadcastReceiver is not currently registered, so
     * both the response handlers and onDestroy can call this safely.
     */
    public void unregisterReceiver() {
        try {
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the given fragment only when GPS is on and a location permission is held. Otherwise it
     * asks to enable GPS with the supplied request code, or explains that permission is missing.
     */
    public void openPinLocationFragment(Fragment fragment, int id) {
        try {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                if (!getLocationUsingGoogleApi.enableGps(ActHome.this, id)) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    new AlertDialog.Builder(ActHome.this)
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {

                    // popBackStack is queued before the commit, so it runs first and the back
                    // stack ends up holding just this one entry.
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks six runtime permissions and requests all the missing ones in one dialog. When every
     * one is granted, no request is made.
     */
    private void allowPermissions() {
        int callPhonePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int storageReadPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int storageWritePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationCoarsePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int phonePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int backgroundLocationPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storageReadPermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (storageWritePermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callPhonePermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (locationPermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationCoarsePermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (phonePermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

        if (backgroundLocationPermissionResult != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
    }
    /**
     * Runs after onCreate has finished. The user id and type are read again from preferences
     * before they are handed to UpdateMobileInfo.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new CheckUpdate(this, this);
        SharedPreferences shared = getSharedPreferences("WELROLIA", MODE_PRIVATE);
        user_id = shared.getString("user_id", "");
        user_type = shared.getString("user_type", "");
        new UpdateMobileInfo(this, user_id, user_type);
    }
    /**
     * Copies coordinates from the helper when it can supply a location. Otherwise it replaces the
     * helper with a new instance, which may get a fix later. The second check runs when either
     * coordinate is exactly 0; for example, latitude 12.9 with longitude 0 tries again. With no
     * fix, both calls create new helpers and the fields stay at 0.
     */
    public void getLocation() {
        if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {

            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, ActHome.this);
        }
        if (latitude == 0 || longitude == 0) {
            if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {

                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, ActHome.this);
            }
        }
    }

    /**
     * URLs containing "read_more" open the about-us fragment. Every other URL loads in the same
     * view. Returning true in both cases means the page never hands a link to an outside browser.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("read_more")) {

                Fragment fragment = new FragmentAboutUS();
                replaceFragment(fragment);

                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the drawer, then either asks to exit when no fragment is stacked or pops one entry.
     * Since replaceFragment leaves at most one entry, a single back press returns to the home
     * page.
     */
    public void onBack() {

        // This local lookup shadows the drawer field but refers to the same layout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {

                        case DialogInterface.BUTTON_POSITIVE:
                            finish();

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            String request = "Are you sure to exit?";
            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
            builder.setMessage(request).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();

        } else {

            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Sends one punch to the server with the given coordinates, showing a non-cancelable progress
     * dialog until the response or error arrives. On success it clears the local database,
     * switches tracking, stores the new attendance state and restarts the activity. On failure it
     * only shows a toast.
     */
    private void add_in_out_details(double latitude, double longitude) {
        dialog = new ProgressDialog(ActHome.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_in_out_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The receiver is released here on both success and error, so later location
                // broadcasts cannot trigger another punch.
                dialog.dismiss();

                unregisterReceiver();
                try {

                    // A missing status, message or result key throws JSONException. It is caught
                    // at the end with no toast, and the dialog has already been dismissed.
                    JSONObject jsonObj = new JSONObject(response);

                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");
                    // The result carries the daily transaction id after a '-', as "success-<id>"
                    String[] split = jsonObj.getString("result").split("-");
                    if (split.length > 1) {
                        // When result has no '-', dailyTranId keeps whatever value it already had.
                        // setLocations later sends it with the uploaded route points.
                        dailyTranId = split[1];

                    }

                    // matches() tests the whole string, so success needs status to be exactly
                    // "true".
                    if (status.matches("true")) {
                        // Runs only on success, so local data stays in place when the server
                        // rejects a punch.
                        utilities.truncateDatabase();

                        String punchMessage;

                        // A message of "1" is shown as a successful in punch; any other value is
                        // shown as an out punch.
                        if (message.equals("1")) {
                            punchMessage = "You are punched in successfully...!";

                            if (myLocationService != null) {
                                myLocationService.removeLocationUpdates();
                            } else {
                                getBackgroundLocation();
                            }

                            UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this,dailyTranId);
                            UpdateGPSStatus.updateGpsStatus(ActHome.this);
                        } else {
                            punchMessage = "You are punched out successfully...!";

                            if (myLocationService != null) {
                                myLocationService.removeLocationUpdates();
                            } else {
                                stopBackgroundLocation();
                            }

                            UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this,dailyTranId);
                            UpdateGPSStatus.updateGpsStatus(ActHome.this);
                        }

                        Toast.makeText(ActHome.this, punchMessage, Toast.LENGTH_SHORT).show();

                        // Toggles the stored flag: false becomes true after an in punch, and true
                        // becomes false after an out punch. The point just sent is saved as the
                        // last location, to be used for the next punch's distance. The restart
                        // then rebuilds the label and rows from these values.
                        try {
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                            String date = df.format(calendar.getTime());

                            SharedPreferences sharedPreferences = getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("isAttend", !isAttend);
                            editor.putString("attend_date", date);
                            editor.putFloat("lastLatitude", (float) latitude);
                            editor.putFloat("lastLongitude", (float) longitude);
                            editor.commit();

                            Intent i = new Intent(ActHome.this, ActHome.class);
                            ActHome.this.startActivity(i);
                            ActHome.this.finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Any status other than exactly "true" shows the generic error toast and
                        // leaves the attendance state unchanged.
                        Toast.makeText(ActHome.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                unregisterReceiver();
                Toast.makeText(ActHome.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it builds the request body, so fields such as isAttend,
            // user_id and gpsTracker are read at that moment, not when add_in_out_details is
            // called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String in_out_status;
                // in_out_status is "1" for an in punch, sent while not yet punched in, and "2" for
                // an out punch.
                if (isAttend) {
                    in_out_status = "2";
                } else {
                    in_out_status = "1";
                }

                // Straight-line distance in metres from the last saved punch point to this one. It
                // is computed only when a non-zero last latitude was stored, so the first punch,
                // or one made after logout clears preferences, sends 0. Two points 0.001 degrees
                // of latitude apart give about 111 metres.
                Location lastLocation = new Location("");
                Location newLocation = new Location("");
                newLocation.setLatitude(latitude);
                newLocation.setLongitude(longitude);

                float lastLatitude, lastLongitude;

                SharedPreferences sharedPreferences = getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
                lastLatitude = sharedPreferences.getFloat("lastLatitude",0f);
                lastLongitude = sharedPreferences.getFloat("lastLongitude",0f);

                lastLocation.setLatitude(lastLatitude);
                lastLocation.setLongitude(lastLongitude);

                double distanceFromAndroid = 0;

                if (lastLocation.getLatitude()!=0)
                    distanceFromAndroid = lastLocation.distanceTo(newLocation);
                // The stored route history and a reverse-geocoded address for the new point are
                // sent along with the coordinates.
                String locationHistoryString = utilities.getLocationRouteHistory();

                String gpsAddress = ClassGlobal.getGeoAddress(ActHome.this,latitude,longitude);

                params.put("user_id", user_id);
                params.put("in_out_status", in_out_status);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("networkLatitude", String.valueOf(gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid", String.valueOf(distanceFromAndroid));
                params.put("locationHistoryString", locationHistoryString);
                params.put("geoAddress", gpsAddress);

                return params;
            }
        };

        // Allows 60 seconds per attempt, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new queue is created per call, stopped once its request has finished; the request
        // keeps running after this method returns.
        RequestQueue requestQueue = Volley.newRequestQueue(ActHome.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Releases the service binding when an out punch succeeds and no service reference is held.
     */
    private void stopBackgroundLocation() {
        unbindService(mServiceConnection);
    }

    /**
     * Unbinds before stopping only if a binding is recorded, then clears the flag so a second
     * onStop does not unbind again.
     */
    @Override
    protected void onStop() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    /**
     * Binds MyLocationService when both fine and coarse location are granted. It also binds when
     * background location is granted on API 29 or lower. BIND_AUTO_CREATE starts the service if
     * needed, and onServiceConnected then requests updates.
     */
    private void getBackgroundLocation() {
        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent location = new Intent(this, MyLocationService.class);
            bindService(location, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Intent location = new Intent(this, MyLocationService.class);
            bindService(location, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Turns the rows into a JSON array with Gson and posts it with the user id and the current
     * dailyTranId. The same list object is later passed to locationRepository.remove, so exactly
     * the rows that were sent get deleted.
     */
    @Override
    public void setLocations(List<MyLocation> locations) {

        Gson gson = new Gson();
        JsonArray jsonArray = gson.toJsonTree(locations, new TypeToken<List<MyLocation>>() {
        }.getType()).getAsJsonArray();
        String strAllLocations = jsonArray.toString();
        // Logs the full payload under the AllLocations tag on every upload.
        Log.d("AllLocations", strAllLocations);

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", user_id);
            map.put("strAllLocations", strAllLocations);
            map.put("dailyTranId", dailyTranId);

            // enqueue runs the call off the main thread, and Retrofit on Android delivers the
            // callback back on the main thread.
            MyRetrofit.getRetrofitAPI().addLocation(map).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                    try {
                        if (response.body() != null) {
                            if (response.code() == 200) {
                                // The rows sent are removed only after an HTTP 200 with a true
                                // status. On any other outcome they stay stored for the next
                                // upload, as do rows stored while the request was in flight.
                                if (response.body().getStatus()) {
                                    locationRepository.remove(locations);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // On network failure nothing is removed, so the rows are sent again on the next
                // upload.
                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {

                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Shows a progress dialog that waits for a fresh fix and schedules a timeout after
     * locationTryTimeout seconds. The timeout acts only if the dialog is still showing.
     */
    private void showDialog() {

        ActHome mContext = ActHome.this;

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // If no location arrives in time, fall back to the last known location
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // When the timeout fires first, the fallback dismisses the dialog, takes the
                    // helper's current location through getLocation, and passes those coordinates,
                    // 0 if there is no fix, to utilities.broadcastLocation.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        // The delay is in milliseconds, so the default of 30 seconds is scheduled as 30000.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Registers the receiver before asking for updates so that no broadcast can be missed. It
     * resets the helper's static counters so the new request starts counting from 0. The flag is
     * set last, which is still in time because broadcasts reach this receiver on the main thread
     * only after this method returns.
     */
    private void refreshLocation() {
        try {
            IntentFilter intentFilter = new IntentFilter(Utilities.ACTION_LOCATION_CHANGED);
            registerReceiver(localBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        getLocationUsingGoogleApi.mRequestLocationUpdates();

        callAddInOutFunction = true;

    }

    // Receives the location requested by refreshLocation() and sends the punch
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A real location arrived, so the pending timeout fallback is cancelled.
                if (progressRunnable != null && pdCanceller != null)
                    pdCanceller.removeCallbacks(progressRunnable);

                // Only the first broadcast after refreshLocation sends a punch. Later ones find
                // the flag already false and do nothing. Missing extras default to 0.
                if (callAddInOutFunction) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);

                    add_in_out_details(latitude, longitude);
                    callAddInOutFunction = false;
                } else {
                    callAddInOutFunction = false;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens a PDF from the app's folder on external storage through a chooser, then asks the media
     * scanner to index it. The FileProvider authority is the package name followed by ".provider",
     * and the read grant flag lets the chosen viewer open the content URI.
     */
    public void openPDF(Context context, String fileName) {

        try {

            File myFile = new File(Environment.getExternalStorageDirectory() + "/" + ClassGlobal.DIRECTORY_NAME + "/" + fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile throws when the path is outside the provider's configured paths. The
            // outer catch then stops the whole method, including the scan.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+ ".provider", myFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
            Intent intent2 = Intent.createChooser(intent, "Open File");
            try {
                // The chooser launch has its own catch, so having no PDF viewer shows a toast but
                // still lets the media scan below run.
                context.startActivity(intent2);
            } catch (Exception e) {
                Toast.makeText(context, "No Application Found For Open PDF.!", Toast.LENGTH_LONG).show();
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent1.setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + ClassGlobal.DIRECTORY_NAME + "/" + fileName)));
                    context.sendBroadcast(intent1);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + ClassGlobal.DIRECTORY_NAME + "/")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty form to the server to get the organisation's details. The home, contact,
     * about and guide HTML go into SharedPreferencesGlobal, and the name, address, email, contact
     * and coordinates go into the preference file. Both web views are then refreshed from the
     * saved copies.
     */
    private void getOrganizationDetails() {

        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getOrganizationDetails", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject jsonObj = new JSONObject(response);
                        // get throws JSONException for any missing key. Because every get comes
                        // before the first save, one missing field means nothing is stored.
                        String organizationName = jsonObj.get("organizationName").toString();
                        String organizationAddress = jsonObj.get("organizationAddress").toString();
                        String organizationEmail = jsonObj.get("organizationEmail").toString();
                        String organizationContact = jsonObj.get("organizationContact").toString();
                        String organizationLat = jsonObj.get("organizationLat").toString();
                        String organizationLang = jsonObj.get("organizationLang").toString();
                        String organizationHome = jsonObj.get("organizationHome").toString();
                        String organizationContactUs = jsonObj.get("organizationContactUs").toString();
                        String organizationAboutUs = jsonObj.get("organizationAboutUs").toString();
                        String organizationUserGuide = jsonObj.get("organizationUserGuideLine").toString();

                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(organizationAboutUs);

                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(organizationContactUs);

                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(organizationHome);

                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveUserGuideLine(organizationUserGuide);

                        SharedPreferences sharedPreferences = getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("organizationName", organizationName);
                        editor.putString("organizationAddress", organizationAddress);
                        editor.putString("organizationEmail", organizationEmail);
                        editor.putString("organizationContact", organizationContact);
                        editor.putString("organizationLat", organizationLat);
                        editor.putString("organizationLang", organizationLang);
                        editor.commit();

                        // Reloads the home page from the copy just saved, not from the response
                        // object. An empty page is left unshown: fetching again would only get
                        // the same answer.
                        String homeHtml = SharedPreferencesGlobal.getInstance(getApplicationContext()).getHomeData();
                        if (homeHtml != null && !homeHtml.isEmpty()) {
                            String encodedHtml = Base64.encodeToString(homeHtml.getBytes(), Base64.NO_PADDING);
                            if (encodedHtml != null && !encodedHtml.isEmpty()) {
                                webViewHome.loadData(encodedHtml, "text/html", "base64");
                            } else {
                                if(cd.isConnectingToInternet()){
                                    getOrganizationDetails();
                                }
                            }
                        }

                        // Refreshes the guide view created by the last guide dialog, so a guide
                        // that is already open shows the fetched text.
                        String userGuideHtml = SharedPreferencesGlobal.getInstance(ActHome.this).getUserGuidelineData();
                        if (userGuideHtml != null && !userGuideHtml.isEmpty()) {
                            String encodedHtml = Base64.encodeToString(userGuideHtml.getBytes(), Base64.NO_PADDING);
                            if (encodedHtml != null && !encodedHtml.isEmpty()) {
                                wvUserGuide.loadData(encodedHtml, "text/html", "base64");
                            } else {
                                if(cd.isConnectingToInternet()){
                                    getOrganizationDetails();
                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // As in add_in_out_details, each call gets its own queue, which stops after its single
            // request finishes.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(postRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Closes the drawer, shows the app bar, clears the back stack and puts the fragment in the
     * content frame as the only back stack entry. One back press therefore returns to the home
     * page.
     */
    private void replaceFragment(Fragment fragment) {
        if(drawer!=null) {
            drawer.closeDrawer(Gravity.RIGHT);
        }
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        FragmentManager manager = getSupportFragmentManager();
        // The pop is queued before the transaction commits, so older entries are removed first and
        // never pile up beneath the new fragment.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);

        ft.commit();
    }
}
