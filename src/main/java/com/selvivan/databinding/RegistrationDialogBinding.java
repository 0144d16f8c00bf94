/*
 * Binds the registration dialog layout: a RelativeLayout root holding two buttons, an email input
 * and its label. inflate creates the tree detached, can then add it to a parent, and always ends
 * in bind. bind finds the four children by id in turn and throws on the first that is absent, so a
 * returned binding has no null field.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class RegistrationDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancel;

  /**
   * Must be an EditText or a subclass, or bind fails with a ClassCastException at its lookup.
   */
  @NonNull
  public final EditText email;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final Button ok;

  private RegistrationDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button cancel,
      @NonNull EditText email, @NonNull TextView emailLabel, @NonNull Button ok) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.email = email;
    this.emailLabel = emailLabel;
    this.ok = ok;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the dialog with no parent, leaving the caller to place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; parent only supplies layout params, and the optional add
    // happens below.
    View root = inflater.inflate(R.layout.registration_dialog, parent, false);
    // attachToParent true with a null parent throws from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationDialogBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block whose early breaks fall through to the error code with id still set to the
    // missing view.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_label;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other class fails here with a ClassCastException
      // after every child was found.
      return new RegistrationDialogBinding((RelativeLayout) rootView, cancel, email, emailLabel,
          ok);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
