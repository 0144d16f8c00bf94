/*
 * Binds the tourpoint details activity layout, whose root is a RelativeLayout, to typed references
 * for its small-info view and its ViewPager2 pager. Both inflate overloads end in bind, which
 * checks that both children exist before building the binding.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.selvivan.R;
import com.selvivan.tour.ui.TourSmallInfo;

public final class TourpointDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TourSmallInfo tourSmallInfo;

  @NonNull
  public final ViewPager2 tourpointPager;

  private TourpointDetailsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TourSmallInfo tourSmallInfo, @NonNull ViewPager2 tourpointPager) {
    this.rootView = rootView;
    this.tourSmallInfo = tourSmallInfo;
    this.tourpointPager = tourpointPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TourpointDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflation: there is no parent and nothing is attached, so no parent layout params
    // are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TourpointDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is the layout's own root rather than
    // parent. Attaching is done separately below.
    View root = inflater.inflate(R.layout.tourpoint_details_activity, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TourpointDetailsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tour_small_info;
      TourSmallInfo tourSmallInfo = ViewBindings.findChildViewById(rootView, id);
      if (tourSmallInfo == null) {
        break missingId;
      }

      id = R.id.tourpoint_pager;
      ViewPager2 tourpointPager = ViewBindings.findChildViewById(rootView, id);
      if (tourpointPager == null) {
        break missingId;
      }

      // The cast happens only after both lookups succeed. A root that is not a RelativeLayout
      // throws a ClassCastException instead of the missing-ID error.
      return new TourpointDetailsActivityBinding((RelativeLayout) rootView, tourSmallInfo,
          tourpointPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
