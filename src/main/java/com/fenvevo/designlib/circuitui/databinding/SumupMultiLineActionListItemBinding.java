/*
 * Holds typed references to the views of a multi-line action list item so callers can reach its
 * checkbox, texts, images, status line and layout helpers without looking them up by id. An
 * instance comes from inflate, which fills a given parent with the layout and then binds it, or
 * from bind, which looks up fifteen child ids under an existing view. bind checks the ids in a
 * fixed order and throws on the first absent one, so a returned instance has every field set. All
 * fields are final and assigned once, in the private constructor.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpStatusLine;
import com.fenvevo.designlib.circuitui.components.text.SumUpBodyText;

public final class SumupMultiLineActionListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; when the instance comes from inflate this is the parent that received the
   * layout's views, not a view of its own.
   */
  @NonNull
  private final View rootView;

  /**
   * Guidelines and barriers are ConstraintLayout helpers that position other children; bind treats
   * them as required exactly like the visible views.
   */
  @NonNull
  public final Guideline bottomGuide;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final SumUpBodyText description;

  @NonNull
  public final View divider;

  @NonNull
  public final ShapeableImageView icon;

  @NonNull
  public final SumUpBodyText label;

  @NonNull
  public final Barrier leadingBarrier;

  @NonNull
  public final Guideline rightGuide;

  @NonNull
  public final SumUpBodyText secondLineContentSeparator;

  @NonNull
  public final AppCompatImageView secondaryImage;

  @NonNull
  public final SumUpStatusLine statusLine;

  @NonNull
  public final SumUpBodyText title;

  @NonNull
  public final Guideline topGuide;

  @NonNull
  public final Barrier trailingBarrier;

  @NonNull
  public final Barrier verticalCenterBarrier;

  /**
   * Only bind calls this, and only after every lookup returned a non-null view, so each field
   * stays non-null for the life of the instance.
   */
  private SumupMultiLineActionListItemBinding(@NonNull View rootView,
      @NonNull Guideline bottomGuide, @NonNull MaterialCheckBox checkbox,
      @NonNull SumUpBodyText description, @NonNull View divider, @NonNull ShapeableImageView icon,
      @NonNull SumUpBodyText label, @NonNull Barrier leadingBarrier, @NonNull Guideline rightGuide,
      @NonNull SumUpBodyText secondLineContentSeparator, @NonNull AppCompatImageView secondaryImage,
      @NonNull SumUpStatusLine statusLine, @NonNull SumUpBodyText title,
      @NonNull Guideline topGuide, @NonNull Barrier trailingBarrier,
      @NonNull Barrier verticalCenterBarrier) {
    this.rootView = rootView;
    this.bottomGuide = bottomGuide;
    this.checkbox = checkbox;
    this.description = description;
    this.divider = divider;
    this.icon = icon;
    this.label = label;
    this.leadingBarrier = leadingBarrier;
    this.rightGuide = rightGuide;
    this.secondLineContentSeparator = secondLineContentSeparator;
    this.secondaryImage = secondaryImage;
    this.statusLine = statusLine;
    this.title = title;
    this.topGuide = topGuide;
    this.trailingBarrier = trailingBarrier;
    this.verticalCenterBarrier = verticalCenterBarrier;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupMultiLineActionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here with the argument's
    // name instead of failing later inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent, so bind then searches parent
    // and the returned binding's root is parent itself.
    inflater.inflate(R.layout.sumup_multi_line_action_list_item, parent);
    return bind(parent);
  }

  @NonNull
  public static SumupMultiLineActionListItemBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error message.
    int id;
    // Because id is set before each lookup and the lookups run in a fixed order, only the first
    // absent view is reported: if both checkbox and title are missing, the message names checkbox.
    missingId: {
      id = R.id.bottom_guide;
      // A view that has the id but is of another class fails with ClassCastException on this
      // assignment rather than taking the break.
      Guideline bottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.description;
      SumUpBodyText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      SumUpBodyText label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.leading_barrier;
      Barrier leadingBarrier = ViewBindings.findChildViewById(rootView, id);
      if (leadingBarrier == null) {
        break missingId;
      }

      id = R.id.right_guide;
      Guideline rightGuide = ViewBindings.findChildViewById(rootView, id);
      if (rightGuide == null) {
        break missingId;
      }

      id = R.id.second_line_content_separator;
      SumUpBodyText secondLineContentSeparator = ViewBindings.findChildViewById(rootView, id);
      if (secondLineContentSeparator == null) {
        break missingId;
      }

      id = R.id.secondary_image;
      AppCompatImageView secondaryImage = ViewBindings.findChildViewById(rootView, id);
      if (secondaryImage == null) {
        break missingId;
      }

      id = R.id.status_line;
      SumUpStatusLine statusLine = ViewBindings.findChildViewById(rootView, id);
      if (statusLine == null) {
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

      id = R.id.trailing_barrier;
      Barrier trailingBarrier = ViewBindings.findChildViewById(rootView, id);
      if (trailingBarrier == null) {
        break missingId;
      }

      id = R.id.vertical_center_barrier;
      Barrier verticalCenterBarrier = ViewBindings.findChildViewById(rootView, id);
      if (verticalCenterBarrier == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the arguments must follow the
      // constructor's parameter order, and since four are body texts, three guidelines and three
      // barriers, two of one type swapped would still compile.
      return new SumupMultiLineActionListItemBinding(rootView, bottomGuide, checkbox, description,
          divider, icon, label, leadingBarrier, rightGuide, secondLineContentSeparator,
          secondaryImage, statusLine, title, topGuide, trailingBarrier, verticalCenterBarrier);
    }
    // Only a break leads here; getResourceName turns the numeric id into its package:type/entry
    // name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
