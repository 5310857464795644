/*
 * Shows and hides the soft keyboard through InputMethodManager. The View-based methods wrap their
 * work in a RunnableWithArgument posted on the target view with a 50 ms delay, so it runs later on
 * the view's thread rather than inside the caller; the Context- and token-based methods act at
 * once.
 */
package com.fenvevo.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.fenvevo.android.logging.Log;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();

            // With no focused view, the first child of the content root is used for its window
            // token instead; if that child is null, the log branch below is taken.
            if (currentFocus == null) {
                /**
                 * If there is currently no focus then just find the root and use that as view
                 */
                ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                currentFocus = viewGroup.getChildAt(0);
            }

            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (currentFocus != null && imm != null) {
                RunnableWithArgument<View> hideKeyboard = new RunnableWithArgument<View>(currentFocus) {
                    @Override
                    public void run() {
                        View view = getArgument();
                        // The window token is read when the runnable runs after the delay, not
                        // when it was posted; clearFocus then drops focus from the view.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        view.clearFocus();
                    }
                };

                // Hide the keyboard after a short delay
                currentFocus.postDelayed(hideKeyboard, 50);
            } else {
                Log.d("No Current Focus View available for an activity: " + activity);
            }
        }
    }

    public static void showKeyboard(final View view) {
        RunnableWithArgument<View> showKeyboard = new RunnableWithArgument<View>(view) {
            @Override
            public void run() {
                View argument = getArgument();
                // Focus is requested before showSoftInput so the view can receive input; a null
                // manager skips showing without logging.
                argument.requestFocus();

                InputMethodManager imm = (InputMethodManager) argument.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.showSoftInput(argument, 0);
                }
            }
        };

        // Show the keyboard after a short delay
        view.postDelayed(showKeyboard, 50);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs at once with no target view. toggleSoftInput flips the state; HIDE_IMPLICIT_ONLY keeps
        // a keyboard that was shown explicitly or forced from being hidden.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(IBinder windowToken, Context context) {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts at once with no delay; the caller supplies the token, for example from a view's
        // getWindowToken.
        inputMgr.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Runnable that carries one value given at construction, read back with getArgument inside
     * run.
     */
    public static abstract class RunnableWithArgument<T> implements Runnable {

        private T mArgument;

        public RunnableWithArgument(T value) {
            mArgument = value;
        }

        public T getArgument() {
            return mArgument;
        }
    }
}
