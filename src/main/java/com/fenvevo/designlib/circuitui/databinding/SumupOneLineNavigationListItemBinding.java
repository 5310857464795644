/*
 * Binds the ten views of the one-line navigation list item layout to typed, final fields so
 * callers can reach them without repeated lookups. A caller either calls inflate, which adds the
 * layout's views straight into a given parent and then binds against that parent, or calls bind on
 * a view that already holds those views as descendants. bind looks the ids up in a fixed order and
 * builds the object only when every view is found. Otherwise it throws, naming the first id that
 * was absent.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpStatusPill;
import com.fenvevo.designlib.circuitui.components.text.SumUpBodyText;
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicator;

public final class SumupOneLineNavigationListItemBinding implements ViewBinding {
  /**
   * Root reported by getRoot; when the binding comes from inflate this is the caller's parent,
   * since the layout's views are attached into it rather than under a new root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Guideline bottomGuide;

  @NonNull
  public final AppCompatImageView chevronIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final SumUpBodyText label;

  @NonNull
  public final SumUpStatusPill statusPill;

  @NonNull
  public final SumUpTierIndicator tierIndicator;

  @NonNull
  public final SumUpBodyText title;

  @NonNull
  public final Guideline topGuide;

  /**
   * Private, so every instance comes from bind, which has already confirmed each argument is
   * non-null.
   */
  private SumupOneLineNavigationListItemBinding(@NonNull View rootView,
      @NonNull Barrier barrier, @NonNull Guideline bottomGuide,
      @NonNull AppCompatImageView chevronIcon, @NonNull View divider,
      @NonNull AppCompatImageView icon, @NonNull SumUpBodyText label,
      @NonNull SumUpStatusPill statusPill, @NonNull SumUpTierIndicator tierIndicator,
      @NonNull SumUpBodyText title, @NonNull Guideline topGuide) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.bottomGuide = bottomGuide;
    this.chevronIcon = chevronIcon;
    this.divider = divider;
    this.icon = icon;
    this.label = label;
    this.statusPill = statusPill;
    this.tierIndicator = tierIndicator;
    this.title = title;
    this.topGuide = topGuide;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Uses the two-argument LayoutInflater.inflate, which attaches the inflated views to parent, so
   * parent is required; bind is then run on parent because the new views now live beneath it.
   */
  @NonNull
  public static SumupOneLineNavigationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here with the message
    // "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.sumup_one_line_navigation_list_item, parent);
    return bind(parent);
  }

  /**
   * Before each lookup the id is written to id, so a break leaves id holding the id that was not
   * found. Lookups run in declaration order, so if both label and title are absent the exception
   * names label.
   */
  @NonNull
  public static SumupOneLineNavigationListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bottom_guide;
      Guideline bottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.chevron_icon;
      AppCompatImageView chevronIcon = ViewBindings.findChildViewById(rootView, id);
      if (chevronIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      SumUpBodyText label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.status_pill;
      SumUpStatusPill statusPill = ViewBindings.findChildViewById(rootView, id);
      if (statusPill == null) {
        break missingId;
      }

      id = R.id.tier_indicator;
      SumUpTierIndicator tierIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tierIndicator == null) {
        break missingId;
      }

      id = R.id.title;
      SumUpBodyText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_guide;
      Guideline topGuide = ViewBindings.findChildViewById(rootView, id);
      if (topGuide == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null, which keeps every @NonNull field
      // truly non-null.
      return new SumupOneLineNavigationListItemBinding(rootView, barrier,
          bottomGuide, chevronIcon, divider, icon, label, statusPill, tierIndicator, title,
          topGuide);
    }
    // getResourceName turns the int id into its resource name for the message, so a missing
    // R.id.status_pill yields "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
