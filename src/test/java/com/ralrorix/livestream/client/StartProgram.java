/*
 * Launches the start page under Robolectric with a local BackendServer and a running Box, then
 * reports what the page shows. Every visible text goes to standard output, and a 480×800 PNG
 * rendering is saved to target/start-page.png. The server and the box are started before the
 * activity is built, so the page's setup already finds them. Both are stopped in the finally
 * block, even when building, rendering or writing the picture throws.
 */
package com.ralrorix.livestream.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorix.livestream.client.ui.StartPageActivityUI;
import com.telteria.client.Telteria;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;
import standin.Box;

/**
 * The start command (see README): the host's part of starting the program. Robolectric creates
 * BaseApplication and this launches the launcher activity, with the stand-ins running; it prints the
 * texts the launcher shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        // Runs before the box starts, so whatever it clears cannot remove data the box writes for
        // this run.
        Telteria.clearAll();
        Box box = new Box("00:11:22:33:44:55");
        box.start();
        try {
            StartPageActivityUI page = Robolectric.buildActivity(StartPageActivityUI.class).setup().get();
            View root = page.getWindow().getDecorView();
            printTexts(root);
            // The decor view is not attached to a real window, so it is measured and laid out by
            // hand at the bitmap's own 480×800 size. Without this it would draw at zero size into
            // the picture.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start-page.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/start-page.png");
        } finally {
            box.stop();
            server.stop();
        }
    }

    /**
     * Depth-first walk over the view tree. isShown() only filters which texts are printed;
     * ViewGroups are always descended, even hidden ones, so a visible text is never missed.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
