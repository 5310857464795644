package com.fenvevo.core.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenvevo.android.logging.Log;
import com.fenvevo.core.ui.R;

public class ViewUtils {

    /** Shows message in a dialog titled title (none if null); OK runs onOk when given. */
    public static void showMessage(Context context, String message, String title, Runnable onOk) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> { if (onOk != null) onOk.run(); })
                .show();
    }

    /**
     * A null textView is a no-op; context must be non-null.
     */
    public static void applyTextColorToTextView(TextView textView, int textColorResourceId, Context context) {
        if (textView != null) {
            textView.setTextColor(context.getResources().getColor(textColorResourceId));
        }
    }

    public static void applyTextColorToTextView(TextView textView, int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    public static void applyTextStyle(TextView textView, int styleResId) {
        // textView must be non-null. This single-argument overload needs API level 23 or higher.
        textView.setTextAppearance(styleResId);
    }

    public static int convertDpToPx(Context context, float dp) {
        // The result is truncated toward zero. Example: 16 dp at density 2.0 gives 32 px; 10.5 dp
        // at density 1.5 gives 15.75, so 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Maps null to an empty string and passes other text through unchanged.
     */
    private static String getSafeString(String text) {
        return text != null ? text : "";
    }

    /**
     * Helper that looks for an TextView via a entry point View (view) and then tries to find the view by the id passed via
     * the argument textViewId and if found it casts this view to a TextView
     *
     * @param view The entry point of the search for the textview
     * @param textViewId The id of the TextView
     * @return The found TextView or null
     */
    public static <T extends View> TextView getTextView(T view, int textViewId) {
        if (view != null) {
            // findViewById also matches the view itself. A match that is not a TextView yields
            // null.
            return viewToTextView(view.findViewById(textViewId));
        }

        return null;
    }

    /**
     * Shortcut to set a view enabled or disabled
     *
     * @param view The view object to disable or enable
     * @param enabled if true the view gets enabled
     */
    public static void setEnabled(View view, boolean enabled) {
        // A null view is logged, not thrown.
        if (view != null) {
            view.setEnabled(enabled);
        } else {
            Log.e("setEnabled - view argument is null");
        }
    }

    /**
     * This methods is a shortcut for setting a value to a view which has a embedded TextView object. The found TextView must have
     * have the specified id textViewId
     *
     * @param view A view which can have a TextView embedded or directly contains one
     * @param textViewId The id of the textview contained by view
     * @param value The string value to set on the text information of this view
     */
    public static <T extends View> void setLabel(T view, int textViewId, CharSequence value) {
        TextView label = ViewUtils.getTextView(view, textViewId);

        if (label != null) {
            // Null is replaced by the fallback, so setText never gets null.
            label.setText(value != null ? value : getSafeString(null));
        } else {
            Log.e("setLabel - View not found via id: " + textViewId);
        }
    }

    /**
     * A convenient method to trigger a shake animation on a view.
     *
     * @param view The view which will be animated
     */
    public static void shakeView(View view) {
        // Loads R.anim.shake fresh on each call; view must be non-null.
        Animation shakeAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
        view.startAnimation(shakeAnimation);
    }

    public static TextView viewToTextView(View currentView) {
        // instanceof is already false for null, so the null test does not change the result.
        return (currentView != null && currentView instanceof TextView) ? ((TextView) currentView) : null;
    }
}
