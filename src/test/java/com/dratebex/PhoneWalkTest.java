/*
 * Walks the till on a small phone screen by simulated finger touches instead of direct clicks,
 * from the sign-on prompt through the admin dialogs to the table plan and out again. Every touch
 * goes through touch(). It uses find() to locate the TextView with that exact text and scrolls it
 * into view. It then uses onScreen() and place() to check the view has a size and lies inside the
 * root, and checks that its lines break only after whitespace. reached() confirms the touch point
 * lands on that view before the down and up events are dispatched. Dialog steps use dialog(),
 * which checks the title of the latest AlertDialog and returns its decor view as the root.
 */
package com.dratebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The till on a phone of 360 x 740 dp, walked by touch from its start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

    @Test
    public void signsOnAndReachesTheAdminFormsAndTheTablePlanByTouch() {
        // visible() attaches the window, so views get real sizes and window locations that the
        // bounds checks rely on.
        MainActivity till = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        onScreen(till.getWindow().getDecorView(), "Type your login code and press SIGN ON.");
        touch(till.getWindow().getDecorView(), "1");
        touch(till.getWindow().getDecorView(), "SIGN ON");
        onScreen(till.getWindow().getDecorView(), "Operator: Admin");
        touch(till.getWindow().getDecorView(), "ADMIN");
        // Each dialog() call checks the latest dialog's title, so these steps must run in this
        // order: ADMIN, then Users, then User.
        touch(dialog("ADMIN"), "Users");
        touch(dialog("Users"), "New");
        touch(dialog("User"), "Cancel");
        touch(till.getWindow().getDecorView(), "TABLE PLAN");
        // Robolectric records the started activity instead of launching it, so the plan is built
        // from the recorded intent.
        Intent started = shadowOf(till).getNextStartedActivityForResult().intent;
        assertEquals(FloorPlanActivity.class.getName(), started.getComponent().getClassName());
        Activity plan = Robolectric.buildActivity(FloorPlanActivity.class, started).setup().visible().get();
        touch(plan.getWindow().getDecorView(), "Close");
        assertTrue(plan.isFinishing());
    }

    private static View dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the failure message, so a wrong or missing dialog names the one expected.
        assertTrue(title, dialog.isShowing() && shadowOf(dialog).getTitle().toString().equals(title));
        return dialog.getWindow().getDecorView();
    }

    /**
     * Touches the control that shows the text as a finger would: scrolled into view, it must have a size, lie on
     * the screen with its words whole, and be the view that the touch reaches.
     */
    private static void touch(View root, String text) {
        View control = find(root, text);
        assertTrue("No " + text, control != null);
        // The whole control's rectangle is requested with immediate set, and idling lets any
        // scroll and layout pass finish before bounds are read.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect place = onScreen(root, text);
        // The cast holds because find() returns only TextViews or null.
        Layout layout = ((TextView) control).getLayout();
        for (int line = 0; line < layout.getLineCount() - 1; line++) {
            assertTrue(text + " breaks a word", Character.isWhitespace(text.charAt(layout.getLineEnd(line) - 1)));
        }
        // A view lying over the control, such as a later sibling, is what reached() returns, and
        // then this fails.
        assertTrue(text + " is covered", reached(root, place.centerX(), place.centerY()) == control);
        long now = SystemClock.uptimeMillis();
        // place() gives window coordinates, and the root is the window's decor view, so they serve
        // directly as touch coordinates.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, place.centerX(), place.centerY(), 0));
        // The up event comes 50 ms after the down at the same point, so it reads as a tap rather
        // than a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, place.centerX(), place.centerY(), 0));
        // Advancing the clock by 300 ms runs delayed work the tap posted, such as click handling
        // or a dialog opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Where the view that shows the text lies; it must have a size and lie on the screen. */
    private static Rect onScreen(View root, String text) {
        View view = find(root, text);
        assertTrue("No " + text, view != null);
        Rect place = place(view);
        assertFalse(text + " is 0 px", place.isEmpty());
        // The screen rectangle starts at 0,0 with the root's size, which matches window
        // coordinates because the root fills its window.
        assertTrue(text + " is off the screen at " + place, new Rect(0, 0, root.getWidth(), root.getHeight()).contains(place));
        return place;
    }

    /** The view's bounds in its window. */
    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree; among duplicates, the first match
        // depth-first in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The topmost, deepest view under the point, as a touch finds it. */
    private static View reached(View view, int x, int y) {
        // Children are scanned from last to first because later children draw on top; the first
        // visible child holding the point is descended into, and a view with no such child is
        // returned itself.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && place(child).contains(x, y)) {
                return reached(child, x, y);
            }
        }
        return view;
    }
}
