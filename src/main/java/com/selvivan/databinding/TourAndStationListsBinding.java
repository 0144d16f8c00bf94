package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.selvivan.R;

/**
 * The type Tour and station lists binding.
 */
public final class TourAndStationListsBinding implements ViewBinding {
  /**
   * Holds the inflated LinearLayout root; bind casts the root to this type, so a layout whose top
   * element is not a LinearLayout fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Pager.
   */
  @NonNull
  public final ViewPager2 pager;

  /**
   * The Tab layout.
   */
  @NonNull
  public final TabLayout tabLayout;

  private TourAndStationListsBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate tour and station lists binding.
   *
   * @param inflater the inflater
   *
   * @return the tour and station lists binding
   */
  @NonNull
  public static TourAndStationListsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate tour and station lists binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   *
   * @return the tour and station lists binding
   */
  @NonNull
  public static TourAndStationListsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated without attaching, even when a parent is given, so the parent
    // only supplies layout parameters and the returned View is the layout's own root.
    View root = inflater.inflate(R.layout.tour_and_station_lists, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflating; a null parent with attachToParent true throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind tour and station lists binding.
   *
   * @param rootView the root view
   *
   * @return the tour and station lists binding
   */
  @NonNull
  public static TourAndStationListsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The labelled block is left at the first view that cannot be found, so id then holds the ID
    // that is reported below.
    missingId: {
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only when both child lookups succeeded, so every field of the binding is non-null.
      return new TourAndStationListsBinding((LinearLayout) rootView, pager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name, rather than the raw integer ID, makes the exception message readable in a
    // crash log.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
