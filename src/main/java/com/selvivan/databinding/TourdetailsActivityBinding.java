/*
 * Binds the tourdetails_activity layout, whose root must be a RelativeLayout holding a
 * TourInfoHeader, a SwipeRefreshLayout and a RecyclerView. Unlike the parent-merging bindings,
 * inflate creates a standalone root and attaches it only on request, and getRoot returns it typed
 * as RelativeLayout. bind checks the three IDs in order and throws on the first one missing.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.tour.ui.details.TourInfoHeader;

@SuppressWarnings("deprecation")
public final class TourdetailsActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TourInfoHeader infoHeader;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView tourpointsList;

  private TourdetailsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TourInfoHeader infoHeader, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull RecyclerView tourpointsList) {
    this.rootView = rootView;
    this.infoHeader = infoHeader;
    this.swipeRefresh = swipeRefresh;
    this.tourpointsList = tourpointsList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TourdetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TourdetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching so that a non-null parent still supplies layout params while the
    // add happens by hand below; with a null parent the root gets no parent params.
    View root = inflater.inflate(R.layout.tourdetails_activity, parent, false);
    // Asking to attach with a null parent fails with a NullPointerException at addView, so callers
    // that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TourdetailsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.info_header;
      TourInfoHeader infoHeader = ViewBindings.findChildViewById(rootView, id);
      if (infoHeader == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tourpoints_list;
      RecyclerView tourpointsList = ViewBindings.findChildViewById(rootView, id);
      if (tourpointsList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a RelativeLayout,
      // even when all three children were found.
      return new TourdetailsActivityBinding((RelativeLayout) rootView, infoHeader, swipeRefresh,
          tourpointsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
