/*
 * Binds the paged list fragment layout: a RelativeLayout root holding a swipe-to-refresh
 * container, a RecyclerView, an empty-state message, a loading view and a header container.
 * Callers inflate through either overload or pass an existing root to bind. bind finds the five
 * children in order and returns a binding only when all exist; otherwise it throws with the first
 * missing ID's resource name.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingView;

public final class PagedListFragmentBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a RelativeLayout, matching the cast bind applies to the root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final RelativeLayout headerContainer;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Looked up by the camelCase ID swipeRefresh, unlike the snake_case IDs used for the other
   * children.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private PagedListFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView emptyMessage, @NonNull RelativeLayout headerContainer,
      @NonNull LoadingView loadingView, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyMessage = emptyMessage;
    this.headerContainer = headerContainer;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagedListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagedListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's RelativeLayout root rather than parent, so bind and
    // its cast receive the right view.
    View root = inflater.inflate(R.layout.paged_list_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagedListFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      // empty_message is checked first, so it is the ID reported whenever it is absent, regardless
      // of which later children are also missing.
      id = R.id.empty_message;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.header_container;
      RelativeLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // recycler_view and swipeRefresh are found independently; the lookup does not check that one
      // is nested inside the other.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after every lookup succeeds, throwing
      // ClassCastException for any other root type.
      return new PagedListFragmentBinding((RelativeLayout) rootView, emptyMessage, headerContainer,
          loadingView, recyclerView, swipeRefresh);
    }
    // The message carries the full resource name of the failed lookup, such as
    // package:id/loading_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
