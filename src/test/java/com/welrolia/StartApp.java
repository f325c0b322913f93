/*
 * Runs one activity of the app under Robolectric with native graphics, draws its window into
 * target/screen.png and prints every visible text, including the text of pages handed to a
 * WebView. The activity's class is chosen by the activity system property, looked up in the
 * com.welrolia.making.activity package.
 */
package com.welrolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the stub server, then the activity named by -Dactivity (ActHome by default)
 * under Robolectric. Saves target/screen.png and prints the texts on screen. Run through ./start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "ActHome");
        // A name that is not an Activity subclass makes asSubclass throw ClassCastException before
        // anything starts.
        Class<? extends Activity> type = Class.forName("com.welrolia.making.activity." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The condition is true from the start; the sleep and settle that follow give pending
        // answers and images time to reach the views before drawing.
        waitFor("the first answers", () -> true);
        Thread.sleep(1500);
        settle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot shows the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (screenshot: target/screen.png) ==");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not shown, or sits inside a hidden parent, is skipped together with all
        // its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Robolectric has no web engine: print the page text that a WebView was given.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
            String html = new String(Base64.decode(shadowOf((WebView) view).getLastLoadData().data, Base64.DEFAULT));
            // Tags become spaces and runs of whitespace collapse to one, so "<p>Hi</p>" prints as
            // "Hi".
            System.out.println(html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
