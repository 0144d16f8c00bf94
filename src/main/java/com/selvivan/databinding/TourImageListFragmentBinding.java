package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingView;

/**
 * The type Tour image list fragment binding.
 */
public final class TourImageListFragmentBinding implements ViewBinding {
  /**
   * The root is a SwipeRefreshLayout, and it is the same object as the swipeRefresh field.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * The Loading view.
   */
  @NonNull
  public final LoadingView loadingView;

  /**
   * The Recyclerview.
   */
  @NonNull
  public final RecyclerView recyclerview;

  /**
   * The Swipe refresh.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private TourImageListFragmentBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LoadingView loadingView, @NonNull RecyclerView recyclerview,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.recyclerview = recyclerview;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate tour image list fragment binding.
   *
   * @param inflater the inflater
   *
   * @return the tour image list fragment binding
   */
  @NonNull
  public static TourImageListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate tour image list fragment binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   *
   * @return the tour image list fragment binding
   */
  @NonNull
  public static TourImageListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, so the parent only supplies layout parameters;
    // attaching, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.tour_image_list_fragment, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind tour image list fragment binding.
   *
   * @param rootView the root view
   *
   * @return the tour image list fragment binding
   */
  @NonNull
  public static TourImageListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The first child view that is missing ends the block, leaving id set to the ID that is
    // reported below.
    missingId: {
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The swipe refresh view is the root itself rather than a child, so it is not looked up and
      // cannot be reported as missing; a root of another type fails this cast with a
      // ClassCastException.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new TourImageListFragmentBinding((SwipeRefreshLayout) rootView, loadingView,
          recyclerview, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only loading_view or recyclerview can reach this line, since these are the only two lookups.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
