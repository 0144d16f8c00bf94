/*
 * Settings screen. onCreate inflates the preferences layout and places a new PreferencesFragment
 * into its container with a replace transaction. The companion's show starts this activity from
 * any given context.
 */
package com.selvivan.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selvivan.R

class PreferencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preferences)
        supportFragmentManager.beginTransaction()
            .replace(R.id.preferences_container, PreferencesFragment())
            .commit()
    }

    companion object {
        fun show(context: Context) = context.startActivity(
            Intent(context, PreferencesActivity::class.java))
    }
}
