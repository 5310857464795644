/*
 * Binds the nine views of the radio-button list item to typed fields: three Guidelines, a divider,
 * a content container with title and description texts, the RadioButton and a trailing icon.
 * inflate attaches the layout's views into a required parent and binds against that parent, so the
 * parent becomes the binding's root. bind resolves the ids in a fixed order and builds the binding
 * only if every view exists. A missing id produces an exception naming it.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupRadioButtonListItemBinding implements ViewBinding {
  /**
   * Root returned by getRoot; after inflate it is the parent that received the layout's views.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline bottomGuide;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayoutCompat itemContent;

  @NonNull
  public final TextView itemDescription;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final Guideline rightGuide;

  @NonNull
  public final Guideline topGuide;

  @NonNull
  public final AppCompatImageView trailingIcon;

  /**
   * Private, so the only path to an instance is bind, after every view has been found.
   */
  private SumupRadioButtonListItemBinding(@NonNull View rootView,
      @NonNull Guideline bottomGuide, @NonNull View divider,
      @NonNull LinearLayoutCompat itemContent, @NonNull TextView itemDescription,
      @NonNull TextView itemTitle, @NonNull RadioButton radioButton,
      @NonNull Guideline rightGuide, @NonNull Guideline topGuide,
      @NonNull AppCompatImageView trailingIcon) {
    this.rootView = rootView;
    this.bottomGuide = bottomGuide;
    this.divider = divider;
    this.itemContent = itemContent;
    this.itemDescription = itemDescription;
    this.itemTitle = itemTitle;
    this.radioButton = radioButton;
    this.rightGuide = rightGuide;
    this.topGuide = topGuide;
    this.trailingIcon = trailingIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Because the two-argument inflate attaches the new views to parent, a parent is mandatory, and
   * bind runs on parent to find them.
   */
  @NonNull
  public static SumupRadioButtonListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null explicitly with the message "parent", since @NonNull is only an annotation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.sumup_radio_button_list_item, parent);
    return bind(parent);
  }

  /**
   * Nine lookups run top to bottom, each storing its id first; the first null breaks out with id
   * still set, e.g. a layout lacking right_guide and trailing_icon reports right_guide.
   */
  @NonNull
  public static SumupRadioButtonListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_guide;
      Guideline bottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.item_content;
      LinearLayoutCompat itemContent = ViewBindings.findChildViewById(rootView, id);
      if (itemContent == null) {
        break missingId;
      }

      id = R.id.item_description;
      TextView itemDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.right_guide;
      Guideline rightGuide = ViewBindings.findChildViewById(rootView, id);
      if (rightGuide == null) {
        break missingId;
      }

      id = R.id.top_guide;
      Guideline topGuide = ViewBindings.findChildViewById(rootView, id);
      if (topGuide == null) {
        break missingId;
      }

      id = R.id.trailing_icon;
      AppCompatImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      // Reached only when all nine views were found.
      return new SumupRadioButtonListItemBinding(rootView, bottomGuide, divider, itemContent,
          itemDescription, itemTitle, radioButton, rightGuide, topGuide, trailingIcon);
    }
    // Turns the stored id into a readable resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
