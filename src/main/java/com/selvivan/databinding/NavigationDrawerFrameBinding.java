/*
 * Binds the navigation drawer frame layout, whose CoordinatorLayout root holds, somewhere below
 * it, a DrawerLayout, content and left drawer containers, a header view and an auto-play view.
 * Both inflate overloads inflate the layout detached and hand the root to bind. bind resolves the
 * five children in field order and either returns a binding holding all of them or throws, naming
 * the first one absent.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.AutoPlayView;
import com.selvivan.common.ui.HeaderView;

public final class NavigationDrawerFrameBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, which is both what getRoot returns and what bind casts the root
   * to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AutoPlayView autoplayView;

  @NonNull
  public final LinearLayout contentFrame;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final LinearLayout leftDrawer;

  private NavigationDrawerFrameBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AutoPlayView autoplayView, @NonNull LinearLayout contentFrame,
      @NonNull DrawerLayout drawerLayout, @NonNull HeaderView headerView,
      @NonNull LinearLayout leftDrawer) {
    this.rootView = rootView;
    this.autoplayView = autoplayView;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.headerView = headerView;
    this.leftDrawer = leftDrawer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form uses no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachment off, the call returns the inflated CoordinatorLayout itself, which is what
    // bind must receive.
    View root = inflater.inflate(R.layout.navigation_drawer_frame, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDrawerFrameBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      // Lookups run in field order, so with autoplay_view and header_view both absent the message
      // names autoplay_view.
      id = R.id.autoplay_view;
      AutoPlayView autoplayView = ViewBindings.findChildViewById(rootView, id);
      if (autoplayView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      LinearLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // drawer_layout is found only among descendants, so it cannot be the root view itself; the
      // root has to be the CoordinatorLayout.
      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      LinearLayout leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a wrong root type with every
      // child present still throws ClassCastException here.
      return new NavigationDrawerFrameBinding((CoordinatorLayout) rootView, autoplayView,
          contentFrame, drawerLayout, headerView, leftDrawer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
