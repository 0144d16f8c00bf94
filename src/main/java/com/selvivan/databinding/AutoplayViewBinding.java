/*
 * Binds the autoplay_view layout, whose views are inflated straight into a caller-supplied parent
 * rather than under a root of their own. inflate adds the layout's content to parent and then
 * binds parent itself, so getRoot returns that parent. bind resolves six child views in a fixed
 * order and either returns a binding holding all of them or throws, naming the first id it could
 * not find.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class AutoplayViewBinding implements ViewBinding {
  /**
   * Holds whatever view bind received; through inflate this is the parent group, so the binding
   * neither creates nor owns it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView autoplayText;

  @NonNull
  public final TextView autoplayTitle;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final Button hideReturnDetectedHintButton;

  @NonNull
  public final TextView returnDetectedHint;

  @NonNull
  public final RelativeLayout returnDetectedHintContainer;

  private AutoplayViewBinding(@NonNull View rootView, @NonNull TextView autoplayText,
      @NonNull TextView autoplayTitle, @NonNull ImageButton close,
      @NonNull Button hideReturnDetectedHintButton, @NonNull TextView returnDetectedHint,
      @NonNull RelativeLayout returnDetectedHintContainer) {
    this.rootView = rootView;
    this.autoplayText = autoplayText;
    this.autoplayTitle = autoplayTitle;
    this.close = close;
    this.hideReturnDetectedHintButton = hideReturnDetectedHintButton;
    this.returnDetectedHint = returnDetectedHint;
    this.returnDetectedHintContainer = returnDetectedHintContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no detached variant here. The two-argument LayoutInflater.inflate attaches to a
   * non-null parent, so calling this twice on the same parent adds the views a second time.
   */
  @NonNull
  public static AutoplayViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null up front with the argument name, since a null parent would leave nothing to
    // attach to and nothing for bind to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.autoplay_view, parent);
    return bind(parent);
  }

  @NonNull
  public static AutoplayViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Breaking out of this block jumps past the return to the error lines, and id then names the
    // first of the six views found missing. For example, if the first four lookups succeed but
    // return_detected_hint is absent, the message names return_detected_hint.
    missingId: {
      id = R.id.autoplay_text;
      TextView autoplayText = ViewBindings.findChildViewById(rootView, id);
      if (autoplayText == null) {
        break missingId;
      }

      id = R.id.autoplay_title;
      TextView autoplayTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoplayTitle == null) {
        break missingId;
      }

      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.hide_return_detected_hint_button;
      Button hideReturnDetectedHintButton = ViewBindings.findChildViewById(rootView, id);
      if (hideReturnDetectedHintButton == null) {
        break missingId;
      }

      id = R.id.return_detected_hint;
      TextView returnDetectedHint = ViewBindings.findChildViewById(rootView, id);
      if (returnDetectedHint == null) {
        break missingId;
      }

      id = R.id.return_detected_hint_container;
      RelativeLayout returnDetectedHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (returnDetectedHintContainer == null) {
        break missingId;
      }

      // Unlike the detached bindings, the root is not cast here because it is typed as View and
      // may be any parent group.
      return new AutoplayViewBinding(rootView, autoplayText, autoplayTitle, close,
          hideReturnDetectedHintButton, returnDetectedHint, returnDetectedHintContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
