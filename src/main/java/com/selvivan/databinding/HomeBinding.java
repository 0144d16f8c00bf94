/*
 * Binding for the home layout, which has no views looked up by id; it only keeps the root. inflate
 * parses the layout detached, adds it to the parent when asked, then bind wraps the root after a
 * null check and a cast to LinearLayout.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selvivan.R;

/**
 * View binding for the home layout. Its root must be a LinearLayout; it has no views with ids.
 */
public final class HomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private HomeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; attaching happens below when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.home, parent, false);
    if (attachToParent) {
      // parent is dereferenced, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // With no child lookups, this null check is the only guard before the root is wrapped.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the layout's root is not a LinearLayout.
    return new HomeBinding((LinearLayout) rootView);
  }
}
