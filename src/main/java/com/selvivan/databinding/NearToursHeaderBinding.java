/*
 * Binds the near tours header layout: a location text plus radius and sorting spinners, each with
 * a label, inflated straight into a caller-given parent. inflate adds the layout's views to parent
 * and binds parent, so the binding root is the caller's container. bind can also be called on any
 * view that already holds these five children, and it throws naming the first one missing.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class NearToursHeaderBinding implements ViewBinding {
  /**
   * May be any View type because bind never casts it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView fromWhere;

  @NonNull
  public final Spinner radius;

  @NonNull
  public final TextView radiusLabel;

  @NonNull
  public final Spinner sorting;

  @NonNull
  public final TextView sortingLabel;

  private NearToursHeaderBinding(@NonNull View rootView, @NonNull TextView fromWhere,
      @NonNull Spinner radius, @NonNull TextView radiusLabel, @NonNull Spinner sorting,
      @NonNull TextView sortingLabel) {
    this.rootView = rootView;
    this.fromWhere = fromWhere;
    this.radius = radius;
    this.radiusLabel = radiusLabel;
    this.sorting = sorting;
    this.sortingLabel = sortingLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NearToursHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent" before inflating, because inflation and
    // binding both depend on it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views land inside parent immediately; a second call on the same parent would add a
    // second set, and bind would pick up whichever matching child it finds first.
    inflater.inflate(R.layout.near_tours_header, parent);
    return bind(parent);
  }

  @NonNull
  public static NearToursHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      // Lookup order decides the reported ID: if radius and sorting were both missing, the message
      // would name radius.
      id = R.id.fromWhere;
      TextView fromWhere = ViewBindings.findChildViewById(rootView, id);
      if (fromWhere == null) {
        break missingId;
      }

      id = R.id.radius;
      Spinner radius = ViewBindings.findChildViewById(rootView, id);
      if (radius == null) {
        break missingId;
      }

      id = R.id.radiusLabel;
      TextView radiusLabel = ViewBindings.findChildViewById(rootView, id);
      if (radiusLabel == null) {
        break missingId;
      }

      id = R.id.sorting;
      Spinner sorting = ViewBindings.findChildViewById(rootView, id);
      if (sorting == null) {
        break missingId;
      }

      id = R.id.sortingLabel;
      TextView sortingLabel = ViewBindings.findChildViewById(rootView, id);
      if (sortingLabel == null) {
        break missingId;
      }

      // All five views come from beneath rootView, so they share a single container with whatever
      // else the caller placed there.
      return new NearToursHeaderBinding(rootView, fromWhere, radius, radiusLabel, sorting,
          sortingLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
