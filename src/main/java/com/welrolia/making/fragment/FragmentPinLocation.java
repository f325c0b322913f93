/*
 * Lists dealer outlets near the device, loaded from the server in pages of 25 with the current
 * coordinates and an optional search, and offers adding, editing and remarks on outlets plus the
 * day's IN or OUT punch. getLocation copies a fix from helpers held in static fields of ActHome
 * into latitude and longitude, where 0 means no fix. get_outlet_details fills outletList, the same
 * list the adapter wraps, while startLimit and searchText hold the page offset and its search. A
 * punch runs refreshLocation, the broadcast receiver and add_in_out_details in turn, linked by
 * callAddInOutFunction, and success flips and saves isAttend.
 */
package com.welrolia.making.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.location.UpdateBackgroundLocation;
import com.welrolia.making.activity.ActHome;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.OutletDetails;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.GPSTracker;
import com.welrolia.utils.GetLocationUsingGoogleApi;
import com.welrolia.utils.MyAutoCompleteTextView;
import com.welrolia.utils.MyRetrofit;
import com.welrolia.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class FragmentPinLocation extends Fragment {

    View myview;
    ClassConnectionDetector cd;
    SharedPreferences prefs;
    /**
     * user_id comes from the WELROLIA preferences with an empty default and is sent with every
     * list and punch request; dailyTranId is set only from a punch response and is passed on to
     * UpdateBackgroundLocation.
     */
    String user_id, user_name, dailyTranId;
    /**
     * isAttend starts from the saved "isAttend" preference and is true once an IN punch is
     * recorded; it decides whether add, edit and remark open their screens or ask for an IN punch
     * first, and which punch direction is posted.
     */
    boolean is_login, isAttend;
    /**
     * Request code handed to the location helper's enableGps when the add button finds GPS off.
     */
    public static final int REQUEST_ID = 222;
    ImageView imgRefresh;
    /**
     * The one list the adapter shows; it is only assigned in init and is otherwise cleared and
     * appended to in place, so notifyDataSetChanged on the adapter is enough to show changes.
     */
    private List<OutletDetails> outletList;
    RecyclerView rv_pin_location;
    TextView tv_pin_location, tvHeaderText;
    MyAutoCompleteTextView atv_dealer_name;
    /**
     * Last position copied by getLocation. When no fix is found the old values stay, which is why
     * the refresh button zeros them before asking again.
     */
    double latitude,longitude;
    /**
     * Seconds that showDialog waits for a location broadcast before falling back; read from
     * preferences with 30 as the default, so 30 becomes a 30000 ms delay.
     */
    int locationTryTimeout;
    /**
     * Shared by the list, punch and location-wait progress dialogs; each new dialog replaces the
     * reference, so a later dismiss acts only on the most recent one.
     */
    ProgressDialog dialog;
    FrameLayout xml_pin_location;
    LinearLayout ll_logo,ll_menu, ll_back;
    /**
     * callAddInOutFunction is set just before refreshLocation by each IN prompt and read once by
     * localBroadcastReceiver, which posts the punch only while it is true and then clears it.
     */
    boolean callAddInOutFunction = false, goForOutPin = false;
    Utilities utilities;

    //pagination variables
    private long startLimit = 0;
    // The search text that the shown list was loaded with; later pages ask with the same one.
    private String searchText = "";
    RecyclerView.LayoutManager mLayoutManager;
    private Outlet_Details_Adapter mAdapter;
    /**
     * The timeout that showDialog posts; the receiver removes it when a location arrives first.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new ClassConnectionDetector(getActivity());
        prefs = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login",false);
        isAttend = prefs.getBoolean("isAttend",false);
        locationTryTimeout = prefs.getInt("locationTryTimeout",30);

        // getLocation runs before init so the shared GPSTracker and location helper exist before
        // any tap reaches refreshLocation or add_in_out_details, which use them without creating
        // them.
        getLocation();
        init();
        return myview;
    }

    private void init() {
        tvHeaderText = myview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dealer List");
        // ll_appbar is a static view on ClassGlobal; this screen makes it, the logo and the menu
        // button visible.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        imgRefresh = myview.findViewById(R.id.imgRefresh);
        outletList = new ArrayList<>();
        rv_pin_location = myview.findViewById(R.id.rv_pin_location);
        xml_pin_location = myview.findViewById(R.id.xml_pin_location);
        atv_dealer_name = myview.findViewById(R.id.atv_dealer_name);
        utilities = new Utilities(getActivity());

        // use a linear layout manager
        rv_pin_location.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_pin_location.setLayoutManager(mLayoutManager);
        rv_pin_location.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds outletList itself, not a copy, so later changes to outletList show
        // after a notify.
        mAdapter = new Outlet_Details_Adapter(outletList);
        rv_pin_location.setAdapter(mAdapter);

        //Search Text Changed Listener
        atv_dealer_name.addTextChangedListener(new TextWatcher() {
            // Each keystroke restarts a 50 ms wait, so the search runs only once typing pauses for
            // 50 ms.
            private final long DELAY = 50L;
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    final String strSearchText = atv_dealer_name.getText().toString().trim();
                    // user is typing: reset already started timer
                    timer.cancel();

                    // A cancelled Timer cannot schedule tasks again, so a new one is made for
                    // every change.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // TimerTask.run executes on the Timer's background thread, while
                                // the list and adapter must be changed on the UI thread. If the
                                // fragment is detached, getActivity returns null and the exception
                                // is caught and printed below.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Searches need more than 2 characters and an already
                                        // loaded list, or a list of search results, which may
                                        // be empty. Shorter text shows the full list again:
                                        // loaded anew when search results are shown, else the
                                        // same outletList is wrapped again.
                                        if (strSearchText.length() > 2 && (outletList.size() != 0 || !searchText.isEmpty())) {
                                            //reset the start limit
                                            startLimit = 0;
                                            // Search text goes to the server lowercased; for
                                            // example "Blue Store" is trimmed when read and sent
                                            // as "blue store", and the load restarts at offset 0.
                                            get_outlet_details(strSearchText.trim().toLowerCase());
                                        } else if (!searchText.isEmpty()) {
                                            startLimit = 0;
                                            // Clearing a search reloads page 0 unfiltered, which
                                            // also resets searchText to empty once a location is
                                            // available.
                                            get_outlet_details("");
                                        } else {
                                            startLimit = 0;
                                            //show the full list again
                                            mAdapter = new Outlet_Details_Adapter(outletList);
                                            rv_pin_location.setAdapter(mAdapter);
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },  DELAY);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // load the next page when the end of the list is reached
        rv_pin_location.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isDragging = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = ((LinearLayoutManager) rv_pin_location.getLayoutManager()).findFirstVisibleItemPosition();
                // Loads the next page when the last row is on screen, the first visible position
                // is valid (it is -1 for an empty list), at least 20 rows are loaded, and the
                // page at the current offset has answered with rows, so scroll callbacks while a
                // page is on its way ask for nothing more. The offset steps by 25 (0, 25, 50,
                // ...). Pages are requested with the search text that page 0 was loaded with.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && (pastVisiblesItems >= 0) && (outletList.size() >= 20) && outletList.size() > startLimit) {
                    // Worked example: page 0 answers 25 rows, so size 25 > 0 and startLimit
                    // becomes 25; until that page arrives the size stays 25, not above 25, so no
                    // second request goes out; when it adds 25 rows the size is 50 > 25 and the
                    // offset moves to 50. An empty or failed page leaves the size at the offset
                    // and paging stops.
                    startLimit = startLimit + 25;
                    get_outlet_details(searchText);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = false;
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    isDragging = true;
                } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    isDragging = false;
                }
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads page 0. Zeroing the coordinates means that load stops at the
                // no-location alert when the helper has no fix, instead of reusing the old position.
                // The list is shown emptied at once, so no row stays on screen for an item gone.
                latitude = 0.0;
                longitude = 0.0;
                startLimit = 0;
                outletList.clear();
                mAdapter.notifyDataSetChanged();
                // Offline, the refresh leaves the list empty and sends nothing.
                if(cd.isConnectingToInternet()){
                    // This refreshes the fix once here; get_outlet_details calls getLocation again
                    // itself at offset 0.
                    getLocation();
                    get_outlet_details("");
                }
            }
        });

        tv_pin_location = myview.findViewById(R.id.tv_pin_location);
        tv_pin_location.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With an IN punch the add screen opens with no arguments, after the GPS and
                // permission checks in openPinLocationFragment.
                if(isAttend){
                    callAddInOutFunction = false;
                    openPinLocationFragment(new FragmentOutletDetails(), REQUEST_ID);
                }else{
                    // One listener serves both buttons; Later, like dismissing the dialog, does
                    // nothing.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    callAddInOutFunction = true;
                                    // The flag must be set before refreshLocation so that the
                                    // location broadcast it waits for posts the punch instead of
                                    // being ignored.
                                    refreshLocation();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked

                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Currently you don't have done IN Punch, Do it Now?")
                            .setPositiveButton("IN", dialogClickListener)
                            .setNegativeButton("Later", dialogClickListener)
                            .setCancelable(true)
                            .setTitle("Exit")
                            .show();
                }

            }
        });

        // The first page loads only when a connection is present; otherwise the list stays empty
        // until refresh.
        if(cd.isConnectingToInternet()){
            getLocation();
            get_outlet_details("");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the punch receiver in case a location wait is still pending when the
        // fragment goes away.
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered; catching it lets this run whether or not refreshLocation registered
            // it, and more than once.
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts an IN or OUT punch with the given position. Volley sends the request on its own
     * threads and calls the listeners on the main thread, where the receiver is unregistered and,
     * on success, isAttend is flipped and saved.
     */
    private void add_in_out_details(final double latitude, final double longitude) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        // A 0 for either coordinate means no fix: the request is skipped and the alert below is
        // shown instead.
        if(latitude != 0.0 && longitude != 0.0){

            StringRequest sr = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"add_in_out_details",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();

                            // The server has answered, so the location receiver is no longer
                            // needed for this punch.
                            unregisterReceiver();
                            try {
                                JSONObject jsObject=new JSONObject(response);

                                jsObject.getBoolean("status");
                                String message=jsObject.getString("message");
                                String strResult = jsObject.getString("result");

                                // The result has the form "success-57": the part before the hyphen
                                // is the status word and the part after it is the daily
                                // transaction id. Only "success" counts as a completed punch. A
                                // result without a hyphen keeps the previous dailyTranId.
                                String data[] = strResult.split("-");
                                if (data.length > 1) {
                                    dailyTranId = data[1];
                                }

                                if(data[0].equals("success")){

                                    //update background location
                                    UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);

                                    // Runs only after a successful punch, after the background
                                    // update has been handed the new id.
                                    utilities.truncateDatabase();

                                    String strMsg = "";

                                    // The server's message "1" means the punch was IN; any other
                                    // message is reported as OUT.
                                    if(message.equals("1")){
                                        strMsg = "You are punched in successfully...!";
                                    }else{
                                        strMsg = "You are punched out successfully...!";
                                    }

                                    Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();

                                    //nav menu change in
                                    try {
                                        // IN becomes OUT and OUT becomes IN, matching the punch
                                        // just recorded; the new value is saved next so later
                                        // screens read it from preferences.
                                        isAttend = (isAttend)? false:true;
                                        Calendar c = Calendar.getInstance();
                                        // attend_date is the device's local date written
                                        // day-month-year, with two-digit day and month.
                                        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
                                        String attend_date = dateformat.format(c.getTime());

                                        SharedPreferences prefs = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("isAttend", isAttend);
                                        editor.putString("attend_date", attend_date);

                                        // Stored as floats, which keep about seven significant
                                        // digits; these become the start point for
                                        // differenceByAndroid on the next punch.
                                        editor.putFloat("lastLatitude", (float) latitude);
                                        editor.putFloat("lastLongitude", (float) longitude);
                                        // commit writes synchronously, so the values are stored
                                        // before the nav label changes.
                                        editor.commit();

                                        try {

                                            // The nav drawer label shows the next punch to make:
                                            // OUT PUNCH after an IN, IN PUNCH after an OUT. A
                                            // missing view throws and is caught below.
                                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                                            TextView tv_in_out = navigationView.findViewById(R.id.tv_in_out);
                                            if(isAttend){
                                                tv_in_out.setText("OUT PUNCH");
                                            }else{
                                                tv_in_out.setText("IN PUNCH");
                                            }
                                        }catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }else{
                                    // A result whose status word is not "success" shows the
                                    // generic error and leaves isAttend and the saved preferences
                                    // unchanged.
                                    Toast.makeText(getActivity(),"Internal Server Error, \n Please Try Again..!",Toast.LENGTH_SHORT).show();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server error also unregisters the receiver, so trying
                            // again needs a new IN prompt, which registers it again.
                            dialog.dismiss();
                            unregisterReceiver();
                            Toast.makeText(getActivity(),"Internal Server Error, \n Please Try Again..!",Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String,String> getParams(){

                    //difference between location
                    Location startPoint = new Location("");
                    Location endPoint = new Location("");
                    endPoint.setLatitude(latitude);
                    endPoint.setLongitude(longitude);

                    SharedPreferences prefs = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
                    startPoint.setLatitude(prefs.getFloat("lastLatitude", 0));
                    startPoint.setLongitude(prefs.getFloat("lastLongitude", 0));

                    double differenceByAndroid = 0.0;
                    if (startPoint.getLatitude() != 0.0){
                        differenceByAndroid = startPoint.distanceTo(endPoint);
                    }

                    String locationHistoryString = utilities.getLocationRouteHistory();
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);

                    Map<String,String> params = new HashMap<String, String>();
                    // Read when the body is built, before the response flips isAttend: already
                    // punched in sends "2" for OUT, otherwise "1" for IN.
                    String strInOutStatus = (isAttend)?"2":"1";
                    params.put("user_id", user_id);
                    params.put("in_out_status", strInOutStatus);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    // ActHome.gpsTracker is the tracker most recently made by getLocation; its
                    // network and GPS fixes are sent beside the chosen position.
                    params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));

                    params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));

                    params.put("locationHistoryString", locationHistoryString);
                    params.put("geoAddress", geoAddress);

                    return params;
                }
            };
            // Each try waits up to 25 seconds, with the library's default retry count and backoff.
            sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A fresh queue is made per punch and stopped by the finished listener once its one
            // request completes, so its threads do not linger.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(sr);

        }else{
            // No fix: the progress dialog closes and only the alert is shown; its OK button just
            // closes it.
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                            "\nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();
        }

    }

    /**
     * Loads one page of outlets at offset startLimit. Offset 0 is a fresh load: it shows progress,
     * refreshes the position, stops with an alert when there is none, and records strSearchText as
     * searchText. Later offsets reuse the stored position and search and show no progress or error
     * messages.
     */
    private void get_outlet_details(final String strSearchText) {
        try {
            if(startLimit == 0) {
                dialog = new ProgressDialog(getActivity());
                dialog.setTitle(R.string.app_name);
                dialog.setMessage("Loading Shop Details..");
                dialog.setCancelable(false);
                dialog.show();

                //get current location
                getLocation();
                // Returning here leaves outletList, startLimit and searchText as they were.
                if (latitude == 0.0 || longitude == 0.0) {
                    dialog.dismiss();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Unable to get Current Location.!")
                            .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                                    "\nAllow all permissions then restart application and Try Again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                    return;
                }
                // Saved only once the request will be made, so scroll paging asks with the search
                // that page 0 really used.
                searchText = strSearchText;
            }

            HashMap<String, String> data = new HashMap<>();
            data.put("user_id", user_id);
            data.put("latitude", String.valueOf(latitude));
            data.put("longitude", String.valueOf(longitude));
            // The server gets this offset with the same user, position and search, so the second
            // page of a search for "blue" goes out as startLimit 25 with searchText "blue".
            data.put("startLimit", String.valueOf(startLimit));
            data.put("searchText", strSearchText);

            // Retrofit delivers these callbacks on the main thread on Android. startLimit is read
            // when the answer arrives, not when it was asked, so a reset to 0 in between makes a
            // late answer act as a page-0 answer.
            MyRetrofit.getRetrofitAPI().getNearByOutlets(data).enqueue(new Callback<BaseRetroResponse<List<OutletDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<List<OutletDetails>>> call, retrofit2.Response<BaseRetroResponse<List<OutletDetails>>> response) {

                    // The list is cleared in the callback rather than before the request, so old
                    // rows stay visible until the answer arrives. It is then shown emptied,
                    // whatever the answer.
                    if (startLimit == 0) {
                        dialog.dismiss();
                        outletList.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    // Only HTTP 200 is read; any other code shows a generic message on page 0.
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().getStatus()) {
                            // A success status with no rows lands in the else branch below.
                            if (response.body().getResult() != null && response.body().getResult().size() > 0) {

                                ClassGlobal.hideKeyboard(getActivity());
                                dialog.dismiss();

                                // On page 0 the list was just cleared above, so these rows replace
                                // the old ones; on later pages they are appended after them.
                                outletList.addAll(response.body().getResult());

                                mAdapter.notifyDataSetChanged();

                            } else {
                                if(startLimit == 0) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The toast also shows for an empty later page; the list size then
                                // stays at the offset, so the scroll listener asks for no further
                                // page.
                                Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Server-side failures show the server's message, or a fallback, only
                            // for page 0; later pages fail without a message.
                            if (startLimit==0){
                                String msg = "Something went wrong";
                                if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                    msg = response.body().getMessage();
                                }
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (startLimit==0) {
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<List<OutletDetails>>> call, Throwable t) {

                    // A network failure on a later page leaves the list as it was, and paging
                    // stops because the size no longer exceeds the offset.
                    if (startLimit==0) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Internal Server Error.!Please Try Later.!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception ex) {
            // Only page 0 opened a dialog in this method, so only then is there one to close.
            if (startLimit==0) {
                dialog.dismiss();
            }

            ex.printStackTrace();
        }
    }

    //Open Pin Location Fragment
    public void openPinLocationFragment(Fragment fragment, int request_id) {

        try {

            // Opens the given screen only when GPS is on and location permission is granted; each
            // failed check shows a prompt and the tap ends there, so the user taps again
            // afterwards.
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled;

            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!gps_enabled) {

                // enableGps gets the request code; when it returns false, a prompt leads to the
                // system location settings instead.
                if(!ActHome.getLocationUsingGoogleApi.enableGps(getActivity(), request_id)){
                    // notify user
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = dialog.create();
                    alert.show();
                }

            } else {

                // Either fine or coarse permission is enough; only when both are denied is the
                // alert shown.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();

                } else {
                    FragmentManager fragmentManager;
                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The new screen replaces this one in content_frame and is put on the back
                    // stack, so Back returns here and the list view is built again through
                    // onCreateView.
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Get Lat and Long from the shared Google location helper
    public void getLocation() {
        // A new GPSTracker replaces the shared one on every call; add_in_out_details reads its
        // network and GPS fixes.
        ActHome.gpsTracker = new GPSTracker(getActivity());

        // Copies a fix from the shared helper when it exists, can locate and has a location;
        // otherwise a new helper is made and the fields keep their old values.
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {

            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();

        } else {

            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());

        }

        // The second try covers a helper just made in the first block: it is asked at once, and
        // only if it already has a location do the fields change; if not, it is replaced by yet
        // another new helper.
        if (latitude == 0 || longitude == 0){

            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {

                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();

            } else {

                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());

            }
        }
    }

    /**
     * Holds the views of one outlet row: pin icon, owner and name, and the edit and remark
     * buttons.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView imgPinLocation;
        TextView tv_owner, tv_name;
        LinearLayout ll_edit, ll_add_remark;

        public MyViewHolder(View view) {
            super(view);
            imgPinLocation = view.findViewById(R.id.imgPinLocation);
            tv_owner = view.findViewById(R.id.tv_owner);
            tv_name = view.findViewById(R.id.tv_name);
            ll_edit = view.findViewById(R.id.ll_edit);
            ll_add_remark = view.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * Binds OutletDetails rows to list_item_pin_location views; it reads the list it was given
     * directly, so it follows changes to outletList.
     */
    class Outlet_Details_Adapter extends RecyclerView.Adapter<MyViewHolder> {

        List<OutletDetails> outletDetailsList;

        public Outlet_Details_Adapter(List<OutletDetails> dataList) {
            this.outletDetailsList = dataList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_pin_location, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final OutletDetails outlet=outletDetailsList.get(position);
            final String fldLatitude = outlet.getFldLatitude();
            final String fldLongitude = outlet.getFldLongitude();
            String fldOutletName = outlet.getFldOutletName();
            String fldOutletPerson = outlet.getFldOutletPerson();
            String strDefinedRadius = outlet.getDefinedRadius();
            String strOutletDistance = outlet.getOutletDistance();

            double outletRadius = 0.0;
            double outletDistance = 0.0;

            // Radius and distance arrive as strings. A value that does not parse leaves its number
            // at 0.0; if the radius fails, the distance is not parsed either, both stay 0.0 and
            // the row counts as in range.
            try {
                outletRadius = Double.parseDouble(strDefinedRadius);
                outletDistance = Double.parseDouble(strOutletDistance);
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.tv_owner.setText(fldOutletPerson);
            holder.tv_name.setText(fldOutletName);
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An outlet location counts as unset when either stored coordinate is empty or
                    // the string "0.00000000"; editing is refused until it is set.
                    if ((fldLatitude.length() == 0 || fldLatitude.equalsIgnoreCase("0.00000000")) || (fldLongitude.length() == 0 || fldLongitude.equalsIgnoreCase("0.00000000"))) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Please set dealer location before editing.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false)
                                .setTitle("SET LOCATION")
                                .show();
                    } else {
                        // Editing requires an IN punch. Clearing the search box also fires the
                        // text watcher, and resetting the offset and search makes the next load
                        // start again from the first page of the full list, when this list is
                        // shown again.
                        if(isAttend){
                            Bundle args = new Bundle();
                            // The row's OutletDetails goes to the edit screen as a Parcelable
                            // under "list", with "is_update" set to "yes". Unlike the add button,
                            // this path does not check GPS or permission.
                            args.putParcelable("list", outletDetailsList.get(position));
                            args.putString("is_update", "yes");
                            searchText = "";
                            atv_dealer_name.setText("");
                            //reset the start limit
                            startLimit = 0;
                            Fragment fragment = new FragmentOutletDetails();
                            fragment.setArguments(args);
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }else{

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            callAddInOutFunction = true;
                                            refreshLocation();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked

                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Currently You don't have done IN Punch, Do it Now?")
                                    .setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Later", dialogClickListener)
                                    .setCancelable(false)
                                    .setTitle("Exit")
                                    .show();
                        }

                    }
                }
            });

            // Rows inside the outlet's defined radius get the pin icon and a working remark
            // button. Example: radius 100 and distance 85.5 gives 100 >= 85.5, so remarks are
            // allowed; distance 120 hides the pin and makes the button unclickable.
            if(outletRadius >= outletDistance){
                holder.imgPinLocation.setVisibility(View.VISIBLE);
                holder.ll_add_remark.setClickable(true);
                holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(isAttend){

                            // Uses the fragment's last fix from getLocation, not a fresh one; the
                            // remark screen gets it under "latitude" and "longitude" with the
                            // outlet id.
                            if(latitude != 0.0 && longitude != 0.0){

                                String outlet_id = outlet.getFldOutletId();

                                Bundle input = new Bundle();
                                input.putString("outlet_id", outlet_id);
                                input.putDouble("latitude", latitude);
                                input.putDouble("longitude", longitude);

                                Fragment fragment = new FragmentAddRemark();
                                fragment.setArguments(input);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.content_frame, fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }else{
                                Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_LONG).show();
                            }

                        }else{
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            callAddInOutFunction = true;
                                            refreshLocation();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked

                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Currently You don't have done IN Punch, Do it Now?")
                                    .setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Later", dialogClickListener)
                                    .setCancelable(false)
                                    .setTitle("Exit")
                                    .show();
                        }
                    }
                });
            }else{
                holder.imgPinLocation.setVisibility(View.GONE);
                holder.ll_add_remark.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (outletDetailsList != null) ? outletDetailsList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView recycles a row view only for
            // the same position.
            return position;
        }
    }

    /**
     * Shows the location wait and schedules the fallback; called by refreshLocation after the
     * receiver is registered.
     */
    private void showDialog() {
        final Context mContext = getActivity();

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // on timeout, broadcast the last known location instead of waiting further
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // If the dialog is no longer showing, for example because the receiver
                    // dismissed it, the timeout does nothing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        // Hands the coordinates just copied by getLocation to
                        // utilities.broadcastLocation; they are 0 when no fix has ever been found.
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // new Handler binds to the calling thread's looper, here the main thread; the default 30
        // seconds becomes 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Starts a fresh location request for a punch. The receiver is registered before the request
     * so a quick broadcast is not missed, and RECEIVER_NOT_EXPORTED lets only this app's
     * broadcasts reach it. Relies on getLocation having created ActHome.getLocationUsingGoogleApi.
     */
    private void refreshLocation() {
        try {
            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                    new IntentFilter(Utilities.ACTION_LOCATION_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        showDialog();

        // The helper's static counters and flag are reset before each request.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
    }

    /**
     * Listens for ACTION_LOCATION_CHANGED broadcasts while refreshLocation's wait is registered.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                //Stop the pending location timeout
                if (progressRunnable != null && pdCanceller != null) {
                    // A location came in, so the fallback timeout must not fire a second
                    // broadcast.
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                // Only a pending punch acts on the location; any other broadcast is ignored.
                if(callAddInOutFunction){

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // These locals shadow the fields, so the broadcast position is used for the
                    // punch only and does not change the position the list uses; a missing extra
                    // reads 0 and add_in_out_details then shows its no-location alert.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);

                    // Clearing the flag after the call means one broadcast posts at most one
                    // punch; later broadcasts do nothing until an IN prompt sets it again.
                    add_in_out_details(latitude, longitude);

                    //reset
                    callAddInOutFunction = false;
                }else{
                    //reset
                    callAddInOutFunction = false;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
