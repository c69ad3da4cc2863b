/*
 * Waits on the looper until the startup answer fills "startUpData" or ten seconds pass, prints the
 * screen's texts, then draws the decor view into a fixed 480x800 bitmap and writes it as PNG.
 * printMenu walks the reside menu tree depth-first, and for each ResideMenuItem findText supplies
 * the label.
 */
package com.special.ResideMenuDemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.madmadgroup.godtaxi.R;
import com.special.ResideMenu.ResideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: the host's part of running the app. It launches MenuActivity in Robolectric
 * against the API stand-in named by -Dtaxi.api.host, lets the startup answer arrive, prints what the
 * screen shows and saves it as target/app-start.png. Run by the README's command; the normal test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowToastWithView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and
        // preferences exist before the loop reads them.
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        SharedPreferences startUp = activity.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
        // The loop ends quietly at the deadline; an answer that never comes prints empty hotlines
        // instead of failing.
        long end = System.currentTimeMillis() + 10000;
        while (startUp.getString("redClientHotline", "").isEmpty() && System.currentTimeMillis() < end) {
            // Each pass runs callbacks already posted to the main looper, and the 50 ms sleep
            // gives the network thread time before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.print("Side menu:");
        printMenu(activity.getResideMenu());
        System.out.println();
        System.out.println(((TextView) activity.findViewById(R.id.activeUser)).getText());
        System.out.println("News: " + ((TextView) activity.findViewById(R.id.topNewsLabel)).getText());
        System.out.println("Hotlines: " + startUp.getString("redClientHotline", "") + ", "
                + startUp.getString("greenClientHotline", "") + ", " + startUp.getString("blueClientHotline", ""));

        // Measuring and laying out explicitly at 480x800 gives the decor view bounds that match
        // the bitmap, whatever size the emulated display has.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the JVM's working directory, and target must already
        // exist or the stream cannot be opened.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    // Recursion stops at each ResideMenuItem, so its inner views are not visited again, and leaves
    // of any other type print nothing.
    private static void printMenu(View view) {
        if (view instanceof ResideMenuItem) {
            System.out.print(" [" + findText((ViewGroup) view) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printMenu(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // Only direct children are checked, and the first TextView wins; an item without one prints as
    // empty brackets.
    private static CharSequence findText(ViewGroup row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                return ((TextView) row.getChildAt(i)).getText();
            }
        }
        return "";
    }
}
