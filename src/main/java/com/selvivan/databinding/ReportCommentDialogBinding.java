/*
 * Binds the comment report dialog layout: a RelativeLayout root holding cancel and send buttons, a
 * reason input, and title, description and error texts. inflate builds the tree detached, can then
 * add it to a parent, and binds it. bind resolves the six ids in a fixed order and throws naming
 * the first absent one, so no returned binding has a null field.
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

public final class ReportCommentDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText reportReason;

  @NonNull
  public final Button send;

  @NonNull
  public final TextView title;

  /**
   * Reached only from bind, which passes views it has already checked. Argument order matters,
   * because description, error and title are all TextView slots and a swap would still compile.
   */
  private ReportCommentDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button cancel,
      @NonNull TextView description, @NonNull TextView error, @NonNull EditText reportReason,
      @NonNull Button send, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.description = description;
    this.error = error;
    this.reportReason = reportReason;
    this.send = send;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportCommentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached creation with no parent, for callers that place the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportCommentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; parent only supplies layout params, and adding is done
    // explicitly below.
    View root = inflater.inflate(R.layout.report_comment_dialog, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException from addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportCommentDialogBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id already set to the missing view, while
    // success returns from inside.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.report_reason;
      // Cast to EditText through the generic lookup; a view of another class with this id fails
      // here with a ClassCastException.
      EditText reportReason = ViewBindings.findChildViewById(rootView, id);
      if (reportReason == null) {
        break missingId;
      }

      id = R.id.send;
      Button send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all six children were found; any other root
      // class fails here.
      return new ReportCommentDialogBinding((RelativeLayout) rootView, cancel, description, error,
          reportReason, send, title);
    }
    // Converts the id into its resource name so the thrown message tells which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
