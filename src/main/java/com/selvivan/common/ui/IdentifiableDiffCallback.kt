package com.selvivan.common.ui

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.selvivan.common.Identifiable

/**
 * Diffs list items by their id; contents are compared with equals.
 */
class IdentifiableDiffCallback<T : Identifiable<*>> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem.id == newItem.id

    /**
     * Lint is silenced; if T does not override equals, each new instance counts as changed.
     */
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
