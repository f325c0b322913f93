package com.welrolia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.Manifest;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.welrolia.making.activity.ActHome;
import com.welrolia.stubserver.StubServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stub server on a free port and points the app at it, and runs the app's screens
 * under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0).start();
        ClassGlobal.Base_Url = server.url();
        ClassGlobal.IMAGE_URL = server.url() + "images/";
        // Robolectric does not start the manifest's providers; Picasso.get() needs this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
    }

    /** Stores the login of a seeded user under the keys that FragmentLogin writes. */
    protected void logIn(String userId) {
        for (JsonElement element : server.db.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_id").getAsString().equals(userId)) {
                prefs().edit().putString("user_id", userId)
                        .putString("user_name", user.get("user_name").getAsString())
                        .putString("user_type", user.get("user_type").getAsString())
                        .putString("userState", user.get("userState").getAsString())
                        .putInt("locationTryTimeout", user.get("locationTryTimeout").getAsInt())
                        .putBoolean("is_login", true).commit();
                return;
            }
        }
        throw new AssertionError("no seeded user " + userId);
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Makes (latitude, longitude) the device's last known GPS and network fix. */
    protected static void setLastLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static ActHome startHome() {
        return Robolectric.buildActivity(ActHome.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while the server and the app's threads work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app has made n requests to the endpoint and their answers are handled. */
    protected void waitForCalls(String endpoint, int n) {
        waitFor(endpoint, () -> server.calls(endpoint).size() >= n);
        settle();
    }

    /** Lets the answers in flight arrive and be handled. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a second of frames: Robolectric does not draw, and drawer animations settle in draw. */
    protected static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }

    /**
     * Starts the home screen and opens the drawer row while the endpoint holds its answer back until
     * the latch is counted down; returns once the screen's request has reached the server.
     */
    protected CountDownLatch openWhileHeld(ActivityController<ActHome> controller, int row, String endpoint,
                                           StubServer.Endpoint answer) {
        CountDownLatch held = new CountDownLatch(1);
        server.on(endpoint, params -> {
            held.await();
            return answer.handle(params);
        });
        ActHome home = controller.setup().get();
        click(home, R.id.ll_menu);
        drawFrames(home);
        click(home, row);
        waitFor(endpoint, () -> server.calls(endpoint).size() == 1);
        return held;
    }

    /** Turns the screen (the activity is made anew, as on rotation) while the opened screen's answer is held. */
    protected ActHome turnWhileLoading(int row, String endpoint, StubServer.Endpoint answer) {
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class);
        CountDownLatch held = openWhileHeld(controller, row, endpoint, answer);
        controller.recreate();
        held.countDown();
        waitForCalls(endpoint, 2);
        return controller.get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view is not shown", view.isShown() || view.getVisibility() == View.VISIBLE);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
