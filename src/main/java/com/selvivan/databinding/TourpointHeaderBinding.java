/*
 * Binds the ten views of the tour point header into final fields: image, info button, play and
 * stop controls, price and length text, title, and their containers. As in the tour details top
 * binding, inflate requires a parent, attaches the tourpoint_header views into it, and runs bind
 * on that parent, so the parent becomes the root. bind checks each ID in turn and throws on the
 * first one that is absent.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingImageView;

public final class TourpointHeaderBinding implements ViewBinding {
  /**
   * Whatever view bind received. After inflate it is the caller's parent, which may hold other
   * children besides these header views.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LoadingImageView image;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final TextView playButton;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearLayout priceAudioContainer;

  @NonNull
  public final LinearLayout priceContainer;

  @NonNull
  public final TextView priceLength;

  @NonNull
  public final ImageView stopButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleContainer;

  /**
   * Private; only bind constructs instances, after each view has been confirmed present.
   */
  private TourpointHeaderBinding(@NonNull View rootView, @NonNull LoadingImageView image,
      @NonNull ImageButton infoButton, @NonNull TextView playButton, @NonNull TextView price,
      @NonNull LinearLayout priceAudioContainer, @NonNull LinearLayout priceContainer,
      @NonNull TextView priceLength, @NonNull ImageView stopButton, @NonNull TextView title,
      @NonNull RelativeLayout titleContainer) {
    this.rootView = rootView;
    this.image = image;
    this.infoButton = infoButton;
    this.playButton = playButton;
    this.price = price;
    this.priceAudioContainer = priceAudioContainer;
    this.priceContainer = priceContainer;
    this.priceLength = priceLength;
    this.stopButton = stopButton;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TourpointHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Runtime guard for the @NonNull contract: a null parent fails at once with the message
    // "parent" instead of failing inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a non-null root and no attach flag adds the views to parent. The returned
    // view is not needed because bind uses parent.
    inflater.inflate(R.layout.tourpoint_header, parent);
    return bind(parent);
  }

  @NonNull
  public static TourpointHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID first so the error below can name the failure. Example: if only
    // stop_button is absent, the seven lookups before it succeed and id is R.id.stop_button when
    // the block is left.
    missingId: {
      id = R.id.image;
      LoadingImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.info_button;
      ImageButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      TextView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_audio_container;
      LinearLayout priceAudioContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceAudioContainer == null) {
        break missingId;
      }

      id = R.id.price_container;
      LinearLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.price_length;
      TextView priceLength = ViewBindings.findChildViewById(rootView, id);
      if (priceLength == null) {
        break missingId;
      }

      id = R.id.stop_button;
      ImageView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_container;
      RelativeLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Every value has passed its null check.
      return new TourpointHeaderBinding(rootView, image, infoButton, playButton, price,
          priceAudioContainer, priceContainer, priceLength, stopButton, title, titleContainer);
    }
    // Reported as a NullPointerException whose message ends with the full resource name from
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
