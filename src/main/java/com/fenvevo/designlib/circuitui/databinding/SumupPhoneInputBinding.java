/*
 * Binds the seven views of the phone input layout, which include the alert message, flag, chevron,
 * the country name/code text, a LinearLayout named mccLayout and the EditText, to typed fields.
 * inflate attaches the layout's views into a required parent and then binds against that parent.
 * bind resolves each id beneath the given root in a fixed order, and it throws on the first one it
 * cannot find. Fields are final and are set once, so the binding never changes after it is built.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupPhoneInputBinding implements ViewBinding {
  /**
   * Typed as plain View because, after inflate, it is the caller's parent and may be any view
   * type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView alertMessage;

  @NonNull
  public final ImageView chevronIcon;

  @NonNull
  public final TextView counrtyNameCode;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView flagIcon;

  @NonNull
  public final LinearLayout mccLayout;

  @NonNull
  public final EditText phoneInput;

  private SumupPhoneInputBinding(@NonNull View rootView,
      @NonNull AppCompatTextView alertMessage, @NonNull ImageView chevronIcon,
      @NonNull TextView counrtyNameCode, @NonNull View divider, @NonNull ImageView flagIcon,
      @NonNull LinearLayout mccLayout, @NonNull EditText phoneInput) {
    this.rootView = rootView;
    this.alertMessage = alertMessage;
    this.chevronIcon = chevronIcon;
    this.counrtyNameCode = counrtyNameCode;
    this.divider = divider;
    this.flagIcon = flagIcon;
    this.mccLayout = mccLayout;
    this.phoneInput = phoneInput;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout is attached directly into parent by the two-argument inflate, so the returned
   * binding's root is parent itself and not a freshly inflated view.
   */
  @NonNull
  public static SumupPhoneInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" because the annotation alone does not reject null at
    // run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.sumup_phone_input, parent);
    return bind(parent);
  }

  /**
   * Each step records its id before searching, so the labelled break carries the failing id out of
   * the block; for example, if flag_icon is absent, id still holds R.id.flag_icon when the throw
   * runs.
   */
  @NonNull
  public static SumupPhoneInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alert_message;
      AppCompatTextView alertMessage = ViewBindings.findChildViewById(rootView, id);
      if (alertMessage == null) {
        break missingId;
      }

      id = R.id.chevron_icon;
      ImageView chevronIcon = ViewBindings.findChildViewById(rootView, id);
      if (chevronIcon == null) {
        break missingId;
      }

      id = R.id.counrty_name_code;
      TextView counrtyNameCode = ViewBindings.findChildViewById(rootView, id);
      if (counrtyNameCode == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.flag_icon;
      ImageView flagIcon = ViewBindings.findChildViewById(rootView, id);
      if (flagIcon == null) {
        break missingId;
      }

      id = R.id.mcc_layout;
      LinearLayout mccLayout = ViewBindings.findChildViewById(rootView, id);
      if (mccLayout == null) {
        break missingId;
      }

      id = R.id.phone_input;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      // All seven lookups succeeded, so the constructor receives only non-null views.
      return new SumupPhoneInputBinding(rootView, alertMessage, chevronIcon, counrtyNameCode,
          divider, flagIcon, mccLayout, phoneInput);
    }
    // Converts the recorded int id into its resource name so the exception says which view the
    // layout lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
