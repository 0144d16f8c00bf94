/*
 * Binds the navigation drawer fragment layout, whose LinearLayout root doubles as the drawer
 * container and holds a ListView. inflate creates the layout detached and passes its root to bind,
 * which checks for the list and throws with its resource name if it is absent.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class NavigationDrawerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout drawerContainer;

  @NonNull
  public final ListView drawerList;

  private NavigationDrawerFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout drawerContainer, @NonNull ListView drawerList) {
    this.rootView = rootView;
    this.drawerContainer = drawerContainer;
    this.drawerList = drawerList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value, so bind receives it rather than parent.
    View root = inflater.inflate(R.layout.navigation_drawer_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDrawerFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      // The container is the root itself, cast rather than looked up, so drawerContainer and
      // getRoot return the same object; the cast throws ClassCastException when the root is not a
      // LinearLayout.
      LinearLayout drawerContainer = (LinearLayout) rootView;

      // The list is the only lookup here, so drawer_list is the only ID the error path can report.
      id = R.id.drawer_list;
      ListView drawerList = ViewBindings.findChildViewById(rootView, id);
      if (drawerList == null) {
        break missingId;
      }

      return new NavigationDrawerFragmentBinding((LinearLayout) rootView, drawerContainer,
          drawerList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
