/*
 * Drives the home screen's attendance punch, background location tracking and GPS-status uploads
 * end to end under Robolectric, against the stub server inherited from AppTestCase. Before each
 * test, user 101 is logged in with a last known location at 18.5300, 73.8500, and a real
 * MyLocationService is registered so ActHome's bindService connects. Tests tap a drawer row,
 * confirm its alert, feed a GPS fix through the shadow LocationManager, wait for stub calls, then
 * check what was sent, the preferences, the stub's JSON store and the local location and GPS
 * repositories. The AddressGeocoder shadow gives fixed addresses, and its static offline switch is
 * reset after each test.
 */
package com.welrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrolia.database.gps.GpsInfo;
import com.welrolia.database.gps.GpsRepository;
import com.welrolia.database.location.LocationRepository;
import com.welrolia.database.location.MyLocation;
import com.welrolia.location.MyLocationService;
import com.welrolia.location.UpdateBackgroundLocation;
import com.welrolia.location.UpdateGPSStatus;
import com.welrolia.making.activity.ActHome;
import com.welrolia.stubserver.StubServer;
import com.welrolia.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@Config(shadows = AttendanceTest.AddressGeocoder.class)
public class AttendanceTest extends AppTestCase {

    /**
     * Endpoint that throws on every call; tests install it with server.on to make an upload or
     * punch fail.
     */
    private static final StubServer.Endpoint DOWN = params -> {
        throw new IllegalStateException("server down");
    };
    private final TimeZone zone = TimeZone.getDefault();

    /** Every Geocoder the app makes answers one address line naming the point, or fails while offline. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Static, so it is shared by every Geocoder the app creates; tests set it before starting
         * the home screen, and restoreTimeZone clears it so it cannot leak into the next test.
         */
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (offline) {
                throw new IOException("no network");
            }
            Address address = new Address(Locale.getDefault());
            // The address embeds the raw coordinates, so a test can tell which fix was geocoded,
            // e.g. "Road at 18.5204, 73.8567".
            address.setAddressLine(0, "Road at " + latitude + ", " + longitude);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void loggedInFieldEmployee() {
        logIn("101");
        // This last known location is what the app reports as the network position, sent as
        // networkLatitude "18.53" in the IN punch test.
        setLastLocation(18.5300, 73.8500);
        // Lets ActHome's bindService connect to a real MyLocationService.
        MyLocationService service = Robolectric.buildService(MyLocationService.class).create().get();
        // Without this mapping, Robolectric would not hand ActHome a binder for MyLocationService,
        // and its service connection would never complete.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), MyLocationService.class), service.onBind(new Intent()));
    }

    @After
    public void restoreTimeZone() {
        // Also resets the geocoder switch; both are static process state that would otherwise
        // carry over between tests.
        TimeZone.setDefault(zone);
        AddressGeocoder.offline = false;
    }

    /**
     * Same dd-MM-yyyy form the app stores in attend_date, so a value written here counts as a
     * punch from today.
     */
    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /** Punched in today on the device, with the stub holding the day's IN as transaction 7. */
    private void punchedInToday() {
        // Device side of a punch-in: flag, today's date and the last punch position, which becomes
        // the origin for distance.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", today())
                .putFloat("lastLatitude", 18.5300f).putFloat("lastLongitude", 73.8500f).commit();
        // Server side: without this IN row, the stub refuses the OUT, as
        // refusedOrFailedPunchChangesNothing shows.
        server.db.getAsJsonArray("punches").add(JsonParser.parseString(
                "{'user_id': '101', 'in_out_status': '1', 'dailyTranId': '7', 'date': '" + today() + "'}"));
    }

    private static LocationManager locationManager() {
        return (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    private static void simulateFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Shows up as "8.0" in the uploaded route points.
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        // Set alongside the wall-clock time so the fix looks current to code that checks its age.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // Runs the listener callbacks posted for the simulated fix before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActHome startHomeConnected() {
        ActHome home = startHome();
        // Idling lets the queued service connection and first layout run before the test reads any
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String punchLabel(ActHome home) {
        return ((TextView) home.findViewById(R.id.tv_in_out)).getText().toString();
    }

    /** Taps the drawer row; the alert it shows must say the message. */
    private static AlertDialog tap(ActHome home, int row, String message) {
        click(home, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserts the confirmation text, so a tap that opens a different alert fails right here.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void yes(AlertDialog dialog) {
        // Idling runs the work the positive button posts, such as starting the location request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonArray storedPoints() {
        // Reads the locally stored route points as a JSON array; the tests use its size as the
        // count of rows not yet uploaded.
        return JsonParser.parseString(new Utilities(context()).getLocationRouteHistory()).getAsJsonArray();
    }

    private static int storedGpsEvents() {
        // An array, so the callback can write to it; -1 means the repository has not answered yet.
        int[] count = {-1};
        new GpsRepository(context()).getGpsInfo(list -> count[0] = list.size());
        // The repository replies through a callback, so the loop waits until the count has been
        // set.
        waitFor("gps rows", () -> count[0] >= 0);
        return count[0];
    }

    @Test
    public void inPunchSendsTheFixAndRestartsWithOutPunchAndTracking() {
        // Unlike punchNeedsGpsAndLocationPermission, location permission is granted, so the punch
        // can go ahead.
        grantLocation();
        // Yesterday's punch no longer counts; it is where the distance is measured from.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", "01-01-2020")
                .putFloat("lastLatitude", 18.5104f).putFloat("lastLongitude", 73.8567f).commit();
        ActHome home = startHomeConnected();
        // Even though isAttend is true, the stale date makes the label offer the IN punch.
        assertEquals("IN PUNCH", punchLabel(home));

        yes(tap(home, R.id.tr_in_out, "Are you sure you want to In?"));
        simulateFix(18.5204, 73.8567);
        // The punch request is sent only after the simulated fix arrives, so this wait follows
        // simulateFix.
        waitForCalls("add_in_out_details", 1);

        Map<String, String> sent = server.calls("add_in_out_details").get(0);
        assertEquals("101", sent.get("user_id"));
        assertEquals("1", sent.get("in_out_status"));
        assertEquals("18.5204", sent.get("latitude"));
        // latitude is the new fix, while networkLatitude is the last known location set in
        // @Before, 18.5300, sent as "18.53".
        assertEquals("18.53", sent.get("networkLatitude"));
        // 0.01° of latitude, from the stored 18.5104 to the fix at 18.5204, is about 1107 m; the
        // check allows 1 m either way.
        assertEquals(1107, Double.parseDouble(sent.get("differenceByAndroid")), 1);
        // No points were tracked before this punch, so the history goes as an empty array.
        assertEquals("[]", sent.get("locationHistoryString"));
        assertEquals("Road at 18.5204, 73.8567", sent.get("geoAddress"));
        assertEquals("You are punched in successfully...!", latestToast());
        assertTrue(prefs().getBoolean("isAttend", false));
        assertEquals(today(), prefs().getString("attend_date", ""));
        assertEquals(18.5204f, prefs().getFloat("lastLatitude", 0), 0);
        // A successful punch restarts ActHome and finishes the current instance, so the new label
        // comes from a fresh screen.
        assertEquals(ActHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // Clears earlier start records, so the next check sees only the service started by the new
        // ActHome.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ActHome again = startHomeConnected();
        assertEquals("OUT PUNCH", punchLabel(again));
        assertEquals(MyLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // A registered listener shows the tracking service is requesting updates.
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void outPunchRestartsWithInPunchAndStopsTracking() {
        grantLocation();
        punchedInToday();
        ActHome home = startHomeConnected();
        assertEquals("OUT PUNCH", punchLabel(home));

        yes(tap(home, R.id.tr_in_out, "Are you sure you want to Out?"));
        simulateFix(18.5204, 73.8567);
        waitForCalls("add_in_out_details", 1);

        assertEquals("2", server.calls("add_in_out_details").get(0).get("in_out_status"));
        assertEquals("You are punched out successfully...!", latestToast());
        // The OUT clears isAttend, and the fresh screen then offers the IN punch again.
        assertFalse(prefs().getBoolean("isAttend", true));
        assertEquals(ActHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("IN PUNCH", punchLabel(startHomeConnected()));
        // No listeners remain, so tracking stopped with the OUT punch.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void punchNeedsGpsAndLocationPermission() {
        // With GPS off, the punch row asks to enable it, and confirming opens the system location
        // settings.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActHome home = startHomeConnected();
        yes(tap(home, R.id.tr_in_out, "Your GPS seems to be disabled, do you want to enable it?"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on but permission was never granted, so the row shows only the permission message
        // and nothing is sent.
        tap(home, R.id.tr_in_out, "Please allow location permission from setting and try again..!");
        assertTrue(server.calls("add_in_out_details").isEmpty());
    }

    @Test
    public void refusedOrFailedPunchChangesNothing() {
        grantLocation();
        // The device thinks it is punched in, but the stub holds no IN today, so it refuses the OUT.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", today()).commit();
        ActHome home = startHomeConnected();
        yes(tap(home, R.id.tr_in_out, "Are you sure you want to Out?"));
        simulateFix(18.5204, 73.8567);
        waitForCalls("add_in_out_details", 1);
        // The first attempt reaches the stub, which refuses it for lack of today's IN.
        assertEquals("Internal Server Error, \n Please Try Again..!", latestToast());

        // The second attempt fails because the endpoint throws; the app shows the same toast for a
        // refusal and for a failure.
        server.on("add_in_out_details", DOWN);
        yes(tap(home, R.id.tr_in_out, "Are you sure you want to Out?"));
        simulateFix(18.5204, 73.8567);
        waitForCalls("add_in_out_details", 2);
        assertEquals("Internal Server Error, \n Please Try Again..!", latestToast());

        // After both attempts, the device still counts as punched in and no restart was started.
        assertTrue(prefs().getBoolean("isAttend", false));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("OUT PUNCH", punchLabel(home));
        // The stub's punches store stays empty, so neither attempt was recorded.
        assertTrue(server.db.getAsJsonArray("punches").isEmpty());
    }

    @Test
    public void trackedPointsReachTheStubWithTheNextPunch() {
        // The service ends tracking for the day at 23:00: run at a zone where it is about noon.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        grantLocation();
        punchedInToday();
        ActHome home = startHomeConnected();
        simulateFix(18.5204, 73.8567);
        // The service asks for a fix every five minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        simulateFix(18.5304, 73.8567);
        // Both fixes must be stored locally before the OUT punch, which carries them.
        waitFor("two stored points", () -> storedPoints().size() == 2);

        yes(tap(home, R.id.tr_in_out, "Are you sure you want to Out?"));
        // No fix within locationTryTimeout (30 s): the last known one is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitForCalls("add_in_out_details", 1);
        // The OUT punch also uploads the stored points through addLocation, tagged with today's
        // transaction.
        waitForCalls("addLocation", 1);

        Map<String, String> sent = server.calls("add_in_out_details").get(0);
        assertEquals("18.53", sent.get("latitude"));
        JsonArray points = JsonParser.parseString(sent.get("locationHistoryString")).getAsJsonArray();
        assertEquals(2, points.size());
        JsonObject second = points.get(1).getAsJsonObject();
        // The stored address is the geocoded line followed by a newline.
        assertEquals("Road at 18.5304, 73.8567\n", second.get("address").getAsString());
        // From setAccuracy(8f) in simulateFix.
        assertEquals("8.0", second.get("accuracy").getAsString());
        assertEquals("gps", second.get("provider").getAsString());
        // The first point has no previous one, so its distance is 0.0; the second is 0.01° of
        // latitude on, about 1107 m.
        assertEquals("0.0", points.get(0).getAsJsonObject().get("distance").getAsString());
        assertEquals(1107, second.get("distance").getAsDouble(), 1);

        JsonArray routes = server.db.getAsJsonArray("routes");
        // The stub records one route per uploaded point, in the order sent, so index 1 is the
        // second fix and shares its time.
        assertEquals(2, routes.size());
        JsonObject route = routes.get(1).getAsJsonObject();
        assertEquals("101", route.get("userId").getAsString());
        assertEquals(today(), route.get("date").getAsString());
        assertEquals("7", route.get("dailyTranId").getAsString());
        assertEquals(second.get("time"), route.get("time"));
        // Once the stub accepts the upload, the local points are deleted.
        assertEquals(0, storedPoints().size());
        assertEquals("7", server.calls("addLocation").get(0).get("dailyTranId"));
    }

    @Test
    public void aFixIsTrackedEvenWhenNoAddressIsFound() {
        // Every geocoding call now throws an IOException.
        AddressGeocoder.offline = true;
        grantLocation();
        punchedInToday();
        startHomeConnected();
        // Starting the screen stores nothing; only a fix adds a point.
        assertEquals(0, storedPoints().size());
        simulateFix(18.5204, 73.8567);
        waitFor("the stored point", () -> storedPoints().size() == 1);
        JsonObject point = storedPoints().get(0).getAsJsonObject();
        assertEquals(18.5204, point.get("latitude").getAsDouble(), 0);
        // The failed lookup leaves the address empty while the point is still stored with its
        // coordinates.
        assertEquals("", point.get("address").getAsString());
    }

    @Test
    public void theTrackingNotificationOpensHomeAndItsStopActionEndsTracking() {
        grantLocation();
        MyLocationService service = Robolectric.buildService(MyLocationService.class).create().get();
        service.onBind(new Intent());
        // Registers the listener that the Stop tracking action is expected to remove.
        service.requestLocationUpdates();
        // The last client unbinding puts the service in the foreground with its notification.
        service.onUnbind(new Intent());
        Notification notification = shadowOf(service).getLastForegroundNotification();

        // Tapping the notification body opens ActHome.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(ActHome.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Stop tracking", notification.actions[0].title.toString());
        PendingIntent stop = notification.actions[0].actionIntent;
        assertTrue(shadowOf(stop).isServiceIntent());
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        // Delivering the action's saved intent removes the location listener and has the service
        // stop itself.
        service.onStartCommand(shadowOf(stop).getSavedIntent(), 0, 1);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void gpsAndNetworkChangesReachTheStubAfterAPunch() {
        grantLocation();
        ActHome home = startHomeConnected();
        // Each switch of the provider broadcasts PROVIDERS_CHANGED_ACTION.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both provider switches are stored locally first; they reach the stub only after a punch.
        waitFor("two events", () -> storedGpsEvents() == 2);

        yes(tap(home, R.id.tr_in_out, "Are you sure you want to In?"));
        simulateFix(18.5204, 73.8567);
        waitForCalls("add_in_out_details", 1);
        // The IN punch is followed by an addGpsInfo upload of the stored events.
        waitForCalls("addGpsInfo", 1);

        JsonArray events = server.db.getAsJsonArray("gpsEvents");
        // The events arrive in the order they happened: GPS off, then on.
        assertEquals(2, events.size());
        assertFalse(events.get(0).getAsJsonObject().get("gpsEnabled").getAsBoolean());
        JsonObject on = events.get(1).getAsJsonObject();
        assertTrue(on.get("gpsEnabled").getAsBoolean());
        assertEquals(LocationManager.PROVIDERS_CHANGED_ACTION, on.get("event").getAsString());
        assertEquals("101", on.get("userId").getAsString());
        // Once the stub accepts them, the local GPS rows are deleted.
        waitFor("uploaded events removed", () -> storedGpsEvents() == 0);
    }

    @Test
    public void farmerRowOffersTheInPunchWhenNotPunchedIn() {
        grantLocation();
        ActHome home = startHomeConnected();
        // When the user is not punched in, the farmer row offers the IN punch instead of opening
        // its screen.
        yes(tap(home, R.id.tr_farmer, "Currently you don't have done IN Punch, Do it Now?"));
        simulateFix(18.5204, 73.8567);
        waitForCalls("add_in_out_details", 1);

        assertEquals("1", server.calls("add_in_out_details").get(0).get("in_out_status"));
        assertEquals("You are punched in successfully...!", latestToast());
        assertTrue(prefs().getBoolean("isAttend", false));
        // After the punch, no fragment is placed in the content frame.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Writes a point straight into the local repository, with a fixed longitude and the current
     * time, without going through a fix.
     */
    private static void storePoint(double latitude) {
        MyLocation point = new MyLocation();
        point.setLatitude(latitude);
        point.setLongitude(73.8567);
        point.setTime(System.currentTimeMillis());
        new LocationRepository(context()).insertLocation(point);
    }

    @Test
    public void anAcceptedUploadRemovesOnlyTheRowsItSent() {
        grantLocation();
        ActHome home = startHomeConnected();
        yes(tap(home, R.id.tr_in_out, "Are you sure you want to In?"));
        simulateFix(18.5204, 73.8567);
        // Waiting for the punch's own uploads first means the call counts below start from one.
        waitForCalls("addGpsInfo", 1);
        waitForCalls("addLocation", 1);

        // The device stores one more row while each upload is in flight; it must stay for the next.
        String accepted = "{\"status\": true, \"message\": \"Added\", \"result\": \"success\"}";
        // Each handler stores a new row while the request is being handled, as if the device
        // recorded one mid-upload.
        server.on("addGpsInfo", params -> {
            new GpsRepository(context()).insertGpsInfo(new GpsInfo("android.intent.action.SCREEN_ON", true, true, 2L));
            return accepted;
        });
        server.on("addLocation", params -> {
            storePoint(18.5304);
            return accepted;
        });
        new GpsRepository(context()).insertGpsInfo(new GpsInfo("android.intent.action.SCREEN_OFF", true, true, 1L));
        UpdateGPSStatus.updateGpsStatus(context());
        waitForCalls("addGpsInfo", 2);
        // Only the SCREEN_OFF row that was sent is removed; the SCREEN_ON row stored during the
        // upload stays.
        waitFor("the sent event removed", () -> storedGpsEvents() == 1);

        storePoint(18.5204);
        UpdateBackgroundLocation.updateBackgroundLocation(context(), "7");
        waitForCalls("addLocation", 2);
        // Likewise, the 18.5204 point is removed while the 18.5304 point stored during the upload
        // remains.
        waitFor("the sent point removed", () -> storedPoints().size() == 1);

        // The home screen's own upload, with the transaction id of its punch.
        new LocationRepository(context()).getLocations(home);
        waitForCalls("addLocation", 3);
        // The third upload carries the point left over from the second, showing it was kept rather
        // than lost.
        assertEquals("18.5304", JsonParser.parseString(server.calls("addLocation").get(2).get("strAllLocations"))
                .getAsJsonArray().get(0).getAsJsonObject().get("latitude").getAsString());
        waitFor("the sent point removed", () -> storedPoints().size() == 1);
    }

    @Test
    public void uploadedRowsAreRemovedOnlyOnceTheStubAcceptsThem() {
        MyLocation point = new MyLocation();
        point.setLatitude(18.5204);
        point.setLongitude(73.8567);
        point.setTime(System.currentTimeMillis());
        new LocationRepository(context()).insertLocation(point);
        // The transaction id passed here is stored on the stub's route.
        UpdateBackgroundLocation.updateBackgroundLocation(context(), "7");
        waitForCalls("addLocation", 1);
        waitFor("uploaded point removed", () -> storedPoints().size() == 0);
        assertEquals("7", server.db.getAsJsonArray("routes").get(0).getAsJsonObject().get("dailyTranId").getAsString());

        // Both upload endpoints now throw, so neither upload is accepted.
        server.on("addLocation", DOWN);
        server.on("addGpsInfo", DOWN);
        // The same point is inserted again for a second upload.
        new LocationRepository(context()).insertLocation(point);
        new GpsRepository(context()).insertGpsInfo(new GpsInfo("android.intent.action.SCREEN_OFF", true, true, 1L));
        UpdateBackgroundLocation.updateBackgroundLocation(context(), "7");
        UpdateGPSStatus.updateGpsStatus(context());
        waitForCalls("addLocation", 2);
        waitForCalls("addGpsInfo", 1);
        // Failed uploads leave both local rows in place for a later retry.
        assertEquals(1, storedPoints().size());
        assertEquals(1, storedGpsEvents());
    }
}
