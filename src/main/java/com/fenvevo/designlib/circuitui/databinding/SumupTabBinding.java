/*
 * Binds the tab layout, a LinearLayout root holding a status dot and a title text, to typed
 * fields. The inflate methods create a new root, optionally add it to a parent and pass it to
 * bind. bind finds both children by id and then casts the root to LinearLayout.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpIndeterminate;
import com.fenvevo.designlib.circuitui.components.text.SumUpBodyText;

public final class SumupTabBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so getRoot exposes the tab's concrete root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SumUpIndeterminate statusDot;

  @NonNull
  public final SumUpBodyText title;

  private SumupTabBinding(@NonNull LinearLayout rootView,
      @NonNull SumUpIndeterminate statusDot, @NonNull SumUpBodyText title) {
    this.rootView = rootView;
    this.statusDot = statusDot;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a tab that is not attached to any parent and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; parent only informs the root's layout params. When
    // attachToParent is true the root is added by addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.sumup_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupTabBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress, so a missing status_dot is reported even when title is also
    // absent.
    int id;
    missingId: {
      id = R.id.status_dot;
      SumUpIndeterminate statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.title;
      SumUpBodyText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast runs only after both lookups succeed, and it throws if the root is not a
      // LinearLayout.
      return new SumupTabBinding((LinearLayout) rootView, statusDot, title);
    }
    // Resolves the id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
