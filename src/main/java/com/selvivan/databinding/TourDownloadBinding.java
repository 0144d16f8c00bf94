/*
 * Wraps the view tree of the tour_download layout, whose root is a ScrollView, and gives typed
 * references to its buttons, labels, size fields, progress bars and containers. Callers either
 * inflate the layout through one of the inflate overloads or pass an already inflated root to
 * bind. Both routes end in bind, which looks up every child by ID once and stores the results in
 * final fields. A layout lacking any listed ID fails in bind with a NullPointerException naming
 * the first missing resource, so no field of a returned binding is ever null.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * The type Tour download binding.
 */
public final class TourDownloadBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the view it receives to ScrollView, so a layout whose
   * top element is another type fails there with a ClassCastException rather than later.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The Buttons container.
   */
  @NonNull
  public final LinearLayout buttonsContainer;

  /**
   * The Cancel.
   */
  @NonNull
  public final Button cancel;

  /**
   * The Delete.
   */
  @NonNull
  public final TextView delete;

  /**
   * The Download.
   */
  @NonNull
  public final TextView download;

  /**
   * The Downloaded size label.
   */
  @NonNull
  public final TextView downloadedSizeLabel;

  /**
   * The In progress text.
   */
  @NonNull
  public final TextView inProgressText;

  /**
   * The Loading spinner.
   */
  @NonNull
  public final ProgressBar loadingSpinner;

  /**
   * The Map data downloaded size.
   */
  @NonNull
  public final TextView mapDataDownloadedSize;

  /**
   * The Map data downloaded size label.
   */
  @NonNull
  public final TextView mapDataDownloadedSizeLabel;

  /**
   * The Map data size.
   */
  @NonNull
  public final TextView mapDataSize;

  /**
   * The Map data size label.
   */
  @NonNull
  public final TextView mapDataSizeLabel;

  /**
   * The Not in progress container.
   */
  @NonNull
  public final LinearLayout notInProgressContainer;

  /**
   * The Progress.
   */
  @NonNull
  public final ProgressBar progress;

  /**
   * The Progress container.
   */
  @NonNull
  public final RelativeLayout progressContainer;

  /**
   * The Progress label.
   */
  @NonNull
  public final TextView progressLabel;

  /**
   * The Resources downloaded size.
   */
  @NonNull
  public final TextView resourcesDownloadedSize;

  /**
   * The Resources size.
   */
  @NonNull
  public final TextView resourcesSize;

  /**
   * The Resources size label.
   */
  @NonNull
  public final TextView resourcesSizeLabel;

  /**
   * The Statistics container.
   */
  @NonNull
  public final TableLayout statisticsContainer;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private TourDownloadBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull Button cancel, @NonNull TextView delete,
      @NonNull TextView download, @NonNull TextView downloadedSizeLabel,
      @NonNull TextView inProgressText, @NonNull ProgressBar loadingSpinner,
      @NonNull TextView mapDataDownloadedSize, @NonNull TextView mapDataDownloadedSizeLabel,
      @NonNull TextView mapDataSize, @NonNull TextView mapDataSizeLabel,
      @NonNull LinearLayout notInProgressContainer, @NonNull ProgressBar progress,
      @NonNull RelativeLayout progressContainer, @NonNull TextView progressLabel,
      @NonNull TextView resourcesDownloadedSize, @NonNull TextView resourcesSize,
      @NonNull TextView resourcesSizeLabel, @NonNull TableLayout statisticsContainer) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.cancel = cancel;
    this.delete = delete;
    this.download = download;
    this.downloadedSizeLabel = downloadedSizeLabel;
    this.inProgressText = inProgressText;
    this.loadingSpinner = loadingSpinner;
    this.mapDataDownloadedSize = mapDataDownloadedSize;
    this.mapDataDownloadedSizeLabel = mapDataDownloadedSizeLabel;
    this.mapDataSize = mapDataSize;
    this.mapDataSizeLabel = mapDataSizeLabel;
    this.notInProgressContainer = notInProgressContainer;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.progressLabel = progressLabel;
    this.resourcesDownloadedSize = resourcesDownloadedSize;
    this.resourcesSize = resourcesSize;
    this.resourcesSizeLabel = resourcesSizeLabel;
    this.statisticsContainer = statisticsContainer;
  }

  /**
   * Returns the same ScrollView given to bind, narrowing the ViewBinding return type so callers
   * need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflate tour download binding.
   *
   * @param inflater the inflater
   *
   * @return the tour download binding
   */
  @NonNull
  public static TourDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: with a null parent and attachToParent false, the root gets no
    // layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate tour download binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   *
   * @return the tour download binding
   */
  @NonNull
  public static TourDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attach even when a parent is given, so the parent only supplies layout
    // params. Attaching is done below by addView when requested, which keeps root equal to the
    // layout's own top view.
    View root = inflater.inflate(R.layout.tour_download, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws a NullPointerException here, before
      // any binding is built.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind tour download binding.
   *
   * @param rootView the root view
   *
   * @return the tour download binding
   */
  @NonNull
  public static TourDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Labeled block used as a single exit: each lookup sets id before searching, and any null
    // result breaks out to the throw below, which then names exactly that id. Lookups run in
    // alphabetical order of the ID names, so when several views are missing only the first is
    // reported; a layout lacking both cancel and progress reports cancel.
    missingId: {
      id = R.id.buttons_container;
      // findChildViewById searches rootView's children and their descendants. The result is
      // assigned to a LinearLayout with no explicit cast, so a view under this ID of another type
      // fails with a ClassCastException here.
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.download;
      TextView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.downloaded_size_label;
      TextView downloadedSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (downloadedSizeLabel == null) {
        break missingId;
      }

      id = R.id.in_progress_text;
      TextView inProgressText = ViewBindings.findChildViewById(rootView, id);
      if (inProgressText == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      // One of two ProgressBar fields; progress further down is a separate view with its own ID.
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.map_data_downloaded_size;
      TextView mapDataDownloadedSize = ViewBindings.findChildViewById(rootView, id);
      if (mapDataDownloadedSize == null) {
        break missingId;
      }

      id = R.id.map_data_downloaded_size_label;
      TextView mapDataDownloadedSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (mapDataDownloadedSizeLabel == null) {
        break missingId;
      }

      id = R.id.map_data_size;
      TextView mapDataSize = ViewBindings.findChildViewById(rootView, id);
      if (mapDataSize == null) {
        break missingId;
      }

      id = R.id.map_data_size_label;
      TextView mapDataSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (mapDataSizeLabel == null) {
        break missingId;
      }

      id = R.id.not_in_progress_container;
      LinearLayout notInProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (notInProgressContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_container;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_label;
      TextView progressLabel = ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.resources_downloaded_size;
      TextView resourcesDownloadedSize = ViewBindings.findChildViewById(rootView, id);
      if (resourcesDownloadedSize == null) {
        break missingId;
      }

      id = R.id.resources_size;
      TextView resourcesSize = ViewBindings.findChildViewById(rootView, id);
      if (resourcesSize == null) {
        break missingId;
      }

      id = R.id.resources_size_label;
      TextView resourcesSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (resourcesSizeLabel == null) {
        break missingId;
      }

      id = R.id.statistics_container;
      // Last lookup; reaching the return below means all nineteen child views were found.
      TableLayout statisticsContainer = ViewBindings.findChildViewById(rootView, id);
      if (statisticsContainer == null) {
        break missingId;
      }

      // Arguments follow the order of the lookups. The cast of rootView to ScrollView happens only
      // after every child is found, so a missing child is reported before a wrong root type.
      return new TourDownloadBinding((ScrollView) rootView, buttonsContainer, cancel, delete,
          download, downloadedSizeLabel, inProgressText, loadingSpinner, mapDataDownloadedSize,
          mapDataDownloadedSizeLabel, mapDataSize, mapDataSizeLabel, notInProgressContainer,
          progress, progressContainer, progressLabel, resourcesDownloadedSize, resourcesSize,
          resourcesSizeLabel, statisticsContainer);
    }
    // Reached only through a break, while id still holds the resource that came back null.
    // getResourceName turns it into a package:type/entry string, and it throws
    // Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull promise, so callers see the failure at
    // binding time instead of at first field use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
