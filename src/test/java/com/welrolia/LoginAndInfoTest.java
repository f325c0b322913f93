/*
 * Robolectric tests that drive the home activity through its drawer rows against the test server:
 * login and logout, the menu rows for each role, the cached organization pages, notifications,
 * social links, the start-up version check and exit. Each test starts ActHome, clicks rows and
 * waits for named server calls to reach a count. It then checks saved preferences, view text and
 * visibility, toasts, dialogs or the next started activity. Login, logout and the home row finish
 * the activity, so several tests start the home a second time, because only a fresh start shows
 * the new stored state.
 */
package com.welrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrolia.making.activity.ActHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginAndInfoTest extends AppTestCase {

    /**
     * Finds the view under the given root and casts it to TextView. A wrong id gives null and a
     * non-text view fails the cast, so either one fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so views in the drawer and views in the current
     * fragment can both be read by id.
     */
    private static String text(ActHome home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /**
     * The WebView was loaded with Base64-encoded data, so the last loaded data is decoded back to
     * the HTML string before it is compared with the stored organization field.
     */
    private static String shownHtml(WebView webView) {
        return new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT));
    }

    /**
     * The row's resource entry name is the assertion message, so a failure names the row whose
     * visibility is wrong rather than only its numeric id.
     */
    private static void assertRows(ActHome home, int visibility, int... rows) {
        for (int row : rows) {
            assertEquals(home.getResources().getResourceEntryName(row), visibility, home.findViewById(row).getVisibility());
        }
    }

    /**
     * Only fills both fields and taps the button; callers wait for the "login" call themselves
     * whenever a request is expected to be sent.
     */
    private static void submitLogin(ActHome home, String name, String password) {
        ((EditText) home.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) home.findViewById(R.id.et_password)).setText(password);
        click(home, R.id.btn_login);
    }

    /**
     * A restart is seen as ActHome being the next started activity while the current instance is
     * finishing; both checks are needed because finishing alone could also mean an exit.
     */
    private static void assertRestarted(ActHome home) {
        assertEquals(ActHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * The click only posts the dialog's work, so the main looper is idled to run the listener
     * (clearing prefs, restarting, finishing) before the caller checks its effects.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a string field of the organization record in the server's data, which is the value the
     * page and dialog tests expect to see shown.
     */
    private String organization(String key) {
        return server.db.getAsJsonObject("organization").get(key).getAsString();
    }

    @Test
    public void loginStoresTheUserAndRestartsHomeWithTheirNameAndRows() {
        ActHome home = startHome();
        click(home, R.id.tr_login);
        submitLogin(home, "ravi", "ravi@123");
        // The login request runs asynchronously, so the test waits until the server has received
        // it before reading what the answer stored.
        waitForCalls("login", 1);
        assertEquals("101", prefs().getString("user_id", ""));
        assertEquals("Ravi Patil", prefs().getString("user_name", ""));
        assertEquals("Employee", prefs().getString("user_type", ""));
        assertTrue(prefs().getBoolean("is_login", false));
        assertEquals(30, prefs().getInt("locationTryTimeout", 0));
        // An employee answer stores no state key; only the dealer login below stores one.
        assertFalse(prefs().contains("userState"));
        assertRestarted(home);

        // The stored login is only read when the activity starts, so the name, the LOGOUT label
        // and the employee rows appear in this second instance.
        ActHome again = startHome();
        assertEquals("Ravi Patil", text(again, R.id.tv_navUserName));
        assertEquals("LOGOUT", text(again, R.id.tv_login));
        assertRows(again, View.VISIBLE, R.id.tr_farmer, R.id.tr_in_out, R.id.trSalesOrder);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServerMessageForAWrongPassword() {
        ActHome home = startHome();
        click(home, R.id.tr_login);
        // A name of a single space is refused like an empty one, so the name is checked after
        // trimming.
        submitLogin(home, " ", "ravi@123");
        assertEquals("Please Enter User Name..!", latestToast());
        submitLogin(home, "ravi", "");
        assertEquals("Please Enter Password..!", latestToast());
        // Neither refused attempt reached the server; the check happens before any request is
        // built.
        assertEquals(0, server.calls("login").size());

        submitLogin(home, "ravi", "wrong");
        waitForCalls("login", 1);
        // For a wrong password the server's message is toasted, nothing is stored and the activity
        // is not restarted.
        assertEquals("Invalid user name or password", latestToast());
        assertFalse(prefs().getBoolean("is_login", false));
        assertFalse(home.isFinishing());
    }

    @Test
    public void dealerLoginAlsoStoresTheStateAndGetsTheDealerRows() {
        ActHome home = startHome();
        click(home, R.id.tr_login);
        submitLogin(home, "krishna", "krishna@123");
        waitForCalls("login", 1);
        assertEquals("Dealer", prefs().getString("user_type", ""));
        // Only the dealer login stores the user's state value, next to the user type.
        assertEquals("27", prefs().getString("userState", ""));
        assertRestarted(home);

        ActHome dealer = startHome();
        assertRows(dealer, View.VISIBLE, R.id.trSalesOrder, R.id.trOrderHistory, R.id.trEnquiry, R.id.trUserGuide, R.id.trSchemes);
        assertRows(dealer, View.GONE, R.id.tr_farmer, R.id.tr_dealer_enquiry, R.id.tr_in_out, R.id.trTargetAchievement,
                R.id.tr_expenses_master, R.id.trLocations);
    }

    @Test
    public void logoutAfterConfirmClearsTheLoginAndRestartsLoggedOut() {
        // The test starts already logged in as user "101", so the same row acts as logout instead
        // of opening the login form.
        logIn("101");
        ActHome home = startHome();
        click(home, R.id.tr_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to logout?", shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Logout removes the keys outright rather than setting is_login to false, so contains() is
        // false for both.
        assertFalse(prefs().contains("user_id"));
        assertFalse(prefs().contains("is_login"));
        assertRestarted(home);

        ActHome again = startHome();
        assertEquals("LOGIN", text(again, R.id.tv_login));
        // With nobody logged in, both the name view and the employee rows are hidden.
        assertRows(again, View.GONE, R.id.tv_navUserName, R.id.tr_farmer);
    }

    @Test
    public void roleMenusForAFieldEmployeeAndForAdmin() {
        logIn("101");
        ActHome field = startHome();
        assertRows(field, View.VISIBLE, R.id.tr_farmer, R.id.tr_dealer_enquiry, R.id.trSalesOrder, R.id.trTargetAchievement,
                R.id.trOrderHistory, R.id.tr_in_out, R.id.tr_expenses_master, R.id.trUserGuide, R.id.trEnquiry);
        assertRows(field, View.GONE, R.id.trLocations, R.id.tr_expenses_list);

        // Prefs are cleared and written synchronously with commit so that none of the employee's
        // values are left over when the admin login is checked.
        prefs().edit().clear().commit();
        logIn("1");
        ActHome admin = startHome();
        assertRows(admin, View.VISIBLE, R.id.trLocations);
        assertRows(admin, View.GONE, R.id.tr_farmer, R.id.tr_dealer_enquiry, R.id.trSalesOrder, R.id.trTargetAchievement,
                R.id.trOrderHistory, R.id.tr_in_out, R.id.tr_expenses_master, R.id.trUserGuide, R.id.trEnquiry);
    }

    @Test
    public void userGuideRowShowsTheCachedGuideUntilClosed() {
        logIn("101");
        ActHome home = startHome();
        // A logged-in start is waited on for two organization calls, while the logged-out page
        // test below waits for one.
        waitForCalls("getOrganizationDetails", 2);
        click(home, R.id.trUserGuide);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(organization("organizationUserGuideLine"), shownHtml(dialog.findViewById(R.id.wvUserGuide)));
        // The close icon dismisses the guide dialog; nothing else is needed to hide it.
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstStartShowsTheGuideOnceAndTheLocationPageUntilAllowed() {
        logIn("101");
        startHome();
        waitForCalls("getOrganizationDetails", 2);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(organization("organizationUserGuideLine"), shownHtml(guide.findViewById(R.id.wvUserGuide)));
        // The location page is kept in a static field of ActHome, so a later start that builds a
        // new page replaces this reference, which the identity checks below rely on.
        Dialog page = ActHome.popup_dialog;
        assertTrue(page.isShowing());
        page.findViewById(R.id.txtNoThanks).performClick();
        assertFalse(page.isShowing());

        // The second start shows no new guide, since the latest dialog is still the first one, but
        // it builds a fresh location page because the first was declined.
        startHome();
        assertSame(guide, ShadowAlertDialog.getLatestAlertDialog());
        assertNotSame(page, ActHome.popup_dialog);
        page = ActHome.popup_dialog;
        assertTrue(page.isShowing());
        page.findViewById(R.id.txtPermission).performClick();
        assertFalse(page.isShowing());

        // After the permission was allowed, a third start builds neither a new page nor a new
        // guide.
        startHome();
        assertSame(page, ActHome.popup_dialog);
        assertSame(guide, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutUsAndContactUsShowTheCachedOrganizationPages() {
        ActHome home = startHome();
        // Logged out, one organization call has to finish before the rows can show the cached
        // content.
        waitForCalls("getOrganizationDetails", 1);
        click(home, R.id.tr_about_us);
        assertEquals("About Us", text(home, R.id.tvHeaderText));
        assertEquals(organization("organizationAboutUs"), shownHtml(home.findViewById(R.id.webview)));
        click(home, R.id.tr_contactus);
        assertEquals("Contact Us", text(home, R.id.tvHeaderText));
        assertEquals(organization("organizationContactUs"), shownHtml(home.findViewById(R.id.webview)));
    }

    @Test
    public void aboutUsAndContactUsWithNothingCachedSayNoData() {
        server.db.getAsJsonObject("organization").addProperty("organizationAboutUs", "");
        server.db.getAsJsonObject("organization").addProperty("organizationContactUs", "");
        ActHome home = startHome();
        waitForCalls("getOrganizationDetails", 1);
        click(home, R.id.tr_about_us);
        // With the field blank the row only toasts and opens no page.
        assertEquals("No About Us Data Found..!", latestToast());
        click(home, R.id.tr_contactus);
        assertEquals("No Contact Us Data Found..!", latestToast());
    }

    @Test
    public void notificationsListTheUsersOwnAndTheGeneralOnes() {
        logIn("101");
        ActHome home = startHome();
        click(home, R.id.tr_notifications);
        waitForCalls("getNotificationList", 1);
        // The request carries the user id and the login flag, both sent as strings.
        assertEquals("101", server.calls("getNotificationList").get(0).get("userId"));
        assertEquals("true", server.calls("getNotificationList").get(0).get("isLogin"));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Two entries come back: one for this user and one general notification.
        assertEquals(2, list.getAdapter().getItemCount());
        // drawFrames lays out the list so the RecyclerView creates its child rows; before that
        // getChildAt returns null.
        drawFrames(home);
        View first = list.getChildAt(0);
        // Serial numbers start at 1 and follow the list position.
        assertEquals("1", text(first, R.id.tv_sr_no));
        assertEquals("01-12-2026 10:30 AM", text(first, R.id.tv_noti_date));
        assertEquals("New drip catalogue", text(first, R.id.tv_noti_title));
        assertEquals("The new drip irrigation catalogue is in the Products menu.", text(first, R.id.tv_noti));
        assertEquals("2", text(list.getChildAt(1), R.id.tv_sr_no));
        assertEquals("Target for December", text(list.getChildAt(1), R.id.tv_noti_title));
        assertEquals(View.GONE, home.findViewById(R.id.tvNoRecords).getVisibility());
    }

    @Test
    public void noNotificationsSaysSo() {
        // Replacing the stored notifications with an empty array makes the server answer with no
        // entries.
        server.db.add("notifications", new JsonArray());
        ActHome home = startHome();
        click(home, R.id.tr_notifications);
        waitForCalls("getNotificationList", 1);
        assertEquals("No notifications found..!", latestToast());
        // An empty answer gives both the toast and the visible no-records label.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoRecords).getVisibility());
    }

    @Test
    public void notificationsThatFailAfterTheScreenTurnedAreToldByTheNewScreen() {
        logIn("101");
        // The handler throws, so the server fails this call; the error toast has to come from the
        // activity recreated after the turn.
        turnWhileLoading(R.id.tr_notifications, "getNotificationList", params -> {
            throw new IllegalStateException("database down");
        });
        assertEquals("Internal server error..\nPlease try again..", latestToast());
    }

    @Test
    public void socialRowsOpenTheAppOrElseTheWebAddress() {
        ActHome home = startHome();
        click(home, R.id.trSocial);
        // A browser only: neither app is installed, and starting an intent nothing handles fails.
        for (String url : new String[]{"https://www.facebook.com/examplepage/", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"}) {
            // A plain resolver is registered for each web address so that those view intents can
            // be started.
            shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
        }
        // With activity checks on, starting an intent that nothing resolves fails, which keeps the
        // web addresses as the only links that can open.
        shadowOf(home.getApplication()).checkActivities(true);
        click(home, R.id.tr_facebook);
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/examplepage/", facebook.getDataString());
        click(home, R.id.tr_youtube);
        Intent youtube = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", youtube.getDataString());

        // Installing a package under that name makes the row build the app link instead of the web
        // address.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.versionCode = 3002850;
        shadowOf(context().getPackageManager()).installPackage(app);
        // Checks are switched off because no resolver is registered for the app link.
        shadowOf(home.getApplication()).checkActivities(false);
        click(home, R.id.tr_facebook);
        // The app link wraps the web address as its href parameter.
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplepage/", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void startUpOffersANewerVersionAndSendsTheDeviceInfo() {
        // The server's version code 2 is higher than the app's, so start-up offers the update.
        server.db.getAsJsonObject("appVersion").addProperty("versionCode", 2);
        logIn("101");
        startHome();
        waitForCalls("getAppVersion", 1);
        waitForCalls("updateMobileInfo", 1);
        assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The server keeps the device info that was sent under the user id.
        JsonObject info = server.db.getAsJsonObject("mobileInfo").getAsJsonObject("101");
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.get("model").getAsString());
        assertEquals("1.0", info.get("apkVersion").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.get("apiVersion").getAsString());
        assertEquals(Build.VERSION.RELEASE, info.get("sdkVersion").getAsString());
    }

    @Test
    public void startUpOffersNoUpdateForTheSameVersionAndSendsNoInfoLoggedOut() {
        startHome();
        waitForCalls("getAppVersion", 1);
        // With the same version no dialog is shown at all, and while logged out no device info is
        // sent.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, server.calls("updateMobileInfo").size());
    }

    @Test
    public void homeRowRestartsAndBackAsksBeforeExiting() {
        ActHome home = startHome();
        // The home row restarts the activity even when the home screen is already showing.
        click(home, R.id.tr_home);
        assertRestarted(home);

        ActHome again = startHome();
        click(again, R.id.tr_about_us);
        // The first back press pops the About Us fragment; idling lets the pop finish, and no
        // dialog appears.
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, again.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // With the back stack empty, the next back press asks before exiting instead of closing at
        // once.
        again.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit?", shadowOf(exit).getMessage().toString());
        press(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }
}
