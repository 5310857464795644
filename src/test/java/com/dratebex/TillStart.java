package com.dratebex;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric (README: "Start"): the Application from the manifest, then the
 * launcher activity. With -Dtill.script="1;SIGN_ON;3;Coffee;10;CASH" it presses each button in
 * turn (a caption or function code; a number no button shows is typed on the keypad; while a
 * dialog shows, its button, list item or text) and prints the screen's texts after each. Then it
 * writes a screenshot of the screen and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TillStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        for (String token : System.getProperty("till.script", "").split(";")) {
            if (token.trim().isEmpty()) continue;
            MainActivityTest.press(activity, token.trim());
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
