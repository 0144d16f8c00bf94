/*
 * Gives typed access to the nine child views of the tour_small_info layout. inflate adds the
 * layout's views into a required parent and passes that parent to bind; bind also works on any
 * view that already holds them. bind looks up the views in field order and stops at the first
 * absent ID, throwing a NullPointerException that carries its resource name. Otherwise it builds
 * the binding, whose getRoot returns the view bind received.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.tour.ui.TourLikesView;

@SuppressWarnings("deprecation")
public final class TourSmallInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton closeTour;

  @NonNull
  public final TourLikesView likes;

  @NonNull
  public final LinearLayout navigationButtonsContainer;

  /**
   * Same type as prev, so the two buttons differ only by the ID each was found under.
   */
  @NonNull
  public final ImageButton next;

  @NonNull
  public final ImageButton prev;

  @NonNull
  public final RelativeLayout smallInfoContainer;

  @NonNull
  public final TextView stationPosition;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout tourDetailsContainer;

  private TourSmallInfoBinding(@NonNull View rootView, @NonNull ImageButton closeTour,
      @NonNull TourLikesView likes, @NonNull LinearLayout navigationButtonsContainer,
      @NonNull ImageButton next, @NonNull ImageButton prev,
      @NonNull RelativeLayout smallInfoContainer, @NonNull TextView stationPosition,
      @NonNull TextView title, @NonNull RelativeLayout tourDetailsContainer) {
    this.rootView = rootView;
    this.closeTour = closeTour;
    this.likes = likes;
    this.navigationButtonsContainer = navigationButtonsContainer;
    this.next = next;
    this.prev = prev;
    this.smallInfoContainer = smallInfoContainer;
    this.stationPosition = stationPosition;
    this.title = title;
    this.tourDetailsContainer = tourDetailsContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TourSmallInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null at run time; this check gives a named
    // NullPointerException before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching here means the views live directly in parent, which bind then treats as the root.
    inflater.inflate(R.layout.tour_small_info, parent);
    return bind(parent);
  }

  @NonNull
  public static TourSmallInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // closeTour is camelCase in R.id, unlike the snake_case IDs that follow; the lookup needs
      // this exact spelling.
      id = R.id.closeTour;
      ImageButton closeTour = ViewBindings.findChildViewById(rootView, id);
      if (closeTour == null) {
        break missingId;
      }

      // Shares R.id.likes with TourListitemBinding; this lookup resolves only the view beneath
      // this binding's root.
      id = R.id.likes;
      TourLikesView likes = ViewBindings.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }

      id = R.id.navigation_buttons_container;
      LinearLayout navigationButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigationButtonsContainer == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.prev;
      ImageButton prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.small_info_container;
      RelativeLayout smallInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (smallInfoContainer == null) {
        break missingId;
      }

      id = R.id.station_position;
      TextView stationPosition = ViewBindings.findChildViewById(rootView, id);
      if (stationPosition == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tour_details_container;
      RelativeLayout tourDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tourDetailsContainer == null) {
        break missingId;
      }

      // next and prev, and likewise stationPosition and title, are neighbouring arguments of one
      // type, so swapping them would compile but wire the fields to the wrong views.
      return new TourSmallInfoBinding(rootView, closeTour, likes, navigationButtonsContainer, next,
          prev, smallInfoContainer, stationPosition, title, tourDetailsContainer);
    }
    // Example: if every view up to station_position exists but title does not, id is R.id.title
    // here and the message ends with that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
