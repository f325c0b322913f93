/*
 * Startup tests for ActHome and ActHomeNew. They check that the organization pages are fetched
 * once, shown on the home WebView and cached through SharedPreferencesGlobal. They also check that
 * the menu button opens the drawer with only the logged-out rows visible, and that ActHomeNew
 * lists its four menu entries in order.
 */
package com.welrolia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.making.activity.ActHome;
import com.welrolia.making.activity.ActHomeNew;
import com.welrolia.utils.SharedPreferencesGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTestCase {

    private static String shownHtml(ActHome home) {
        // The WebView's last load data is Base64, so it is decoded before being compared with the
        // stored HTML.
        String data = shadowOf((WebView) home.findViewById(R.id.webViewHome)).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    @Test
    public void startFetchesTheOrganizationPagesOnceAndShowsTheHomePage() {
        ActHome home = startHome();
        waitForCalls("getOrganizationDetails", 1);
        String homeHtml = server.db.getAsJsonObject("organization").get("organizationHome").getAsString();
        assertEquals(homeHtml, shownHtml(home));
        SharedPreferencesGlobal cache = SharedPreferencesGlobal.getInstance(home);
        assertEquals(server.db.getAsJsonObject("organization").get("organizationAboutUs").getAsString(), cache.getAboutUsData());
        assertEquals(server.db.getAsJsonObject("organization").get("organizationContactUs").getAsString(), cache.getContactUsData());
        assertEquals(server.db.getAsJsonObject("organization").get("organizationUserGuideLine").getAsString(), cache.getUserGuidelineData());

        // A second start reads the cached pages: it still shows the home HTML while the call count
        // stays at 1.
        ActHome again = startHome();
        settle();
        assertEquals(homeHtml, shownHtml(again));
        assertEquals(1, server.calls("getOrganizationDetails").size());
    }

    @Test
    public void emptyHomeAndGuidePagesAreFetchedOnce() {
        // Even with the home and guideline pages empty, the details are fetched only once.
        server.db.getAsJsonObject("organization").addProperty("organizationHome", "");
        server.db.getAsJsonObject("organization").addProperty("organizationUserGuideLine", "");
        startHome();
        waitForCalls("getOrganizationDetails", 1);
        settle();
        assertEquals(1, server.calls("getOrganizationDetails").size());
    }

    @Test
    public void menuButtonOpensTheDrawerWithTheLoggedOutRows() {
        ActHome home = startHome();
        click(home, R.id.ll_menu);
        drawFrames(home);
        // The drawer opens from the right edge.
        assertEquals(true, ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.RIGHT));
        assertEquals("LOGIN", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
        for (int row : new int[]{R.id.tr_login, R.id.trEnquiry, R.id.tr_contactus, R.id.tr_about_us, R.id.tr_notifications,
                R.id.tr_gallery, R.id.trSocial, R.id.tr_products}) {
            assertEquals(View.VISIBLE, home.findViewById(row).getVisibility());
        }
        // Rows for logged-in work, such as Farmer, Locations and Schemes, stay GONE until someone
        // logs in.
        for (int row : new int[]{R.id.tr_farmer, R.id.tr_in_out, R.id.trSalesOrder, R.id.trTargetAchievement,
                R.id.trOrderHistory, R.id.trLocations, R.id.trSchemes}) {
            assertEquals(View.GONE, home.findViewById(row).getVisibility());
        }
    }

    @Test
    public void actHomeNewListsTheFourMenuEntriesInOrder() {
        ActHomeNew activity = Robolectric.buildActivity(ActHomeNew.class).setup().get();
        RecyclerView menu = activity.findViewById(R.id.recyclerMenu);
        String[] expected = {"Crop Irrigation", "Sprinkler Irrigation", "Pipes", "Mulching Paper"};
        // The adapter must hold exactly four entries, and each bound row is checked by position.
        assertEquals(expected.length, menu.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) menu.getChildAt(i).findViewById(R.id.tvMenuName)).getText().toString());
        }
    }
}
