/*
 * Binds the one CommentsOverviewView of the tourdetails_bottom layout. inflate adds the layout
 * into a required parent and binds that parent, so getRoot returns the parent. bind looks up the
 * comments ID and throws a NullPointerException with its resource name if it is missing.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.comment.ui.CommentsOverviewView;

@SuppressWarnings("deprecation")
public final class TourdetailsBottomBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CommentsOverviewView comments;

  private TourdetailsBottomBinding(@NonNull View rootView,
      @NonNull CommentsOverviewView comments) {
    this.rootView = rootView;
    this.comments = comments;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TourdetailsBottomBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views to parent, since a non-null root is passed with no attach flag.
    inflater.inflate(R.layout.tourdetails_bottom, parent);
    return bind(parent);
  }

  @NonNull
  public static TourdetailsBottomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.comments;
      // If a view of another class sits under R.id.comments, the assignment throws
      // ClassCastException rather than reaching the null check.
      CommentsOverviewView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      return new TourdetailsBottomBinding(rootView, comments);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
