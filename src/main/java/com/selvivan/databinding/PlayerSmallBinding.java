/*
 * Gives typed access to the five views of the small player layout. inflate attaches the layout to
 * a required parent and binds against that parent, so getRoot returns the parent. bind looks up
 * each id in turn and throws a NullPointerException naming the first one that is absent, so a
 * returned binding never holds a null field.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class PlayerSmallBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton playerSmallExpand;

  @NonNull
  public final ProgressBar playerSmallLoading;

  @NonNull
  public final TextView playerSmallPosition;

  /**
   * Declared as plain View, so a view of any class satisfies this lookup, but callers get only
   * View methods unless they cast.
   */
  @NonNull
  public final View playerSmallProgress;

  @NonNull
  public final TextView playerSmallTitle;

  private PlayerSmallBinding(@NonNull View rootView, @NonNull ImageButton playerSmallExpand,
      @NonNull ProgressBar playerSmallLoading, @NonNull TextView playerSmallPosition,
      @NonNull View playerSmallProgress, @NonNull TextView playerSmallTitle) {
    this.rootView = rootView;
    this.playerSmallExpand = playerSmallExpand;
    this.playerSmallLoading = playerSmallLoading;
    this.playerSmallPosition = playerSmallPosition;
    this.playerSmallProgress = playerSmallProgress;
    this.playerSmallTitle = playerSmallTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerSmallBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent" before inflating, since both attachment and
    // binding depend on it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views straight into parent; the binding below is built over parent,
    // not over a separate root.
    inflater.inflate(R.layout.player_small, parent);
    return bind(parent);
  }

  @NonNull
  public static PlayerSmallBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so a break leaves the missing id in place for the error
    // message after the block.
    missingId: {
      id = R.id.player_small_expand;
      ImageButton playerSmallExpand = ViewBindings.findChildViewById(rootView, id);
      if (playerSmallExpand == null) {
        break missingId;
      }

      id = R.id.player_small_loading;
      ProgressBar playerSmallLoading = ViewBindings.findChildViewById(rootView, id);
      if (playerSmallLoading == null) {
        break missingId;
      }

      id = R.id.player_small_position;
      TextView playerSmallPosition = ViewBindings.findChildViewById(rootView, id);
      if (playerSmallPosition == null) {
        break missingId;
      }

      // Unlike the other lookups, this one cannot fail on the view's class, because the target
      // type is View itself.
      id = R.id.player_small_progress;
      View playerSmallProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerSmallProgress == null) {
        break missingId;
      }

      id = R.id.player_small_title;
      TextView playerSmallTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerSmallTitle == null) {
        break missingId;
      }

      return new PlayerSmallBinding(rootView, playerSmallExpand, playerSmallLoading,
          playerSmallPosition, playerSmallProgress, playerSmallTitle);
    }
    // Converts the failing id into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
