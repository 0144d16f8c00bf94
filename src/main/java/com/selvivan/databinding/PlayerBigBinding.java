/*
 * Holds typed references to the views of the large player layout so callers can reach them without
 * repeated lookups. Instances come only from the static inflate or bind methods, and the private
 * constructor just stores what bind found. inflate adds the layout's views into a caller-supplied
 * parent and then binds against that parent, so getRoot returns the parent itself rather than a
 * new view. bind resolves sixteen ids in a fixed order and stops at the first one it cannot find,
 * so any binding it returns has every field set.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Instances do not change: every field is final and set once by the constructor, and the class is
 * final, so no subclass can add state.
 */
public final class PlayerBigBinding implements ViewBinding {
  /**
   * Root returned by getRoot; when the binding comes from inflate, this is the parent passed in,
   * not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  /**
   * Typed as ProgressWheel from the materialish progress library, so the view with this id must be
   * that class or a subclass; any other class fails in bind with a ClassCastException.
   */
  @NonNull
  public final ProgressWheel bufferingSpinner;

  @NonNull
  public final LinearLayout playerBigButtonsContainer;

  @NonNull
  public final ImageButton playerBigCollapse;

  @NonNull
  public final TextView playerBigCurrentPosition;

  @NonNull
  public final TextView playerBigFileLength;

  @NonNull
  public final ImageButton playerBigNext;

  @NonNull
  public final ImageButton playerBigPlay;

  @NonNull
  public final TextView playerBigPositionInTour;

  @NonNull
  public final ImageButton playerBigPrevious;

  @NonNull
  public final SeekBar playerBigSeekbar;

  @NonNull
  public final RelativeLayout playerBigSeekbarContainer;

  @NonNull
  public final ImageButton playerBigStop;

  @NonNull
  public final TextView playerBigTitle;

  @NonNull
  public final RelativeLayout playerBigTitleContainer;

  @NonNull
  public final RelativeLayout playerBigTopContainer;

  @NonNull
  public final TextView playerBigTourTitle;

  /**
   * Private so that instances come only from bind, which has already checked each view for null;
   * the constructor itself checks nothing.
   */
  private PlayerBigBinding(@NonNull View rootView, @NonNull ProgressWheel bufferingSpinner,
      @NonNull LinearLayout playerBigButtonsContainer, @NonNull ImageButton playerBigCollapse,
      @NonNull TextView playerBigCurrentPosition, @NonNull TextView playerBigFileLength,
      @NonNull ImageButton playerBigNext, @NonNull ImageButton playerBigPlay,
      @NonNull TextView playerBigPositionInTour, @NonNull ImageButton playerBigPrevious,
      @NonNull SeekBar playerBigSeekbar, @NonNull RelativeLayout playerBigSeekbarContainer,
      @NonNull ImageButton playerBigStop, @NonNull TextView playerBigTitle,
      @NonNull RelativeLayout playerBigTitleContainer,
      @NonNull RelativeLayout playerBigTopContainer, @NonNull TextView playerBigTourTitle) {
    this.rootView = rootView;
    this.bufferingSpinner = bufferingSpinner;
    this.playerBigButtonsContainer = playerBigButtonsContainer;
    this.playerBigCollapse = playerBigCollapse;
    this.playerBigCurrentPosition = playerBigCurrentPosition;
    this.playerBigFileLength = playerBigFileLength;
    this.playerBigNext = playerBigNext;
    this.playerBigPlay = playerBigPlay;
    this.playerBigPositionInTour = playerBigPositionInTour;
    this.playerBigPrevious = playerBigPrevious;
    this.playerBigSeekbar = playerBigSeekbar;
    this.playerBigSeekbarContainer = playerBigSeekbarContainer;
    this.playerBigStop = playerBigStop;
    this.playerBigTitle = playerBigTitle;
    this.playerBigTitleContainer = playerBigTitleContainer;
    this.playerBigTopContainer = playerBigTopContainer;
    this.playerBigTourTitle = playerBigTourTitle;
  }

  /**
   * Returns a plain View, because the root is whatever parent or view was bound and has no fixed
   * layout class.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout is always attached to the parent here; there is no detached variant, so a parent
   * must always be supplied.
   */
  @NonNull
  public static PlayerBigBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit run-time check, since the annotation alone does not stop a null; it fails fast with
    // the message "parent" before any inflation work.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root this two-argument overload attaches the inflated views to parent, which
    // makes them findable from parent in the next step; the returned view is not used.
    inflater.inflate(R.layout.player_big, parent);
    // The binding is built over parent, so lookups search everything under parent, not a separate
    // inflated root.
    return bind(parent);
  }

  @NonNull
  public static PlayerBigBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, when the block is left early, it still holds the id
    // that was not found.
    int id;
    // Labeled block: a break jumps to the error code after it, while a full pass returns from
    // inside, so the throw below runs only when a view is missing.
    missingId: {
      id = R.id.bufferingSpinner;
      // The generic return type casts the result to ProgressWheel at this assignment; null means
      // no view with this id was found under rootView.
      ProgressWheel bufferingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (bufferingSpinner == null) {
        break missingId;
      }

      id = R.id.player_big_buttons_container;
      LinearLayout playerBigButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerBigButtonsContainer == null) {
        break missingId;
      }

      id = R.id.player_big_collapse;
      ImageButton playerBigCollapse = ViewBindings.findChildViewById(rootView, id);
      if (playerBigCollapse == null) {
        break missingId;
      }

      id = R.id.player_big_current_position;
      TextView playerBigCurrentPosition = ViewBindings.findChildViewById(rootView, id);
      if (playerBigCurrentPosition == null) {
        break missingId;
      }

      id = R.id.player_big_file_length;
      TextView playerBigFileLength = ViewBindings.findChildViewById(rootView, id);
      if (playerBigFileLength == null) {
        break missingId;
      }

      id = R.id.player_big_next;
      ImageButton playerBigNext = ViewBindings.findChildViewById(rootView, id);
      if (playerBigNext == null) {
        break missingId;
      }

      id = R.id.player_big_play;
      ImageButton playerBigPlay = ViewBindings.findChildViewById(rootView, id);
      if (playerBigPlay == null) {
        break missingId;
      }

      id = R.id.player_big_position_in_tour;
      TextView playerBigPositionInTour = ViewBindings.findChildViewById(rootView, id);
      if (playerBigPositionInTour == null) {
        break missingId;
      }

      id = R.id.player_big_previous;
      ImageButton playerBigPrevious = ViewBindings.findChildViewById(rootView, id);
      if (playerBigPrevious == null) {
        break missingId;
      }

      id = R.id.player_big_seekbar;
      SeekBar playerBigSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (playerBigSeekbar == null) {
        break missingId;
      }

      id = R.id.player_big_seekbar_container;
      RelativeLayout playerBigSeekbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerBigSeekbarContainer == null) {
        break missingId;
      }

      id = R.id.player_big_stop;
      ImageButton playerBigStop = ViewBindings.findChildViewById(rootView, id);
      if (playerBigStop == null) {
        break missingId;
      }

      id = R.id.player_big_title;
      TextView playerBigTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerBigTitle == null) {
        break missingId;
      }

      id = R.id.player_big_title_container;
      RelativeLayout playerBigTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerBigTitleContainer == null) {
        break missingId;
      }

      id = R.id.player_big_top_container;
      RelativeLayout playerBigTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerBigTopContainer == null) {
        break missingId;
      }

      id = R.id.player_big_tour_title;
      TextView playerBigTourTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerBigTourTitle == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The argument order must match the
      // constructor's parameters exactly, because neighbours share types (five TextView and five
      // ImageButton slots), and a swap would still compile.
      return new PlayerBigBinding(rootView, bufferingSpinner, playerBigButtonsContainer,
          playerBigCollapse, playerBigCurrentPosition, playerBigFileLength, playerBigNext,
          playerBigPlay, playerBigPositionInTour, playerBigPrevious, playerBigSeekbar,
          playerBigSeekbarContainer, playerBigStop, playerBigTitle, playerBigTitleContainer,
          playerBigTopContainer, playerBigTourTitle);
    }
    // getResourceName turns the numeric id into its qualified name; a missing seekbar, for
    // example, gives a name ending in id/player_big_seekbar, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
