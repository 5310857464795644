package com.dratebex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import replacement.AndroidKeyStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README: "Start"): the Application from the manifest, then the
 * launcher activity. With -Dtill.script="1;SIGN_ON;3;Coffee;Eat In;10;CASH" it presses each button in
 * turn (a caption or function code; a number no button shows is typed on the keypad; while a
 * dialog shows, its button, list item or text) and prints the screen's texts after each. Then it
 * writes a screenshot of the screen and prints the texts shown. -Dtill.license="email;licence code;location[;device id]"
 * stores the licensed till's identity first (the run's own, as a licensed till has it; the device id, default
 * "till-start", is the device's ANDROID_ID, so two runs are two tills); a script token
 * WAIT lets the till run for 3 seconds, half a minute on its clock (a scheduled back office sync and its results).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TillStart {

    @Test
    public void start() throws Exception {
        String[] license = (System.getProperty("till.license", "") + ";;;").split(";", -1);
        AndroidKeyStoreStandIn.install();
        if (!license[0].isEmpty()) {
            Context context = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, license[3].isEmpty() ? "till-start" : license[3]);
            context.getSharedPreferences("megal_license", Context.MODE_PRIVATE).edit().putString("email", license[0])
                    .putString("license_code", license[1]).putString("location_name", license[2]).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        for (String token : System.getProperty("till.script", "").split(";")) {
            if (token.trim().isEmpty()) continue;
            if (token.trim().equals("WAIT")) {
                for (int i = 0; i < 60; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
                }
            } else {
                MainActivityTest.press(activity, token.trim());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            System.out.println("> " + token.trim() + ": " + String.join(" | ", MainActivityTest.texts(shown, false)).replace('\n', ' '));
        }
        show(activity.getWindow().getDecorView(), new File(System.getProperty("till.screenshot", "target/till.png")));
    }

    static void show(View root, File png) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        for (String text : MainActivityTest.texts(root)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
