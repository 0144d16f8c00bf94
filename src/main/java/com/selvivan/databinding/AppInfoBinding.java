/*
 * Wraps the inflated app_info layout so callers reach its WebView through a typed field instead of
 * repeated id lookups. Both inflate overloads funnel into bind, which checks that the WebView
 * exists under the root and throws if it does not, so no binding is ever built without it.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * ViewBinding for the {@code app_info.xml} layout.
 */
public final class AppInfoBinding implements ViewBinding {
    /**
     * Set only by bind after a successful lookup, so it is non-null in any binding that exists.
     */
    public final WebView appInfoWebview;
    private final LinearLayout rootView;

    private AppInfoBinding(LinearLayout rootView, WebView appInfoWebview) {
        this.rootView = rootView;
        this.appInfoWebview = appInfoWebview;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AppInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated detached so that addView below is its only attachment; when
     * attachToParent is true, parent must be non-null or addView throws a NullPointerException.
     */
    public static AppInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.app_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppInfoBinding bind(View view) {
        WebView webview = ViewBindings.findChildViewById(view, R.id.app_info_webview);
        if (webview == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.app_info_webview)));
        }
        // The cast requires the root of app_info to be a LinearLayout; any other root type raises
        // ClassCastException here.
        return new AppInfoBinding((LinearLayout) view, webview);
    }
}
