/*
 * Binds the layout holding the notification toast, the progress bar and the receipt buttons. bind
 * looks up six required views in a fixed order and throws on the first one missing. The QR-code
 * button and the receipt title are looked up afterwards and may stay null. The root view also
 * serves as the constraintLayout field.
 */
package com.fenvevo.txresult.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.designlib.circuitui.components.SumUpNotificationToast;
import com.fenvevo.txresult.R;

/** Holds the views of layout_toast_and_buttons_success; receipt title and QR code button may be absent. */
public final class LayoutToastAndButtonsSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SumUpButton btnDone;

  @NonNull
  public final SumUpButton btnPrint;

  @NonNull
  public final SumUpButton btnPrintGiftCard;

  @NonNull
  public final SumUpButton btnSendReceipt;

  @Nullable
  public final SumUpButton btnShowQrCode;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ProgressBar progressBar;

  @Nullable
  public final TextView receiptTitle;

  @NonNull
  public final SumUpNotificationToast toastNotification;

  /**
   * Takes no constraintLayout argument; that field is filled from rootView.
   */
  private LayoutToastAndButtonsSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull SumUpButton btnDone,
      @NonNull SumUpButton btnPrint, @NonNull SumUpButton btnPrintGiftCard, @NonNull SumUpButton btnSendReceipt,
      @Nullable SumUpButton btnShowQrCode, @NonNull ProgressBar progressBar, @Nullable TextView receiptTitle,
      @NonNull SumUpNotificationToast toastNotification) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnPrint = btnPrint;
    this.btnPrintGiftCard = btnPrintGiftCard;
    this.btnSendReceipt = btnSendReceipt;
    this.btnShowQrCode = btnShowQrCode;
    // The root itself is the ConstraintLayout, so constraintLayout and getRoot() return the same
    // object.
    this.constraintLayout = rootView;
    this.progressBar = progressBar;
    this.receiptTitle = receiptTitle;
    this.toastNotification = toastNotification;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Failure order is btn_done, btn_print, btn_print_gift_card, btn_send_receipt, progress_bar,
   * toast_notification, and only the first absent one is reported. The root must be a
   * ConstraintLayout because of the cast on return.
   */
  @NonNull
  public static LayoutToastAndButtonsSuccessBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so leaving the block reports exactly the
    // view that came back null.
    missingId: {
      id = R.id.btn_done;
      SumUpButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }
      id = R.id.btn_print;
      SumUpButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }
      id = R.id.btn_print_gift_card;
      SumUpButton btnPrintGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintGiftCard == null) {
        break missingId;
      }
      id = R.id.btn_send_receipt;
      SumUpButton btnSendReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReceipt == null) {
        break missingId;
      }
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.toast_notification;
      SumUpNotificationToast toastNotification = ViewBindings.findChildViewById(rootView, id);
      if (toastNotification == null) {
        break missingId;
      }
      // The two optional views are found inline with no null check. A layout without them still
      // binds and leaves btnShowQrCode or receiptTitle null, so callers must check those two
      // fields.
      return new LayoutToastAndButtonsSuccessBinding((ConstraintLayout) rootView, btnDone, btnPrint,
          btnPrintGiftCard, btnSendReceipt,
          ViewBindings.findChildViewById(rootView, R.id.btn_show_qr_code), progressBar,
          ViewBindings.findChildViewById(rootView, R.id.receipt_title), toastNotification);
    }
    // getResourceName gives the id's full name for the message; this path is never taken for the
    // two optional views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
