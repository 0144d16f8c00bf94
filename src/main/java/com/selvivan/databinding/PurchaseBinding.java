/*
 * Binds the purchase layout's LinearLayout root and fifteen views inside it into final fields.
 * Callers create it through inflate, which inflates detached and can then add the root to a
 * parent, or through bind on an existing view tree. bind resolves the ids in a fixed order, stops
 * at the first one not found and throws with that id's resource name, so a returned binding has
 * every field set. The root itself must be a LinearLayout.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class PurchaseBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so callers of getRoot can use LinearLayout methods without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Must be a CheckBox or a subclass; a view with this id of another class makes bind fail with a
   * ClassCastException.
   */
  @NonNull
  public final CheckBox acceptTerms;

  @NonNull
  public final TextView acceptTermsText;

  @NonNull
  public final Button backToGuide;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final TextView guidePrice;

  @NonNull
  public final TextView guideTitle;

  @NonNull
  public final TextView legalText;

  @NonNull
  public final LinearLayout paidContainer;

  @NonNull
  public final LinearLayout paymentContainer;

  @NonNull
  public final TextView paymentSuccessful;

  @NonNull
  public final TextView priceLabel;

  /**
   * Shares its name with R.id.purchase and with R.layout.purchase used in inflate; these live in
   * separate resource classes and do not clash.
   */
  @NonNull
  public final Button purchase;

  @NonNull
  public final TextView tourLabel;

  @NonNull
  public final Button tryAgain;

  private PurchaseBinding(@NonNull LinearLayout rootView, @NonNull CheckBox acceptTerms,
      @NonNull TextView acceptTermsText, @NonNull Button backToGuide,
      @NonNull LinearLayout buttonContainer, @NonNull LinearLayout errorContainer,
      @NonNull TextView guidePrice, @NonNull TextView guideTitle, @NonNull TextView legalText,
      @NonNull LinearLayout paidContainer, @NonNull LinearLayout paymentContainer,
      @NonNull TextView paymentSuccessful, @NonNull TextView priceLabel,
      @NonNull Button purchase, @NonNull TextView tourLabel, @NonNull Button tryAgain) {
    this.rootView = rootView;
    this.acceptTerms = acceptTerms;
    this.acceptTermsText = acceptTermsText;
    this.backToGuide = backToGuide;
    this.buttonContainer = buttonContainer;
    this.errorContainer = errorContainer;
    this.guidePrice = guidePrice;
    this.guideTitle = guideTitle;
    this.legalText = legalText;
    this.paidContainer = paidContainer;
    this.paymentContainer = paymentContainer;
    this.paymentSuccessful = paymentSuccessful;
    this.priceLabel = priceLabel;
    this.purchase = purchase;
    this.tourLabel = tourLabel;
    this.tryAgain = tryAgain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent: the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root can be added explicitly below; parent, when present,
    // only shapes the layout params.
    View root = inflater.inflate(R.layout.purchase, parent, false);
    // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after an early break it names the missing view.
    int id;
    missingId: {
      id = R.id.accept_terms;
      // The generic lookup casts to CheckBox at this assignment; null means no such id under
      // rootView and ends the block.
      CheckBox acceptTerms = ViewBindings.findChildViewById(rootView, id);
      if (acceptTerms == null) {
        break missingId;
      }

      id = R.id.accept_terms_text;
      TextView acceptTermsText = ViewBindings.findChildViewById(rootView, id);
      if (acceptTermsText == null) {
        break missingId;
      }

      id = R.id.back_to_guide;
      Button backToGuide = ViewBindings.findChildViewById(rootView, id);
      if (backToGuide == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.error_container;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.guide_price;
      TextView guidePrice = ViewBindings.findChildViewById(rootView, id);
      if (guidePrice == null) {
        break missingId;
      }

      id = R.id.guide_title;
      TextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }

      id = R.id.legal_text;
      TextView legalText = ViewBindings.findChildViewById(rootView, id);
      if (legalText == null) {
        break missingId;
      }

      id = R.id.paid_container;
      LinearLayout paidContainer = ViewBindings.findChildViewById(rootView, id);
      if (paidContainer == null) {
        break missingId;
      }

      id = R.id.payment_container;
      LinearLayout paymentContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentContainer == null) {
        break missingId;
      }

      id = R.id.payment_successful;
      TextView paymentSuccessful = ViewBindings.findChildViewById(rootView, id);
      if (paymentSuccessful == null) {
        break missingId;
      }

      id = R.id.price_label;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.purchase;
      Button purchase = ViewBindings.findChildViewById(rootView, id);
      if (purchase == null) {
        break missingId;
      }

      id = R.id.tour_label;
      TextView tourLabel = ViewBindings.findChildViewById(rootView, id);
      if (tourLabel == null) {
        break missingId;
      }

      id = R.id.try_again;
      Button tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      // The root is cast only after all fifteen lookups succeed, so a layout missing a child
      // reports that first, and a root that is not a LinearLayout shows up here as a
      // ClassCastException.
      return new PurchaseBinding((LinearLayout) rootView, acceptTerms, acceptTermsText,
          backToGuide, buttonContainer, errorContainer, guidePrice, guideTitle, legalText,
          paidContainer, paymentContainer, paymentSuccessful, priceLabel, purchase, tourLabel,
          tryAgain);
    }
    // Resolves the id to its resource name so the exception message names the absent view rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
