/*
 * Wraps the preferences layout, whose root is a LinearLayout, and exposes that same root a second
 * time as preferencesContainer. bind looks up no children; it only checks for null and casts.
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

public final class PreferencesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout preferencesContainer;

  private PreferencesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout preferencesContainer) {
    this.rootView = rootView;
    this.preferencesContainer = preferencesContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached form: with no parent, the root gets no parent-derived layout params and is not
    // added to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; parent only supplies layout params, and adding is done by hand
    // below. Passing attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root, so both fields always point to one view; a root that is not a
    // LinearLayout fails here with a ClassCastException.
    LinearLayout preferencesContainer = (LinearLayout) rootView;

    return new PreferencesBinding((LinearLayout) rootView, preferencesContainer);
  }
}
