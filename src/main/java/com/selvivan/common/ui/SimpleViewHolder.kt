/*
 * Holds a single item view for a RecyclerView adapter and exposes it as view.
 */
package com.selvivan.common.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(val view: View) : RecyclerView.ViewHolder(view)
