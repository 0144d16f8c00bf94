/*
 * Binds the comments_overview layout by inflating it into a given parent and treating that parent
 * as the root. Its fields expose a container for comment rows, a loading-error text, create and
 * show-all buttons, a progress bar and a title. bind requires all six and, on the first one
 * missing in lookup order, throws with that view's resource name instead of returning a partial
 * binding.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class CommentsOverviewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout commentsContainer;

  @NonNull
  public final TextView commentsLoadingError;

  @NonNull
  public final Button createComment;

  @NonNull
  public final Button showAll;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final TextView title;

  private CommentsOverviewBinding(@NonNull View rootView, @NonNull LinearLayout commentsContainer,
      @NonNull TextView commentsLoadingError, @NonNull Button createComment,
      @NonNull Button showAll, @NonNull ProgressBar spinner, @NonNull TextView title) {
    this.rootView = rootView;
    this.commentsContainer = commentsContainer;
    this.commentsLoadingError = commentsLoadingError;
    this.createComment = createComment;
    this.showAll = showAll;
    this.spinner = spinner;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentsOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null with the argument name before any inflating happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the new views become children of parent and
    // a repeat call adds another copy.
    inflater.inflate(R.layout.comments_overview, parent);
    return bind(parent);
  }

  @NonNull
  public static CommentsOverviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Every break leaves this block for the throw below; since the return is the block's last
    // statement, reaching it means all six views were found. If show_all is absent but the first
    // three views are present, id holds show_all when the message is built.
    missingId: {
      id = R.id.comments_container;
      LinearLayout commentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (commentsContainer == null) {
        break missingId;
      }

      id = R.id.comments_loading_error;
      TextView commentsLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (commentsLoadingError == null) {
        break missingId;
      }

      id = R.id.create_comment;
      Button createComment = ViewBindings.findChildViewById(rootView, id);
      if (createComment == null) {
        break missingId;
      }

      id = R.id.show_all;
      Button showAll = ViewBindings.findChildViewById(rootView, id);
      if (showAll == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CommentsOverviewBinding(rootView, commentsContainer, commentsLoadingError,
          createComment, showAll, spinner, title);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
