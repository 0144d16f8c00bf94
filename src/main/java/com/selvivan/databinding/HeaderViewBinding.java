/*
 * Binds the spinner, its container, error and text views, and the subtitle of header_view, whose
 * views are inflated into a given parent that then serves as root. inflate attaches the layout's
 * views to the parent and binds the parent itself, so the parent is required. bind finds the five
 * views by id in order; the first one missing aborts with a NullPointerException naming its
 * resource id.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * Merge-style binding for header_view.xml: views are inflated into the HeaderView, which then
 * serves as root.
 */
public final class HeaderViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final LinearLayout spinnerContainer;

  @NonNull
  public final TextView spinnerError;

  @NonNull
  public final TextView spinnerText;

  @NonNull
  public final TextView subtitle;

  private HeaderViewBinding(@NonNull View rootView, @NonNull ProgressBar spinner,
      @NonNull LinearLayout spinnerContainer, @NonNull TextView spinnerError,
      @NonNull TextView spinnerText, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.spinner = spinner;
    this.spinnerContainer = spinnerContainer;
    this.spinnerError = spinnerError;
    this.spinnerText = spinnerText;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent becomes the root, so a null parent is rejected at once instead of failing inside
    // bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this overload attaches the views to it, which is why the parent and
    // not a new view is bound.
    inflater.inflate(R.layout.header_view, parent);
    return bind(parent);
  }

  @NonNull
  public static HeaderViewBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block keeps id at the first id not found, for the error message after it.
    missingId: {
      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinner_container;
      LinearLayout spinnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (spinnerContainer == null) {
        break missingId;
      }

      id = R.id.spinner_error;
      TextView spinnerError = ViewBindings.findChildViewById(rootView, id);
      if (spinnerError == null) {
        break missingId;
      }

      id = R.id.spinner_text;
      TextView spinnerText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerText == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new HeaderViewBinding(rootView, spinner, spinnerContainer, spinnerError, spinnerText,
          subtitle);
    }
    // Reached only through break: if spinner and spinnerContainer exist but spinnerError does not,
    // id is R.id.spinner_error and the exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
