/*
 * Binds the country-code picker layout, whose views are an empty-list message, a RecyclerView and
 * a search bar, under a ConstraintLayout root. The inflate methods create a new root from the
 * layout and optionally add it to a parent. bind checks the three child ids in order and then
 * casts the root to ConstraintLayout.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpSearchBar;

public final class SumupPhoneInputMccPickerLayoutBinding implements ViewBinding {
  /**
   * Stored as ConstraintLayout so getRoot can return the concrete type without a cast at call
   * sites.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyListMessage;

  @NonNull
  public final RecyclerView mccListRV;

  @NonNull
  public final SumUpSearchBar searchBar;

  private SumupPhoneInputMccPickerLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyListMessage, @NonNull RecyclerView mccListRV,
      @NonNull SumUpSearchBar searchBar) {
    this.rootView = rootView;
    this.emptyListMessage = emptyListMessage;
    this.mccListRV = mccListRV;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupPhoneInputMccPickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root: with no parent, the inflated view gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, and parent only supplies layout params; attaching is done
   * afterwards with addView when attachToParent is true, which therefore requires a non-null
   * parent.
   */
  @NonNull
  public static SumupPhoneInputMccPickerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sumup_phone_input_mcc_picker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The three ids are searched beneath rootView in order, and the first one that is absent is the
   * one reported.
   */
  @NonNull
  public static SumupPhoneInputMccPickerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty_list_message;
      TextView emptyListMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyListMessage == null) {
        break missingId;
      }

      id = R.id.mcc_list_RV;
      RecyclerView mccListRV = ViewBindings.findChildViewById(rootView, id);
      if (mccListRV == null) {
        break missingId;
      }

      id = R.id.search_bar;
      SumUpSearchBar searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      // The cast only runs after every lookup has succeeded, and it throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new SumupPhoneInputMccPickerLayoutBinding((ConstraintLayout) rootView, emptyListMessage,
          mccListRV, searchBar);
    }
    // Builds the message from the resource name of whichever id broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
