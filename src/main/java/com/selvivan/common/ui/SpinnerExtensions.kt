/*
 * Helpers that fill a Spinner with strings and report selections by position.
 */
package com.selvivan.common.ui

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

fun Spinner.setValues(values: List<String>) {
    val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, values)
    // The open list uses the platform dropdown item layout, while the closed spinner uses the
    // simple item layout.
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    this.adapter = adapter
}


/**
 * Assigning the listener replaces any listener already set on this spinner.
 */
fun Spinner.onItemSelected(handler: (Int) -> Unit) {
    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Only the position is passed on; clearing the selection calls nothing.
            handler(position)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }
}
