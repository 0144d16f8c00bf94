/*
 * Gives typed access to the create_comment form, a RelativeLayout holding username and text inputs
 * and an accept-terms checkbox with its text and container. It also holds an audio position
 * entered as minute and second fields with a checkbox and containers, plus OK and cancel buttons.
 * inflate creates the tree, optionally attaches it, and passes it to bind. bind resolves twelve
 * child views in a fixed order and throws on the first one missing, so a binding exists only when
 * every field is non-null.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class CreateCommentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox acceptTerms;

  @NonNull
  public final RelativeLayout acceptTermsContainer;

  @NonNull
  public final TextView acceptTermsText;

  /**
   * Exposed alongside audioPositionInputs and the minute and second fields; the binding sets up no
   * link between the checkbox and those inputs.
   */
  @NonNull
  public final CheckBox audioPositionCheckbox;

  @NonNull
  public final RelativeLayout audioPositionContainer;

  @NonNull
  public final LinearLayout audioPositionInputs;

  /**
   * A plain EditText reference; the binding reads and validates nothing, so parsing minutes and
   * seconds is left to the caller.
   */
  @NonNull
  public final EditText audioPositionMinutes;

  @NonNull
  public final EditText audioPositionSeconds;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final EditText text;

  @NonNull
  public final EditText username;

  /**
   * After the root, parameters follow the alphabetical order of the fields, and bind must pass
   * them in that same order. Several share a type, so a swap such as minutes and seconds would
   * still compile.
   */
  private CreateCommentBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox acceptTerms,
      @NonNull RelativeLayout acceptTermsContainer, @NonNull TextView acceptTermsText,
      @NonNull CheckBox audioPositionCheckbox, @NonNull RelativeLayout audioPositionContainer,
      @NonNull LinearLayout audioPositionInputs, @NonNull EditText audioPositionMinutes,
      @NonNull EditText audioPositionSeconds, @NonNull Button cancelButton,
      @NonNull Button okButton, @NonNull EditText text, @NonNull EditText username) {
    this.rootView = rootView;
    this.acceptTerms = acceptTerms;
    this.acceptTermsContainer = acceptTermsContainer;
    this.acceptTermsText = acceptTermsText;
    this.audioPositionCheckbox = audioPositionCheckbox;
    this.audioPositionContainer = audioPositionContainer;
    this.audioPositionInputs = audioPositionInputs;
    this.audioPositionMinutes = audioPositionMinutes;
    this.audioPositionSeconds = audioPositionSeconds;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.text = text;
    this.username = username;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that addView below performs the only attachment; attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.create_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateCommentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Twelve lookups run in field order, and the first null breaks out to the throw after this
    // block. If both audio_position_inputs and ok_button are missing, for example, the message
    // names audio_position_inputs because it is looked up first.
    missingId: {
      id = R.id.accept_terms;
      CheckBox acceptTerms = ViewBindings.findChildViewById(rootView, id);
      if (acceptTerms == null) {
        break missingId;
      }

      id = R.id.accept_terms_container;
      RelativeLayout acceptTermsContainer = ViewBindings.findChildViewById(rootView, id);
      if (acceptTermsContainer == null) {
        break missingId;
      }

      id = R.id.accept_terms_text;
      TextView acceptTermsText = ViewBindings.findChildViewById(rootView, id);
      if (acceptTermsText == null) {
        break missingId;
      }

      id = R.id.audio_position_checkbox;
      CheckBox audioPositionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (audioPositionCheckbox == null) {
        break missingId;
      }

      id = R.id.audio_position_container;
      RelativeLayout audioPositionContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioPositionContainer == null) {
        break missingId;
      }

      id = R.id.audio_position_inputs;
      LinearLayout audioPositionInputs = ViewBindings.findChildViewById(rootView, id);
      if (audioPositionInputs == null) {
        break missingId;
      }

      id = R.id.audio_position_minutes;
      EditText audioPositionMinutes = ViewBindings.findChildViewById(rootView, id);
      if (audioPositionMinutes == null) {
        break missingId;
      }

      id = R.id.audio_position_seconds;
      EditText audioPositionSeconds = ViewBindings.findChildViewById(rootView, id);
      if (audioPositionSeconds == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // text and username are generic ids also used in other layouts, but findChildViewById
      // searches only under this root, so views elsewhere do not interfere.
      id = R.id.text;
      EditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast needs the root of create_comment to be a RelativeLayout; otherwise
      // ClassCastException is thrown even after all lookups have succeeded.
      return new CreateCommentBinding((RelativeLayout) rootView, acceptTerms, acceptTermsContainer,
          acceptTermsText, audioPositionCheckbox, audioPositionContainer, audioPositionInputs,
          audioPositionMinutes, audioPositionSeconds, cancelButton, okButton, text, username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // This is thrown as a NullPointerException, so callers that catch that type also catch a
    // layout lacking one of these ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
