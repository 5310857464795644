/*
 * Holds typed references to the views of a notification banner: its title and body text,
 * call-to-action button, dismiss and main images, tier indicator, and the containers around them.
 * inflate adds the banner's views to a given parent and binds that parent; bind resolves nine
 * child ids under any view and throws on the first that is absent. A returned instance therefore
 * has every field set, each assigned once in the private constructor.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicator;

public final class SumupNotificationBannerBinding implements ViewBinding {
  /**
   * The view getRoot returns; after inflate it is the parent passed in, since the banner's views
   * are attached to it rather than wrapped in a new root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Barrier imagesBarrier;

  /**
   * Its id is written in camel case, materialCardViewLayout, unlike the snake-case ids of the
   * other views, so the field name matches the id exactly.
   */
  @NonNull
  public final ConstraintLayout materialCardViewLayout;

  @NonNull
  public final TextView notificationBannerBody;

  @NonNull
  public final SumUpButton notificationBannerCtaButton;

  @NonNull
  public final ImageView notificationBannerDismiss;

  @NonNull
  public final FrameLayout notificationBannerFrameLayout;

  @NonNull
  public final ImageView notificationBannerImage;

  @NonNull
  public final SumUpTierIndicator notificationBannerTierIndicator;

  @NonNull
  public final TextView notificationBannerTitle;

  /**
   * Private so that every instance passes through bind, which has already checked that none of the
   * nine views is null.
   */
  private SumupNotificationBannerBinding(@NonNull View rootView, @NonNull Barrier imagesBarrier,
      @NonNull ConstraintLayout materialCardViewLayout, @NonNull TextView notificationBannerBody,
      @NonNull SumUpButton notificationBannerCtaButton,
      @NonNull ImageView notificationBannerDismiss,
      @NonNull FrameLayout notificationBannerFrameLayout,
      @NonNull ImageView notificationBannerImage,
      @NonNull SumUpTierIndicator notificationBannerTierIndicator,
      @NonNull TextView notificationBannerTitle) {
    this.rootView = rootView;
    this.imagesBarrier = imagesBarrier;
    this.materialCardViewLayout = materialCardViewLayout;
    this.notificationBannerBody = notificationBannerBody;
    this.notificationBannerCtaButton = notificationBannerCtaButton;
    this.notificationBannerDismiss = notificationBannerDismiss;
    this.notificationBannerFrameLayout = notificationBannerFrameLayout;
    this.notificationBannerImage = notificationBannerImage;
    this.notificationBannerTierIndicator = notificationBannerTierIndicator;
    this.notificationBannerTitle = notificationBannerTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupNotificationBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at run time, so this guard gives a clear error before
    // inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the banner's views to parent, which bind then searches and
    // keeps as the root.
    inflater.inflate(R.layout.sumup_notification_banner, parent);
    return bind(parent);
  }

  @NonNull
  public static SumupNotificationBannerBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error message.
    int id;
    // id is updated before every lookup, so after a break it names the first view that was not
    // found; with both the button and the title absent, the message names the button, as it is
    // checked earlier.
    missingId: {
      id = R.id.images_barrier;
      // findChildViewById returns null when no view below rootView has the id; a view with the id
      // but another class throws ClassCastException on this assignment.
      Barrier imagesBarrier = ViewBindings.findChildViewById(rootView, id);
      if (imagesBarrier == null) {
        break missingId;
      }

      id = R.id.materialCardViewLayout;
      ConstraintLayout materialCardViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (materialCardViewLayout == null) {
        break missingId;
      }

      id = R.id.notification_banner_body;
      TextView notificationBannerBody = ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerBody == null) {
        break missingId;
      }

      id = R.id.notification_banner_cta_button;
      SumUpButton notificationBannerCtaButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerCtaButton == null) {
        break missingId;
      }

      id = R.id.notification_banner_dismiss;
      ImageView notificationBannerDismiss = ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerDismiss == null) {
        break missingId;
      }

      id = R.id.notification_banner_frame_layout;
      FrameLayout notificationBannerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerFrameLayout == null) {
        break missingId;
      }

      id = R.id.notification_banner_image;
      ImageView notificationBannerImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerImage == null) {
        break missingId;
      }

      id = R.id.notification_banner_tier_indicator;
      SumUpTierIndicator notificationBannerTierIndicator = ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerTierIndicator == null) {
        break missingId;
      }

      id = R.id.notification_banner_title;
      TextView notificationBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerTitle == null) {
        break missingId;
      }

      // Reached only if all nine lookups succeeded; body and title are both TextView and the two
      // images both ImageView, so those pairs must stay in constructor order.
      return new SumupNotificationBannerBinding(rootView, imagesBarrier, materialCardViewLayout,
          notificationBannerBody, notificationBannerCtaButton, notificationBannerDismiss,
          notificationBannerFrameLayout, notificationBannerImage, notificationBannerTierIndicator,
          notificationBannerTitle);
    }
    // Only a break leads here; the numeric id is turned into its package:type/entry resource name
    // so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
