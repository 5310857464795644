/*
 * Binds the views of the sumup_tooltip layout to typed fields so callers can reach them without
 * repeated id lookups. Both inflate methods build the hierarchy from that layout and pass the root
 * to bind. bind looks up seven child views by id and builds a binding only when every one is
 * found; otherwise it throws. The root must be a ConstraintLayout, because bind casts it. All
 * fields are final and set once in the private constructor, so each binding holds views found
 * under a single root.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupTooltipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView tooltipDescription;

  @NonNull
  public final AppCompatImageView tooltipDismiss;

  @NonNull
  public final TextView tooltipNext;

  @NonNull
  public final TextView tooltipSteps;

  @NonNull
  public final TextView tooltipTitle;

  @NonNull
  public final AppCompatImageView tooltipTitleIcon;

  private SumupTooltipBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull TextView tooltipDescription, @NonNull AppCompatImageView tooltipDismiss,
      @NonNull TextView tooltipNext, @NonNull TextView tooltipSteps, @NonNull TextView tooltipTitle,
      @NonNull AppCompatImageView tooltipTitleIcon) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.tooltipDescription = tooltipDescription;
    this.tooltipDismiss = tooltipDismiss;
    this.tooltipNext = tooltipNext;
    this.tooltipSteps = tooltipSteps;
    this.tooltipTitle = tooltipTitle;
    this.tooltipTitleIcon = tooltipTitleIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupTooltipBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the view is inflated without parent layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches; when attachToParent is true the view is added here
    // instead, so parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.sumup_tooltip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupTooltipBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break the error can name the view
    // that was missing.
    int id;
    // Each null result breaks past the return to the exception below; lookups run in a fixed
    // order, so the first missing view in that order is the one reported.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.tooltip_description;
      TextView tooltipDescription = ViewBindings.findChildViewById(rootView, id);
      if (tooltipDescription == null) {
        break missingId;
      }

      id = R.id.tooltip_dismiss;
      AppCompatImageView tooltipDismiss = ViewBindings.findChildViewById(rootView, id);
      if (tooltipDismiss == null) {
        break missingId;
      }

      id = R.id.tooltip_next;
      TextView tooltipNext = ViewBindings.findChildViewById(rootView, id);
      if (tooltipNext == null) {
        break missingId;
      }

      id = R.id.tooltip_steps;
      TextView tooltipSteps = ViewBindings.findChildViewById(rootView, id);
      if (tooltipSteps == null) {
        break missingId;
      }

      id = R.id.tooltip_title;
      TextView tooltipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tooltipTitle == null) {
        break missingId;
      }

      id = R.id.tooltip_title_icon;
      AppCompatImageView tooltipTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (tooltipTitleIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // children were found.
      return new SumupTooltipBinding((ConstraintLayout) rootView, barrier, tooltipDescription,
          tooltipDismiss, tooltipNext, tooltipSteps, tooltipTitle, tooltipTitleIcon);
    }
    // Runs only after a break; getResourceName turns the numeric id into its "package:type/name"
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
