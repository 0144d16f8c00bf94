/*
 * Wraps a user details activity layout whose root is a RelativeLayout and exposes only that root,
 * with no child views. Unlike the parent-attached bindings, inflate creates a standalone view and
 * can add it to a parent afterwards.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selvivan.R;

public final class UserDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private UserDetailsActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, giving a root that can be set as a content view.
   */
  @NonNull
  public static UserDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the view is only attached by the explicit addView
    // below.
    View root = inflater.inflate(R.layout.user_details_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserDetailsActivityBinding bind(@NonNull View rootView) {
    // The parameter is annotated and also checked at run time, so a null root fails with a clear
    // message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException if the layout's root is anything other than a
    // RelativeLayout.
    return new UserDetailsActivityBinding((RelativeLayout) rootView);
  }
}
