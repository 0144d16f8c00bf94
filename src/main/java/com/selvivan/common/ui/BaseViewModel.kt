/*
 * Base view model that takes its context from the Application's base context and mixes in Logging.
 */
package com.selvivan.common.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.selvivan.common.Logging

abstract class BaseViewModel(val app: Application) : AndroidViewModel(app), Logging, BaseContextOrView {
	override fun baseContext(): Context {
		return app.baseContext
	}
}
