package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.selvivan.R;

/**
 * The type Tour list activity binding.
 */
public final class TourListActivityBinding implements ViewBinding {
  /**
   * The root and fragmentsParent are the same ConstraintLayout object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Fragments parent.
   */
  @NonNull
  public final ConstraintLayout fragmentsParent;

  private TourListActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentsParent) {
    this.rootView = rootView;
    this.fragmentsParent = fragmentsParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate tour list activity binding.
   *
   * @param inflater the inflater
   *
   * @return the tour list activity binding
   */
  @NonNull
  public static TourListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate tour list activity binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   *
   * @return the tour list activity binding
   */
  @NonNull
  public static TourListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, so the parent only supplies layout parameters;
    // attaching, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.tour_list_activity, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind tour list activity binding.
   *
   * @param rootView the root view
   *
   * @return the tour list activity binding
   */
  @NonNull
  public static TourListActivityBinding bind(@NonNull View rootView) {
    // This layout has no child views to look up, so this is the only check made on the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The fragments parent is the root itself, so any root that is not a ConstraintLayout fails
    // this cast with a ClassCastException.
    ConstraintLayout fragmentsParent = (ConstraintLayout) rootView;

    return new TourListActivityBinding((ConstraintLayout) rootView, fragmentsParent);
  }
}
