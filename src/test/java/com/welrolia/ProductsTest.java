/*
 * Drives the products screens through the home activity under Robolectric, against the test's
 * server: the category list, a category's product list, product details with their image slider
 * and language rows, and the carousel that opens when the catalogue holds one category. Each test
 * edits server.db before opening a screen. It then waits for the server calls it expects before
 * reading the fragment in the content frame. Helpers look up views inside whichever fragment is
 * shown, draw frames so RecyclerView rows exist, and idle the main looper so clicks and image
 * loads take effect. Images are told apart by bitmap width, read from each PNG's header.
 */
package com.welrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.welrolia.making.activity.ActHome;
import com.welrolia.making.fragment.FragmentCategoryProduct;
import com.welrolia.making.fragment.FragmentFullScreenViewActivity;
import com.welrolia.making.fragment.FragmentProductDetails;
import com.welrolia.making.fragment.FragmentProductList;
import com.welrolia.making.fragment.FragmentProductNew;

import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProductsTest extends AppTestCase {

    /**
     * Opens the side menu, then picks the products entry. Frames are drawn between the two clicks
     * so the menu's rows are laid out before the second click. The category request may still be
     * in flight on return, so callers wait for it themselves.
     */
    private ActHome openProducts() {
        ActHome home = startHome();
        click(home, R.id.ll_menu);
        drawFrames(home);
        click(home, R.id.tr_products);
        return home;
    }

    /**
     * Looks up whatever fragment fills the content frame now. It changes as screens open and as
     * the back stack pops, so helpers ask again each time instead of keeping a reference.
     */
    private static Fragment shown(ActHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Searches only the shown fragment's view, so an id used by several screens, such as
     * rv_category in both the category list and the product list, resolves to the current screen's
     * view. Throws a NullPointerException if the fragment has no view yet.
     */
    private static <T extends View> T view(ActHome home, int id) {
        return shown(home).getView().findViewById(id);
    }

    private static View row(ActHome home, int list, int position) {
        drawFrames(home);
        // Frames are drawn first because a RecyclerView creates view holders only during layout. A
        // position not yet laid out gives a null holder, and so a NullPointerException.
        return ((RecyclerView) view(home, list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(ActHome home, int list, int position) {
        row(home, list, position).performClick();
        // Idling the main looper runs the work the click posted, such as a fragment transaction,
        // before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Trims the server's catalogue to the one category at this index. */
    private void keepOnlyCategory(int index) {
        JsonArray single = new JsonArray();
        single.add(server.db.getAsJsonArray("catalogue").get(index));
        // The single-element array replaces the whole catalogue for the rest of the test. The
        // tests use index 1 for the sprinkler category and index 3 for a category without
        // products.
        server.db.add("catalogue", single);
    }

    /**
     * Waits until the image view shows the stub's image at this path (each has its own width).
     * Picasso hands loaded images over in batches after a delay, so the clock moves on meanwhile.
     */
    private static void waitForImage(String path, ImageView image) throws Exception {
        // A PNG begins with an 8-byte signature and the IHDR chunk, whose width is a 4-byte
        // big-endian field at offset 16. Only its low two bytes, 18 and 19, are combined, which
        // covers widths below 65536. For example, bytes 0x01 and 0x2C give 256 + 44 = 300.
        int width;
        try (InputStream in = ProductsTest.class.getResourceAsStream("/images/" + path)) {
            byte[] header = new byte[24];
            // Fails the test if the resource holds fewer than 24 bytes, or if one read call
            // returns fewer.
            assertEquals(24, in.read(header));
            width = ((header[18] & 0xff) << 8) | (header[19] & 0xff);
        }
        // Each check moves the main looper's clock on by 50 ms so Picasso's delayed delivery can
        // run. A placeholder, or a bitmap of another width, keeps the wait going; only a
        // BitmapDrawable of the expected width ends it.
        waitFor(path, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
        });
    }

    private static boolean placeholder(ImageView image) {
        Drawable drawable = image.getDrawable();
        // True only when the drawable was inflated from the noimage mipmap, which Robolectric's
        // shadow records. A null drawable or a loaded bitmap gives false.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == R.mipmap.noimage;
    }

    private static String html(WebView web) {
        // Takes the data last passed to loadData on the WebView and Base64-decodes it, so this
        // returns the markup only when the screen loads its HTML Base64-encoded.
        return new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
    }

    /** Leaves only the Sprinkler category on the server, so that its products open at once. */
    private ActHome openSingleCategory() {
        keepOnlyCategory(1);
        ActHome home = openProducts();
        waitForCalls("get_category_product_details", 1);
        // Frames are drawn after the category request so the carousel fragment, which opens in
        // place of the list, has laid out its rows.
        drawFrames(home);
        return home;
    }

    private ActHome openCategory(int position) {
        ActHome home = openProducts();
        // The category rows exist only once this answer arrives, so the tap must wait for it.
        waitForCalls("get_category_product_details", 1);
        tap(home, R.id.rv_category, position);
        return home;
    }

    /**
     * Rows 0 to 2 are checked against the first three catalogue entries and their images, and row
     * 3 must show the placeholder. isGetProduct reading false in prefs marks the catalogue as
     * stored.
     */
    @Test
    public void categoriesComeFromTheServerWithTheirImagesAndAreCachedForTheNextVisit() throws Exception {
        ActHome home = openProducts();
        waitForCalls("get_category_product_details", 1);
        assertTrue(shown(home) instanceof FragmentCategoryProduct);
        assertEquals("Category List", ((TextView) view(home, R.id.tvHeaderText)).getText().toString());
        assertEquals("Products", ((TextView) home.findViewById(R.id.tv_logo)).getText().toString());
        JsonArray catalogue = server.db.getAsJsonArray("catalogue");
        assertEquals(4, ((RecyclerView) view(home, R.id.rv_category)).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            JsonObject category = catalogue.get(i).getAsJsonObject();
            View row = row(home, R.id.rv_category, i);
            assertEquals(category.get("fld_category_name").getAsString(), text(row, R.id.tvLanguageName));
            waitForImage("category/" + category.get("fld_category_path").getAsString(), row.findViewById(R.id.iv_product));
        }
        assertTrue(placeholder(row(home, R.id.rv_category, 3).findViewById(R.id.iv_product)));
        assertEquals(false, prefs().getBoolean("isGetProduct", true));

        // A second visit. The call count staying at 1 shows that all four rows, including the
        // fourth category's name, come from the stored copy and not from a new request.
        click(home, R.id.tr_products);
        drawFrames(home);
        assertEquals("Pipes and Fittings", text(row(home, R.id.rv_category, 3), R.id.tvLanguageName));
        assertEquals(1, server.calls("get_category_product_details").size());
    }

    /**
     * Position 0 opens a product list whose first product loads its image and whose second shows
     * the placeholder. After going back, position 3 has no products, so the toast appears and the
     * category list stays shown.
     */
    @Test
    public void aCategoryListsItsProductsAndOneWithoutProductsGoesBack() throws Exception {
        ActHome home = openProducts();
        waitForCalls("get_category_product_details", 1);
        tap(home, R.id.rv_category, 0);
        assertTrue(shown(home) instanceof FragmentProductList);
        assertEquals("Drip Irrigation", ((TextView) view(home, R.id.tvLanguageName)).getText().toString());
        View first = row(home, R.id.rv_category, 0);
        assertEquals("Inline Drip Lateral 16mm", text(first, R.id.tvLanguageName));
        waitForImage("products/inline-drip.png", first.findViewById(R.id.iv_product));
        View second = row(home, R.id.rv_category, 1);
        assertEquals("Drip Kit", text(second, R.id.tvLanguageName));
        assertTrue(placeholder(second.findViewById(R.id.iv_product)));

        home.onBackPressed();
        tap(home, R.id.rv_category, 3);
        // Lets the tap's posted work finish so the toast and the shown fragment can be read.
        settle();
        assertEquals("No Match Record Found", latestToast());
        assertTrue(shown(home) instanceof FragmentCategoryProduct);
    }

    /**
     * The first product's id, 11, is sent to the details call. Two image paths give two slider
     * pages and two indicator dots. Picking the second language row replaces both the name and the
     * WebView's HTML. The second product has no images, so its slider has one page showing the
     * placeholder.
     */
    @Test
    public void productDetailsSlideItsImagesAndSwitchLanguages() throws Exception {
        ActHome home = openCategory(0);
        tap(home, R.id.rv_category, 0);
        waitForCalls("getProductDetailsByProductId", 1);
        assertTrue(shown(home) instanceof FragmentProductDetails);
        assertEquals("11", server.calls("getProductDetailsByProductId").get(0).get("productId"));
        ViewPager slider = view(home, R.id.viewPagerSlider);
        CirclePageIndicator dots = view(home, R.id.circlePagerIndicator);
        assertEquals(2, dots.getPageCount());
        waitForImage("products/inline-drip.png", slider.getChildAt(0).findViewById(R.id.imgSlider));
        waitForImage("products/inline-drip-roll.png", slider.getChildAt(1).findViewById(R.id.imgSlider));
        // Moving the pager must move the indicator with it, here to page 1.
        slider.setCurrentItem(1);
        assertEquals(1, dots.getCurrentPage());

        TextView name = view(home, R.id.tvProductName);
        WebView description = view(home, R.id.webProductDescription);
        assertEquals("Inline Drip Lateral 16mm", name.getText().toString());
        assertEquals("<p>Inline drip lateral with emitters every 40 cm.</p>", html(description));
        View marathi = row(home, R.id.rvLanguage, 1);
        assertEquals("Marathi", ((TextView) marathi).getText().toString());
        marathi.performClick();
        assertEquals("इनलाइन ड्रिप लॅटरल 16 मिमी", name.getText().toString());
        assertEquals("<p>दर 40 सेमीवर ड्रिपर असलेली लॅटरल.</p>", html(description));

        home.onBackPressed();
        tap(home, R.id.rv_category, 1);
        waitForCalls("getProductDetailsByProductId", 2);
        ViewPager noImages = view(home, R.id.viewPagerSlider);
        assertEquals(1, noImages.getAdapter().getCount());
        assertTrue(placeholder(noImages.getChildAt(0).findViewById(R.id.imgSlider)));
    }

    /**
     * The product list was built before the removal, so row 1 still shows and asks for id 12,
     * which the server no longer has. The server's message is toasted and the list is shown again.
     * Emptying productLanguages then makes even a known product come back with no languages.
     */
    @Test
    public void detailsGoBackWithTheMessageForAnUnknownProductOrOneWithoutLanguages() {
        ActHome home = openCategory(0);
        server.db.getAsJsonArray("catalogue").get(0).getAsJsonObject().getAsJsonArray("product").remove(1);
        tap(home, R.id.rv_category, 1);
        waitForCalls("getProductDetailsByProductId", 1);
        assertEquals("No product with id 12", latestToast());
        assertTrue(shown(home) instanceof FragmentProductList);

        server.db.add("productLanguages", new JsonArray());
        tap(home, R.id.rv_category, 0);
        waitForCalls("getProductDetailsByProductId", 2);
        assertEquals("No Records Found", latestToast());
        assertTrue(shown(home) instanceof FragmentProductList);
    }

    @Test
    public void detailsStayOpenWithAToastWhenTheServerFailsOrCannotBeReached() {
        // A handler that throws makes the server answer with an error. The details screen stays
        // open, with the toast.
        server.on("getProductDetailsByProductId", params -> {
            throw new IllegalStateException("database down");
        });
        ActHome home = openCategory(0);
        tap(home, R.id.rv_category, 0);
        waitForCalls("getProductDetailsByProductId", 1);
        assertEquals("Internal Server Error", latestToast());
        assertTrue(shown(home) instanceof FragmentProductDetails);

        home.onBackPressed();
        // With the base URL pointed at a local port where the connection is expected to fail, the
        // request never reaches the server, and the error_message string resource is toasted
        // instead.
        ClassGlobal.Base_Url = "http://127.0.0.1:1/";
        tap(home, R.id.rv_category, 0);
        waitFor("failure toast", () -> context().getString(R.string.error_message).equals(latestToast()));
        assertTrue(shown(home) instanceof FragmentProductDetails);
    }

    /**
     * With one category, the app skips the list and opens the carousel at once, with the first
     * product's name in the details. No details call is made, so the carousel works from the
     * product data that came with the catalogue.
     */
    @Test
    public void aSingleCategoryOpensItsProductsInTheCarousel() {
        ActHome home = openSingleCategory();
        assertTrue(shown(home) instanceof FragmentProductNew);
        RecyclerView carousel = view(home, R.id.recyclerViewProducts);
        assertEquals(2, carousel.getAdapter().getItemCount());
        assertEquals("Sprinkler Set", ((TextView) view(home, R.id.tvProductName)).getText().toString());
        assertEquals("Rain Gun", text(row(home, R.id.recyclerViewProducts, 1), R.id.tv_product_name));
        assertEquals(0, server.calls("getProductDetailsByProductId").size());
    }

    @Test
    public void aSingleCategoryWithoutProductsSaysNoMatch() {
        // Category 3 has no products, so the carousel fragment opens with nothing in it and shows
        // the toast.
        keepOnlyCategory(3);
        ActHome home = openProducts();
        waitForCalls("get_category_product_details", 1);
        assertTrue(shown(home) instanceof FragmentProductNew);
        assertEquals("No Match Record Found", latestToast());
    }

    /** Scrolls the Sprinkler carousel to item 1 and waits until it settles there and shows Rain Gun. */
    private static void settleOnRainGun(ActHome home) {
        ((RecyclerView) view(home, R.id.recyclerViewProducts)).smoothScrollToPosition(1);
        // Smooth scrolling spreads over several frames, so each check draws frames before it reads
        // the name the carousel fills in once it settles.
        waitFor("the carousel to settle", () -> {
            drawFrames(home);
            return "Rain Gun".equals(((TextView) view(home, R.id.tvProductName)).getText().toString());
        });
    }

    @Test
    public void theCarouselShrinksItemsOffCentreAndFillsTheDetailsFromTheSettledOrTappedItem() throws Exception {
        // The description must reach the WebView unchanged, as decoded by html, punctuation
        // included.
        String description = "<p>Rain gun covering 40 m: 100% of a plot, #1 for sugarcane.</p>";
        server.db.getAsJsonArray("catalogue").get(1).getAsJsonObject().getAsJsonArray("product").get(1)
                .getAsJsonObject().addProperty("fld_product_contents", description);
        ActHome home = openSingleCategory();
        // The centred item is at full scale and the next one at 0.7, within 0.01. Once item 1
        // settles, it becomes the full-size one.
        assertEquals(1f, row(home, R.id.recyclerViewProducts, 0).getScaleX(), 0.01f);
        assertEquals(0.7f, row(home, R.id.recyclerViewProducts, 1).getScaleX(), 0.01f);
        TextView name = view(home, R.id.tvProductName);
        ImageView large = view(home, R.id.imgProduct);

        settleOnRainGun(home);
        assertEquals(1f, row(home, R.id.recyclerViewProducts, 1).getScaleX(), 0.01f);
        assertEquals(description, html(view(home, R.id.webProductDescription)));
        waitForImage("products/rain-gun.png", large);

        // Tapping an item also fills the details, without scrolling to it first.
        tap(home, R.id.recyclerViewProducts, 0);
        assertEquals("Sprinkler Set", name.getText().toString());
        waitForImage("products/sprinkler.png", large);
    }

    /**
     * Clicking the large image opens the full-screen fragment, whose progress view must be gone
     * once the image has loaded. Going back must return to the carousel, so the helper can be
     * called again for another item.
     */
    private static void openLargeImageFullScreen(ActHome home, String path) throws Exception {
        view(home, R.id.imgProduct).performClick();
        settle();
        assertTrue(shown(home) instanceof FragmentFullScreenViewActivity);
        waitForImage(path, view(home, R.id.imgFullScreen));
        assertEquals(View.GONE, view(home, R.id.progressView).getVisibility());
        home.onBackPressed();
        settle();
        assertTrue(shown(home) instanceof FragmentProductNew);
    }

    @Test
    public void theCarouselShowsEachItemsFirstImageAndTheLargeImageOpensTheShownItemFullScreen() throws Exception {
        JsonArray products = server.db.getAsJsonArray("catalogue").get(1).getAsJsonObject().getAsJsonArray("product");
        // Each path lists two comma-separated files. Thumbnails and the large image use the first
        // one, so the two products get opposite orders to tell first from second.
        products.get(0).getAsJsonObject().addProperty("fld_product_path", "sprinkler.png,rain-gun.png");
        products.get(1).getAsJsonObject().addProperty("fld_product_path", "rain-gun.png,sprinkler.png");
        ActHome home = openSingleCategory();
        waitForImage("products/sprinkler.png", row(home, R.id.recyclerViewProducts, 0).findViewById(R.id.iv_product));
        waitForImage("products/rain-gun.png", row(home, R.id.recyclerViewProducts, 1).findViewById(R.id.iv_product));
        waitForImage("products/sprinkler.png", view(home, R.id.imgProduct));
        openLargeImageFullScreen(home, "products/sprinkler.png");

        settleOnRainGun(home);
        waitForImage("products/rain-gun.png", view(home, R.id.imgProduct));
        openLargeImageFullScreen(home, "products/rain-gun.png");
    }

    @Test
    public void aLargeImageThatFailsGetsThePlaceholderAndLeavesTheShownThumbnailsAlone() throws Exception {
        // Sprinkler Set's only image is a file the server lacks, so its thumbnail and the large
        // image end on the placeholder, while Rain Gun's row keeps its cached image.
        server.db.getAsJsonArray("catalogue").get(1).getAsJsonObject().getAsJsonArray("product").get(0)
                .getAsJsonObject().addProperty("fld_product_path", "missing.png");
        // Rain Gun's image is in Picasso's memory, as after an earlier visit, so its row shows it at once.
        CountDownLatch cached = new CountDownLatch(1);
        // fetch loads the image into Picasso's cache without any target view. The latch counts
        // down on success, and the wait idles the looper in 50 ms steps so that callback is
        // delivered.
        Picasso.get().load(ClassGlobal.IMAGE_URL + "products/rain-gun.png").fetch(new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                cached.countDown();
            }
        });
        waitFor("the cached image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cached.getCount() == 0;
        });
        ActHome home = openSingleCategory();
        View rainGun = row(home, R.id.recyclerViewProducts, 1);
        // The row's spinner goes when the large image, Sprinkler Set's, has failed.
        waitFor("the large image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rainGun.findViewById(R.id.progressView).getVisibility() == View.GONE;
        });
        waitForImage("products/rain-gun.png", rainGun.findViewById(R.id.iv_product));
        assertTrue(placeholder(view(home, R.id.imgProduct)));
        assertTrue(placeholder(row(home, R.id.recyclerViewProducts, 0).findViewById(R.id.iv_product)));
    }

    /**
     * With no active network, the screen makes no request and lists no rows. Back online but with
     * an unreachable base URL, the Volley error's text is toasted and isGetProduct stays true, so
     * nothing was stored. The call counts of 1 and then 2 show that the unreachable attempt never
     * reached the server and that the empty answer was not kept.
     */
    @Test
    public void theCatalogueIsNotCachedOfflineAfterAnErrorOrWhenEmptyWhichSaysNoMatch() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back once the offline part is done.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        ActHome home = openProducts();
        settle();
        assertEquals(0, server.calls("get_category_product_details").size());
        assertEquals(0, ((RecyclerView) view(home, R.id.rv_category)).getChildCount());

        shadowOf(manager).setActiveNetworkInfo(online);
        ClassGlobal.Base_Url = "http://127.0.0.1:1/";
        click(home, R.id.tr_products);
        waitFor("error toast", () -> String.valueOf(latestToast()).startsWith("com.android.volley.NoConnectionError"));
        assertEquals(true, prefs().getBoolean("isGetProduct", true));

        ClassGlobal.Base_Url = server.url();
        JsonArray catalogue = server.db.getAsJsonArray("catalogue");
        server.db.add("catalogue", new JsonArray());
        click(home, R.id.tr_products);
        waitForCalls("get_category_product_details", 1);
        assertEquals("No Match Record Found", latestToast());

        server.db.add("catalogue", catalogue);
        click(home, R.id.tr_products);
        waitForCalls("get_category_product_details", 2);
        assertEquals(4, ((RecyclerView) view(home, R.id.rv_category)).getAdapter().getItemCount());
    }

    @Test
    public void categoriesThatArriveAfterTheScreenTurnedAreListedByTheNewScreen() {
        // The activity returned is the one on screen after the turn. The late answer must fill its
        // list with four rows and also store the catalogue.
        ActHome home = turnWhileLoading(R.id.tr_products, "get_category_product_details",
                params -> server.db.getAsJsonArray("catalogue"));
        assertEquals(4, ((RecyclerView) view(home, R.id.rv_category)).getAdapter().getItemCount());
        assertEquals(false, prefs().getBoolean("isGetProduct", true));
    }

    @Test
    public void aSingleCategoryThatArrivesWhileTheAppIsAwayIsOpenOnReturn() {
        // The latch holds the answer until the activity has paused and stopped. The wait on
        // isGetProduct shows the catalogue arrived and was stored while stopped. After start and
        // resume, the single category's carousel must be open.
        keepOnlyCategory(1);
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class);
        CountDownLatch held = openWhileHeld(controller, R.id.tr_products, "get_category_product_details",
                params -> server.db.getAsJsonArray("catalogue"));
        controller.pause().stop();
        held.countDown();
        waitFor("the catalogue", () -> !prefs().getBoolean("isGetProduct", true));
        controller.start().resume();
        assertTrue(shown(controller.get()) instanceof FragmentProductNew);
        assertEquals("Sprinkler Set", ((TextView) view(controller.get(), R.id.tvProductName)).getText().toString());
    }
}
