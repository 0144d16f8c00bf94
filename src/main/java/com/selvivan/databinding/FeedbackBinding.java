/*
 * Holds typed references to the feedback layout's email, message and name fields and its submit
 * button. inflate parses the layout detached, adds it to the parent only when asked, then calls
 * bind. bind looks up each view by id in a fixed order and casts the root to LinearLayout. The
 * first view not found stops the lookup with a NullPointerException naming that view's resource
 * id.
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
 * View binding for the feedback layout. Its root must be a LinearLayout.
 */
public final class FeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText feedbackEmail;

  @NonNull
  public final EditText feedbackMessage;

  @NonNull
  public final EditText feedbackName;

  @NonNull
  public final Button feedbackSubmit;

  private FeedbackBinding(@NonNull LinearLayout rootView, @NonNull EditText feedbackEmail,
      @NonNull EditText feedbackMessage, @NonNull EditText feedbackName,
      @NonNull Button feedbackSubmit) {
    this.rootView = rootView;
    this.feedbackEmail = feedbackEmail;
    this.feedbackMessage = feedbackMessage;
    this.feedbackName = feedbackName;
    this.feedbackSubmit = feedbackSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is returned detached and its layout_ attributes get no
    // LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutParams can be built for the root, but attaching is left to the
    // step below.
    View root = inflater.inflate(R.layout.feedback, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so breaking out leaves id naming the view that was missing.
    missingId: {
      id = R.id.feedback_email;
      EditText feedbackEmail = ViewBindings.findChildViewById(rootView, id);
      if (feedbackEmail == null) {
        break missingId;
      }

      id = R.id.feedback_message;
      EditText feedbackMessage = ViewBindings.findChildViewById(rootView, id);
      if (feedbackMessage == null) {
        break missingId;
      }

      id = R.id.feedback_name;
      EditText feedbackName = ViewBindings.findChildViewById(rootView, id);
      if (feedbackName == null) {
        break missingId;
      }

      id = R.id.feedback_submit;
      Button feedbackSubmit = ViewBindings.findChildViewById(rootView, id);
      if (feedbackSubmit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FeedbackBinding((LinearLayout) rootView, feedbackEmail, feedbackMessage,
          feedbackName, feedbackSubmit);
    }
    // Reached only through break; for example, if the email field exists but the message field
    // does not, id is R.id.feedback_message and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
