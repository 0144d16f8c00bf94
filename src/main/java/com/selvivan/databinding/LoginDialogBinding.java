/*
 * Holds typed references to the login dialog's cancel and OK buttons and its password and username
 * fields. inflate parses login_dialog detached, adds it to the parent only when asked, then calls
 * bind. bind looks up the four views by id in order and casts the root to LinearLayout; the first
 * missing view ends in a NullPointerException naming its resource id.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * View binding for the login_dialog layout. Its root must be a LinearLayout.
 */
public final class LoginDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button loginDialogCancel;

  @NonNull
  public final Button loginDialogOk;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText username;

  private LoginDialogBinding(@NonNull LinearLayout rootView, @NonNull Button loginDialogCancel,
      @NonNull Button loginDialogOk, @NonNull EditText password, @NonNull EditText username) {
    this.rootView = rootView;
    this.loginDialogCancel = loginDialogCancel;
    this.loginDialogOk = loginDialogOk;
    this.password = password;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams; attaching happens below when attachToParent is true.
    View root = inflater.inflate(R.layout.login_dialog, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the missing view.
    missingId: {
      id = R.id.login_dialog_cancel;
      Button loginDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (loginDialogCancel == null) {
        break missingId;
      }

      id = R.id.login_dialog_ok;
      Button loginDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (loginDialogOk == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LoginDialogBinding((LinearLayout) rootView, loginDialogCancel, loginDialogOk,
          password, username);
    }
    // Reached only through break; for example, with both buttons and the password field found but
    // no username field, id is R.id.username and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
