/*
 * Binds a list item layout to four typed fields: a connection row with an arrow image, a container
 * and a length text, plus a nested TourPointListItemView. As in the other parent-attached
 * bindings, inflate adds the layout's views into the given parent and binds the parent itself,
 * which then serves as the root. bind requires all four ids and reports the first missing one by
 * name.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.tour.ui.lists.TourPointListItemView;

public final class TourpointListitemWithConnectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView arrowDown;

  @NonNull
  public final RelativeLayout connectionContainer;

  @NonNull
  public final TextView connectionLength;

  /**
   * The nested item is exposed only as its own view class; this binding gives no access to the
   * views inside it.
   */
  @NonNull
  public final TourPointListItemView tourpoint;

  private TourpointListitemWithConnectionBinding(@NonNull View rootView,
      @NonNull ImageView arrowDown, @NonNull RelativeLayout connectionContainer,
      @NonNull TextView connectionLength, @NonNull TourPointListItemView tourpoint) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.connectionContainer = connectionContainer;
    this.connectionLength = connectionLength;
    this.tourpoint = tourpoint;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TourpointListitemWithConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected before inflating, because the parent is the view that gets bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views to parent; they are then found under parent by id.
    inflater.inflate(R.layout.tourpoint_listitem_with_connection, parent);
    return bind(parent);
  }

  @NonNull
  public static TourpointListitemWithConnectionBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run arrow_down, connection_container, connection_length, then tourpoint. The
    // first null one stops the chain and leaves id set to that resource.
    missingId: {
      id = R.id.arrow_down;
      ImageView arrowDown = ViewBindings.findChildViewById(rootView, id);
      if (arrowDown == null) {
        break missingId;
      }

      id = R.id.connection_container;
      RelativeLayout connectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectionContainer == null) {
        break missingId;
      }

      id = R.id.connection_length;
      TextView connectionLength = ViewBindings.findChildViewById(rootView, id);
      if (connectionLength == null) {
        break missingId;
      }

      id = R.id.tourpoint;
      // The view under this id must be a TourPointListItemView; any other class fails the cast on
      // this assignment.
      TourPointListItemView tourpoint = ViewBindings.findChildViewById(rootView, id);
      if (tourpoint == null) {
        break missingId;
      }

      return new TourpointListitemWithConnectionBinding(rootView, arrowDown, connectionContainer,
          connectionLength, tourpoint);
    }
    // Turns the id of the failed lookup into its resource name, so the exception message says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
