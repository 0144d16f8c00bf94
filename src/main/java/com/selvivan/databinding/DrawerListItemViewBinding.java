/*
 * Binds the title TextView of drawer_list_item_view, a layout whose views go straight into a given
 * parent that then serves as root. inflate adds the views to the parent and binds the parent
 * itself. bind looks up the title by id and throws a NullPointerException naming the missing id.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * Merge-style binding for drawer_list_item_view.xml: the title is inflated straight into the
 * DrawerListItemView, which then serves as root.
 */
public final class DrawerListItemViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView title;

  private DrawerListItemViewBinding(@NonNull View rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this overload attaches the inflated views to it, so binding the
    // parent finds the title among its children.
    inflater.inflate(R.layout.drawer_list_item_view, parent);
    return bind(parent);
  }

  @NonNull
  public static DrawerListItemViewBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup break out with id still holding the id that was not
    // found, for the message below.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DrawerListItemViewBinding(rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
