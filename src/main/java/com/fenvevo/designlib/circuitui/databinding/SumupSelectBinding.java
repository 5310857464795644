/*
 * Binds the five child views of sumup_select to typed fields: the label, alert and description
 * texts and two AppCompatSpinners. inflate puts the layout into the given parent and binds that
 * parent, so getRoot returns the parent itself. bind finds each view by id in a fixed order, and
 * the first missing one ends the search. A binding therefore exists only when all five views are
 * present; otherwise a NullPointerException names the resource of the first view not found.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

/**
 * Holds the views of sumup_select, a merge layout: the root is the parent it is inflated into.
 */
public final class SumupSelectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView selectAlert;

  @NonNull
  public final TextView selectDescription;

  @NonNull
  public final AppCompatSpinner selectInputField;

  @NonNull
  public final AppCompatSpinner selectInputFieldOverlapAnchor;

  private SumupSelectBinding(@NonNull View rootView, @NonNull TextView label,
      @NonNull TextView selectAlert, @NonNull TextView selectDescription,
      @NonNull AppCompatSpinner selectInputField,
      @NonNull AppCompatSpinner selectInputFieldOverlapAnchor) {
    this.rootView = rootView;
    this.label = label;
    this.selectAlert = selectAlert;
    this.selectDescription = selectDescription;
    this.selectInputField = selectInputField;
    this.selectInputFieldOverlapAnchor = selectInputFieldOverlapAnchor;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupSelectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Java callers can pass null despite the annotation, so this fails early with the message
    // "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a parent attaches the merged views to it, which a merge layout requires.
    inflater.inflate(R.layout.sumup_select, parent);
    return bind(parent);
  }

  @NonNull
  public static SumupSelectBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried. If label and select_alert are found but select_description is
    // not, the message names select_description's resource.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.select_alert;
      TextView selectAlert = ViewBindings.findChildViewById(rootView, id);
      if (selectAlert == null) {
        break missingId;
      }

      id = R.id.select_description;
      TextView selectDescription = ViewBindings.findChildViewById(rootView, id);
      if (selectDescription == null) {
        break missingId;
      }

      id = R.id.select_input_field;
      AppCompatSpinner selectInputField = ViewBindings.findChildViewById(rootView, id);
      if (selectInputField == null) {
        break missingId;
      }

      id = R.id.select_input_field_overlap_anchor;
      // Both spinners are required, so a layout without the overlap anchor fails here even when
      // select_input_field was found.
      AppCompatSpinner selectInputFieldOverlapAnchor = ViewBindings.findChildViewById(rootView, id);
      if (selectInputFieldOverlapAnchor == null) {
        break missingId;
      }

      return new SumupSelectBinding(rootView, label, selectAlert, selectDescription,
          selectInputField, selectInputFieldOverlapAnchor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
