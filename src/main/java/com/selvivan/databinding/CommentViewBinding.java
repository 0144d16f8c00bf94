/*
 * Binds the comment_view layout, whose content is inflated directly into a caller-supplied parent
 * that then serves as the binding's root. bind looks up eight child views in a fixed order: the
 * content container, texts, delete and report images and a progress bar. It builds the binding
 * only when all are present, and the first missing one aborts with an exception naming its
 * resource id.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class CommentViewBinding implements ViewBinding {
  /**
   * Through inflate this is the parent passed in, not a view created here.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final TextView created;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final TextView position;

  @NonNull
  public final ImageView report;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView username;

  private CommentViewBinding(@NonNull View rootView, @NonNull RelativeLayout content,
      @NonNull TextView created, @NonNull ImageView delete, @NonNull TextView position,
      @NonNull ImageView report, @NonNull ProgressBar spinner, @NonNull TextView text,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.content = content;
    this.created = created;
    this.delete = delete;
    this.position = position;
    this.report = report;
    this.spinner = spinner;
    this.text = text;
    this.username = username;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Each call appends the layout's views to parent, because the two-argument inflate attaches to a
   * non-null parent. The binding then searches the whole parent, which is why this returns
   * bind(parent) rather than binding a separate inflated root.
   */
  @NonNull
  public static CommentViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails before inflating, so a null parent never reaches the inflater or bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.comment_view, parent);
    return bind(parent);
  }

  @NonNull
  public static CommentViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // A failed lookup breaks to the lines after this block with id set to that view's id. For
    // example, if spinner is absent while content, created, delete, position and report exist, the
    // message names spinner even if text is also missing.
    missingId: {
      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.created;
      TextView created = ViewBindings.findChildViewById(rootView, id);
      if (created == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.report;
      ImageView report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new CommentViewBinding(rootView, content, created, delete, position, report, spinner,
          text, username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
