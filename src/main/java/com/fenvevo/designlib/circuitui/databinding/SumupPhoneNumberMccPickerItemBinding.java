/*
 * Binds one row of the country-code picker: a LinearLayout root holding a country code text, a
 * country name text and a flag image. inflate creates a fresh root from the layout, optionally
 * adds it to a parent, and then hands it to bind. bind finds the three children by id and casts
 * the root to LinearLayout.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupPhoneNumberMccPickerItemBinding implements ViewBinding {
  /**
   * Kept as LinearLayout so getRoot returns the row's real root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countryCode;

  @NonNull
  public final TextView countryName;

  @NonNull
  public final ImageView flagIcon;

  private SumupPhoneNumberMccPickerItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView countryCode, @NonNull TextView countryName, @NonNull ImageView flagIcon) {
    this.rootView = rootView;
    this.countryCode = countryCode;
    this.countryName = countryName;
    this.flagIcon = flagIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupPhoneNumberMccPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that yields an unattached row whose layout params are not derived from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupPhoneNumberMccPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching; parent, when given, only shapes the root's
    // layout params. The explicit addView below does the attaching, so attachToParent true with a
    // null parent is not allowed.
    View root = inflater.inflate(R.layout.sumup_phone_number_mcc_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupPhoneNumberMccPickerItemBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break it names the missing view; if both
    // country_name and flag_icon are absent, country_name is reported because it is checked first.
    int id;
    missingId: {
      id = R.id.country_code;
      TextView countryCode = ViewBindings.findChildViewById(rootView, id);
      if (countryCode == null) {
        break missingId;
      }

      id = R.id.country_name;
      TextView countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = R.id.flag_icon;
      ImageView flagIcon = ViewBindings.findChildViewById(rootView, id);
      if (flagIcon == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only once all three children are found, and it fails if
      // the root is of any other type.
      return new SumupPhoneNumberMccPickerItemBinding((LinearLayout) rootView, countryCode,
          countryName, flagIcon);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
