/*
 * Binds the seven child views of the sumup_header_bar layout to typed fields, so callers need no
 * lookups of their own. inflate adds the layout straight into the given parent and then binds that
 * parent, so getRoot returns the parent rather than a new view. bind looks up each id in a fixed
 * order and stops at the first one that is absent. It builds the binding only when all seven views
 * are found; otherwise it throws a NullPointerException that names the missing view's resource.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

/**
 * Holds the views of sumup_header_bar, a merge layout: the root is the parent it is inflated into.
 */
public final class SumupHeaderBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView actionItem;

  @NonNull
  public final ImageView chevronNavigationIcon;

  @NonNull
  public final ImageView homeNavigationIcon;

  @NonNull
  public final ImageView navigationIcon;

  @NonNull
  public final ImageView overflowMenuItem;

  @NonNull
  public final TextView superscriptTitleText;

  @NonNull
  public final TextView titleText;

  private SumupHeaderBarBinding(@NonNull View rootView, @NonNull ImageView actionItem, @NonNull ImageView chevronNavigationIcon, @NonNull ImageView homeNavigationIcon, @NonNull ImageView navigationIcon, @NonNull ImageView overflowMenuItem, @NonNull TextView superscriptTitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionItem = actionItem;
    this.chevronNavigationIcon = chevronNavigationIcon;
    this.homeNavigationIcon = homeNavigationIcon;
    this.navigationIcon = navigationIcon;
    this.overflowMenuItem = overflowMenuItem;
    this.superscriptTitleText = superscriptTitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupHeaderBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced for Java callers, so a null parent fails here with the
    // message "parent" before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // No attachToRoot flag is passed: when a root is given, LayoutInflater attaches the inflated
    // views to it, which a merge layout needs.
    inflater.inflate(R.layout.sumup_header_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static SumupHeaderBarBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a missing view breaks out with id still holding the lookup that failed. For
    // example, if action_item is found but chevron_navigation_icon is not, id is
    // R.id.chevron_navigation_icon when the message is built.
    missingId: {
      id = R.id.action_item;
      ImageView actionItem = ViewBindings.findChildViewById(rootView, id);
      if (actionItem == null) {
        break missingId;
      }

      id = R.id.chevron_navigation_icon;
      ImageView chevronNavigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (chevronNavigationIcon == null) {
        break missingId;
      }

      id = R.id.home_navigation_icon;
      ImageView homeNavigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeNavigationIcon == null) {
        break missingId;
      }

      id = R.id.navigation_icon;
      ImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationIcon == null) {
        break missingId;
      }

      id = R.id.overflow_menu_item;
      ImageView overflowMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (overflowMenuItem == null) {
        break missingId;
      }

      id = R.id.superscript_title_text;
      TextView superscriptTitleText = ViewBindings.findChildViewById(rootView, id);
      if (superscriptTitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new SumupHeaderBarBinding(rootView, actionItem, chevronNavigationIcon, homeNavigationIcon, navigationIcon, overflowMenuItem, superscriptTitleText, titleText);
    }
    // Reached only through a break, never after the return, and turns the numeric id into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
