/*
 * Holds typed references to the login screen's views: description, the Facebook SDK's LoginButton,
 * the logged-in and not-logged-in texts, the login, no-login and register buttons, the
 * registration-pending text and the username. inflate parses login_activity detached, adds it to
 * the parent only when asked, then calls bind. bind looks up the nine views by id in a fixed order
 * and casts the root to LinearLayout; the first view not found aborts with a NullPointerException
 * naming its resource id.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.facebook.login.widget.LoginButton;

/**
 * View binding for the login_activity layout. Its root must be a LinearLayout.
 */
public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final LoginButton facebookLoginButton;

  @NonNull
  public final TextView loggedIn;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final Button nologinButton;

  @NonNull
  public final TextView notLoggedIn;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final TextView registrationPending;

  @NonNull
  public final TextView username;

  private LoginActivityBinding(@NonNull LinearLayout rootView, @NonNull TextView description,
      @NonNull LoginButton facebookLoginButton, @NonNull TextView loggedIn,
      @NonNull Button loginButton, @NonNull Button nologinButton, @NonNull TextView notLoggedIn,
      @NonNull Button registerButton, @NonNull TextView registrationPending,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.description = description;
    this.facebookLoginButton = facebookLoginButton;
    this.loggedIn = loggedIn;
    this.loginButton = loginButton;
    this.nologinButton = nologinButton;
    this.notLoggedIn = notLoggedIn;
    this.registerButton = registerButton;
    this.registrationPending = registrationPending;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams for the root; attaching is done below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block leaves id at the first id not found, so the error names
    // exactly that view.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.facebook_login_button;
      // The view with this id must be a LoginButton; the assignment casts it, so a view of another
      // type there fails with ClassCastException.
      LoginButton facebookLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookLoginButton == null) {
        break missingId;
      }

      id = R.id.logged_in;
      TextView loggedIn = ViewBindings.findChildViewById(rootView, id);
      if (loggedIn == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.nologin_button;
      Button nologinButton = ViewBindings.findChildViewById(rootView, id);
      if (nologinButton == null) {
        break missingId;
      }

      id = R.id.not_logged_in;
      TextView notLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (notLoggedIn == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.registration_pending;
      TextView registrationPending = ViewBindings.findChildViewById(rootView, id);
      if (registrationPending == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout's root is not a LinearLayout.
      return new LoginActivityBinding((LinearLayout) rootView, description, facebookLoginButton,
          loggedIn, loginButton, nologinButton, notLoggedIn, registerButton, registrationPending,
          username);
    }
    // Reached only through break: if description, facebook_login_button and logged_in are found
    // but login_button is not, id is R.id.login_button and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
