/*
 * Binds the user details layout to twelve typed fields. Most are text views for city, contact
 * person, country, registration date and website with their labels. The description is a WebView
 * and the picture a LoadingImageView. inflate merges the layout into the given parent and binds
 * that parent, so the parent becomes the root. bind checks all twelve ids in declaration order and
 * throws a NullPointerException naming the first one that is absent.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingImageView;

public final class UserDetailsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView city;

  @NonNull
  public final TextView cityLabel;

  @NonNull
  public final TextView contactPerson;

  @NonNull
  public final TextView contactPersonLabel;

  @NonNull
  public final TextView country;

  /**
   * In this layout the description id must belong to a WebView, although the tour point item binds
   * the same id as a TextView.
   */
  @NonNull
  public final WebView description;

  @NonNull
  public final TextView registrationDate;

  @NonNull
  public final LinearLayout textsContainer;

  @NonNull
  public final LoadingImageView userImage;

  @NonNull
  public final RelativeLayout webViewContainer;

  @NonNull
  public final TextView website;

  @NonNull
  public final TextView websiteTitle;

  /**
   * Private, so a binding exists only after bind has found all twelve views.
   */
  private UserDetailsBinding(@NonNull View rootView, @NonNull TextView city,
      @NonNull TextView cityLabel, @NonNull TextView contactPerson,
      @NonNull TextView contactPersonLabel, @NonNull TextView country,
      @NonNull WebView description, @NonNull TextView registrationDate,
      @NonNull LinearLayout textsContainer, @NonNull LoadingImageView userImage,
      @NonNull RelativeLayout webViewContainer, @NonNull TextView website,
      @NonNull TextView websiteTitle) {
    this.rootView = rootView;
    this.city = city;
    this.cityLabel = cityLabel;
    this.contactPerson = contactPerson;
    this.contactPersonLabel = contactPersonLabel;
    this.country = country;
    this.description = description;
    this.registrationDate = registrationDate;
    this.textsContainer = textsContainer;
    this.userImage = userImage;
    this.webViewContainer = webViewContainer;
    this.website = website;
    this.websiteTitle = websiteTitle;
  }

  /**
   * After inflate, this is the caller's parent, which now holds the user details views.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, because the parent is the view that gets bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's children to parent, which is then searched by bind.
    inflater.inflate(R.layout.user_details, parent);
    return bind(parent);
  }

  @NonNull
  public static UserDetailsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that was not found.
    int id;
    // Any null lookup leaves this block early; only a run in which all twelve are found reaches
    // the return at its end.
    missingId: {
      id = R.id.city;
      TextView city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.city_label;
      TextView cityLabel = ViewBindings.findChildViewById(rootView, id);
      if (cityLabel == null) {
        break missingId;
      }

      id = R.id.contact_person;
      TextView contactPerson = ViewBindings.findChildViewById(rootView, id);
      if (contactPerson == null) {
        break missingId;
      }

      id = R.id.contact_person_label;
      TextView contactPersonLabel = ViewBindings.findChildViewById(rootView, id);
      if (contactPersonLabel == null) {
        break missingId;
      }

      id = R.id.country;
      TextView country = ViewBindings.findChildViewById(rootView, id);
      if (country == null) {
        break missingId;
      }

      id = R.id.description;
      // A TextView under the description id, as the tour point item layout uses, would fail the
      // cast on this assignment.
      WebView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.registration_date;
      TextView registrationDate = ViewBindings.findChildViewById(rootView, id);
      if (registrationDate == null) {
        break missingId;
      }

      id = R.id.texts_container;
      LinearLayout textsContainer = ViewBindings.findChildViewById(rootView, id);
      if (textsContainer == null) {
        break missingId;
      }

      id = R.id.user_image;
      // Must be a LoadingImageView; a plain image view under user_image fails the cast here.
      LoadingImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      RelativeLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      id = R.id.website;
      TextView website = ViewBindings.findChildViewById(rootView, id);
      if (website == null) {
        break missingId;
      }

      id = R.id.website_title;
      TextView websiteTitle = ViewBindings.findChildViewById(rootView, id);
      if (websiteTitle == null) {
        break missingId;
      }

      // All twelve views are non-null at this point, so every field of the new binding is set.
      return new UserDetailsBinding(rootView, city, cityLabel, contactPerson, contactPersonLabel,
          country, description, registrationDate, textsContainer, userImage, webViewContainer,
          website, websiteTitle);
    }
    // Converts the remaining id to its resource name, so the message names the missing view
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
