/*
 * Binds the inflated success screen layout to typed view fields. bind looks up each required child
 * by id in a fixed order. It passes the toast-and-buttons child to that layout's own binding and
 * returns the root as a ConstraintLayout. If a view is missing, binding stops with an exception
 * that names the first id not found.
 */
package com.fenvevo.txresult.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.components.text.SumUpDisplayText;
import com.fenvevo.designlib.circuitui.components.text.SumUpHeadlineText;
import com.fenvevo.txresult.R;

/** Holds the views of fragment_transaction_success. */
public final class FragmentTransactionSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSuccess;

  @NonNull
  public final ComposeView loyaltyLayout;

  @NonNull
  public final LayoutToastAndButtonsSuccessBinding notificationAndButtons;

  @NonNull
  public final SumUpDisplayText tvAmount;

  @NonNull
  public final TextView tvDetails;

  @NonNull
  public final SumUpHeadlineText tvTransactionSuccessful;

  /**
   * Private, so each instance comes from bind, after every required view has been found.
   */
  private FragmentTransactionSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivSuccess,
      @NonNull ComposeView loyaltyLayout, @NonNull LayoutToastAndButtonsSuccessBinding notificationAndButtons,
      @NonNull SumUpDisplayText tvAmount, @NonNull TextView tvDetails,
      @NonNull SumUpHeadlineText tvTransactionSuccessful) {
    this.rootView = rootView;
    this.ivSuccess = ivSuccess;
    this.loyaltyLayout = loyaltyLayout;
    this.notificationAndButtons = notificationAndButtons;
    this.tvAmount = tvAmount;
    this.tvDetails = tvDetails;
    this.tvTransactionSuccessful = tvTransactionSuccessful;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a ConstraintLayout because of the cast on return; a different root type fails
   * with ClassCastException after all lookups succeed.
   */
  @NonNull
  public static FragmentTransactionSuccessBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a lookup returns null and the block is left, id still
    // holds that view's resource id for the error message.
    missingId: {
      id = R.id.iv_success;
      ImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccess == null) {
        break missingId;
      }
      id = R.id.loyalty_layout;
      ComposeView loyaltyLayout = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyLayout == null) {
        break missingId;
      }
      id = R.id.notification_and_buttons;
      // Fetched as a plain View and then bound by LayoutToastAndButtonsSuccessBinding.bind, which
      // checks its own children and can throw for them as well.
      View notificationAndButtons = ViewBindings.findChildViewById(rootView, id);
      if (notificationAndButtons == null) {
        break missingId;
      }
      id = R.id.tv_amount;
      SumUpDisplayText tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }
      id = R.id.tv_details;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }
      id = R.id.tv_transaction_successful;
      SumUpHeadlineText tvTransactionSuccessful = ViewBindings.findChildViewById(rootView, id);
      if (tvTransactionSuccessful == null) {
        break missingId;
      }
      return new FragmentTransactionSuccessBinding((ConstraintLayout) rootView, ivSuccess, loyaltyLayout,
          LayoutToastAndButtonsSuccessBinding.bind(notificationAndButtons), tvAmount, tvDetails,
          tvTransactionSuccessful);
    }
    // Reached only by a break. getResourceName turns the int id into a full name of the form
    // package:id/tv_amount, and that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
