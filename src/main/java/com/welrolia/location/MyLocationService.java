/*
 * Records the device's location every five minutes in a service that clients bind to and that can
 * also run on its own. Each fused-provider fix is reverse-geocoded and saved to the local
 * database, together with its distance from the previously saved fix. The fix is also compared
 * against a stored shop point, and the notification is refreshed. While a client is bound the
 * service runs in the background. When the last client unbinds, and updates are requested and no
 * configuration change is in progress, it moves to the foreground with a notification whose action
 * stops tracking. The "WELROLIA" preferences hold the last saved point, the shop point and the
 * requesting flag between fixes.
 */
package com.welrolia.location;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.database.location.LocationRepository;
import com.welrolia.database.location.MyLocation;
import com.welrolia.making.activity.ActHome;
import com.welrolia.utils.BatteryUtils;
import com.welrolia.utils.GPSTracker;
import com.welrolia.utils.NetworkUtils;
import com.welrolia.utils.Utilities;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyLocationService extends Service {

    /**
     * Set only on the notification's Stop tracking intent; onStartCommand uses it to tell that
     * intent apart from the plain start in requestLocationUpdates.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "com.demo.backgroundlocationq" +
            "started_from_notification";

    /**
     * Handed to every bound client; LocalBinder.getService gives them this instance so they can
     * call requestLocationUpdates and removeLocationUpdates directly.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * 5 * 1000 * 60 = 300,000 ms, or five minutes; the fastest interval is the same, so fixes are
     * not accepted more often than once every five minutes.
     */
    private static final long UPDATE_INTERVAL_IN_MIL = 5 * 1000 * 60;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MUL = 5 * 1000 * 60;

    private static final int NOTI_ID = 101;
    private LocationRepository locationRepository;
    /**
     * True from a configuration change until the next bind, so an unbind caused by a rotation does
     * not push the service into the foreground.
     */
    private boolean mChangingConfiguration = false;

    private NotificationManager mNotificationManager;

    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    private FusedLocationProviderClient mFusedLocationProviderClient;

    private Handler mServiceHandler;
    private Location mLocation;
    private List<Location> mLocations;

    private static final String CHANNEL_ID = "channelId";

    public MyLocationService() {

    }

    @Override
    public void onCreate() {

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Only the newest location of each delivered batch is processed; the callback runs on the
        // looper given in requestLocationUpdates.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        createLocationRequest();
        // Fills mLocation asynchronously from the provider's cached fix, so notification text can
        // be built before the first update arrives.
        getLastLocation();

        HandlerThread handlerThread = new HandlerThread("LocationTest");
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; getNotification tags its notification with the
        // same CHANNEL_ID, and the channel is created silent, low importance and without a badge.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "NEW",
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A plain start leaves the service running; START_NOT_STICKY means the system does not
        // recreate it after killing it.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);

        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * The stored flag is written false only after removal succeeds; on an exception it is set back
     * to true so onUnbind still treats updates as active.
     */
    public void removeLocationUpdates() {
        try {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            Common.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (Exception unlikely) {
            Common.setRequestingLocationUpdates(this, true);
            unlikely.printStackTrace();
        }
    }

    private void getLastLocation() {
        try {
            mFusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // A successful task can still carry a null result when the provider
                            // has no cached fix; mLocation is then left unchanged.
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLocation = task.getResult();
                            } else {
                                Log.d("FAILED", "Failed to get Location");
                            }
                        }
                    });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MIL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MUL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Steps run in a fixed order: geocode and save, check the shop distance, refresh the
     * notification, then check the hour.
     */
    private void onNewLocation(Location lastLocation) {
        mLocation = lastLocation;

        // Resolves the address and stores the location in the database
        getCompleteAddressString(mLocation);

        calculateDistance(mLocation);

        // The notification is redrawn only while the service is in the foreground, which happens
        // after onUnbind has promoted it.
        if (isServiceRunningInForeground(this)) {
            mNotificationManager.notify(NOTI_ID, getNotification());
        }

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // HOUR_OF_DAY runs from 0 to 23, so any fix between 23:00 and 23:59 ends tracking; for
        // example, a fix at 23:10 removes the updates and stops the service.
        if (hour >= 23) {
            removeLocationUpdates();
        }

    }

    private Notification getNotification() {
        Intent intent = new Intent(this, MyLocationService.class);
        String text = Common.getLocationText(mLocation);

        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        // Tapping the notification opens the home screen; its Stop tracking action starts this
        // service with the extra that makes onStartCommand stop the updates and the service.
        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Opens the home screen without any extras.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActHome.class), 0);

        // Ongoing, so the user cannot swipe it away while tracking is active.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(activityPendingIntent)
                        .addAction(R.mipmap.ic_launcher, "Stop tracking", servicePendingIntent)
                        .setContentTitle(
                                "Welcome" +
                                        " to Acme Farm System ")
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(text)
                        .setSound(null)
                        .setVibrate(null)
                        .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    /**
     * Returns true when this class is among the running services and is in the foreground.
     */
    private boolean isServiceRunningInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);

        // The class name is matched against each running service, and the first match reports its
        // own foreground flag; when there is no match, the result is false.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    public void requestLocationUpdates() {

        // The flag is written first so that a later onUnbind promotes the service. The explicit
        // start keeps the service alive after every client has unbound.
        Common.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), MyLocationService.class));
        try {
            // Looper.myLooper() delivers fixes on the caller's thread looper, which is the main
            // looper when a bound activity makes the call.
            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            unlikely.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new repository is made on each bind, and it is the one that saveLocationToDatabase
        // writes through. Binding also drops the foreground state and removes its notification.
        locationRepository = new LocationRepository(MyLocationService.this);

        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        locationRepository = new LocationRepository(MyLocationService.this);

        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // For example, an activity that finishes unbinds and the service goes foreground, while a
        // rotation set mChangingConfiguration first and so it stays in the background. The
        // inherited onUnbind returns false, so later binds arrive through onBind, not onRebind.
        if (!mChangingConfiguration && Common.requestingLocationUpdates(this)) {
            startForeground(NOTI_ID, getNotification());
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mServiceHandler.removeCallbacks(null);
        // Quitting the looper ends the thread started in onCreate.
        mServiceHandler.getLooper().quit();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public MyLocationService getService() {
            return MyLocationService.this;
        }
    }

    /**
     * Distance is measured from the point saved by the previous call, not from the shop point.
     * Both branches then overwrite that stored point with the current fix.
     */
    void saveLocationToDatabase(Location location, String completeAddress) {
        MyLocation model = new MyLocation();
        double distance = 0;

        SharedPreferences preferences = getSharedPreferences("WELROLIA", MODE_PRIVATE);
        float latitude = preferences.getFloat("lastLatitudeDetails", 0);
        float longitude = preferences.getFloat("lastLongitudeDetails", 0);

        // Either coordinate stored as 0, including the 0 default on the first run, counts as no
        // previous point, so the row is saved with distance 0.
        if (latitude == 0 || longitude == 0) {
            //Save Current Details
            SharedPreferences.Editor editor = getSharedPreferences("WELROLIA", MODE_PRIVATE).edit();
            editor.putFloat("lastLatitudeDetails", (float) location.getLatitude());
            editor.putFloat("lastLongitudeDetails", (float) location.getLongitude());
            editor.commit();
        } else {
            //Calculate distance in between
            Location locationA = new Location("");
            locationA.setLatitude(latitude);
            locationA.setLongitude(longitude);

            Location locationB = new Location("");
            locationB.setLatitude(location.getLatitude());
            locationB.setLongitude(location.getLongitude());

            float distanceInMeters = 0;
            if (locationA.getLatitude() != 0)
                distanceInMeters = locationA.distanceTo(locationB);

            try {
                DecimalFormat numberFormat = new DecimalFormat("##.00");
                // Rounds to two decimals by formatting and parsing back in the same default
                // locale; for example, 123.456 becomes "123.46" and then 123.46.
                distance = numberFormat.parse(numberFormat.format(distanceInMeters)).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Save Current Details
            SharedPreferences.Editor editor = getSharedPreferences("WELROLIA", MODE_PRIVATE).edit();
            editor.putFloat("lastLatitudeDetails", (float) location.getLatitude());
            editor.putFloat("lastLongitudeDetails", (float) location.getLongitude());
            editor.commit();
        }

        model.setLatitude(location.getLatitude());
        model.setLongitude(location.getLongitude());
        model.setTime(location.getTime());
        // Accuracy and distance are stored as text, for example "12.5" and "123.46".
        model.setAccuracy(String.valueOf(location.getAccuracy()));
        model.setProvider(location.getProvider());
        model.setAddress(completeAddress);
        model.setDistance(String.valueOf(distance));

        // Uses the repository created in onBind or onRebind.
        locationRepository.insertLocation(model);
    }

    /**
     * Uses only the first geocoder result, with a newline after each address line. The database
     * row is saved either way: with an empty address when the geocoder finds none or fails, for
     * example without a network.
     */
    private String getCompleteAddressString(Location location) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(MyLocationService.this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveLocationToDatabase(location, strAdd);
        return strAdd;
    }

    /**
     * Compares the fix with a separate stored shop point ("lastLatitude"/"lastLongitude"), with a
     * threshold in metres that defaults to "50". For example, a fix 80 m from the point while
     * "lastShopInOutStatus" is "1" fills the map with status "0" and empty last-outlet fields. A
     * stored threshold that is not an integer makes Integer.parseInt throw.
     */
    private void calculateDistance(Location location) {


        Utilities utilities = new Utilities();
        GPSTracker gpsTracker = new GPSTracker(MyLocationService.this);


        Location locationA = new Location("");
        SharedPreferences preferences = getSharedPreferences("WELROLIA", MODE_PRIVATE);
        float latitude = preferences.getFloat("lastLatitude", 0);
        float longitude = preferences.getFloat("lastLongitude", 0);

        locationA.setLatitude(latitude);
        locationA.setLongitude(longitude);

        double distanceInMeters = 0;
        // With no stored point the distance stays 0, which never exceeds a non-negative threshold.
        if (locationA.getLatitude() != 0)
            distanceInMeters = locationA.distanceTo(location);

        int shopInOutDistance = Integer.parseInt(preferences.getString("shopInOutDistance", "50"));
        String shopInOutStatus = preferences.getString("lastShopInOutStatus", "0");

        if (distanceInMeters > shopInOutDistance && shopInOutStatus.equals("1")) {
            Map<String, String> jsonParam = new HashMap<>();
            String locationString = utilities.getLocationRouteHistory();
            String geoAddress = ClassGlobal.getGeoAddress(MyLocationService.this, location.getLatitude(), location.getLongitude());
            jsonParam.put("locationHistoryString", locationString);
            jsonParam.put("differenceByAndroid", String.valueOf(distanceInMeters));
            jsonParam.put("shopInOutDistance", String.valueOf(shopInOutDistance));
            jsonParam.put("userId", preferences.getString("user_id", ""));
            jsonParam.put("outletId", preferences.getString("lastOutletId", ""));
            jsonParam.put("farmerId", preferences.getString("lastFarmerId", ""));
            jsonParam.put("shopInOutStatus", "0");
            jsonParam.put("latitude", String.valueOf(location.getLatitude()));
            jsonParam.put("longitude", String.valueOf(location.getLongitude()));
            jsonParam.put("networkLatitude", String.valueOf(gpsTracker.getNetworkLatitude()));
            jsonParam.put("networkLongitude", String.valueOf(gpsTracker.getNetworkLongitude()));
            jsonParam.put("gpsLatitude", String.valueOf(gpsTracker.getGPSLatitude()));
            jsonParam.put("gpsLongitude", String.valueOf(gpsTracker.getGPSLongitude()));
            jsonParam.put("geoAddress", geoAddress);
            jsonParam.put("strNetworkInfo", NetworkUtils.getNetworkInfo(MyLocationService.this));
            jsonParam.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(MyLocationService.this)));
            jsonParam.put("lastShopInOutStatus", "");
            jsonParam.put("lastOutletId", "");
            jsonParam.put("lastFarmerId", "");

        }

        // Logs the measured distance, the threshold and the last outlet id on every fix.
        Log.d("ShopInShopOut", distanceInMeters + "  == " + shopInOutDistance + " === " + preferences.getString("lastOutletId", ""));
    }

}
