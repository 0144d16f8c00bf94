/*
 * Holds the report dialog's state as LiveData and sends the report text as feedback through
 * apiAccess inside viewModelScope, with reporting tracking the loading and result receiving the
 * outcome.
 */
package com.selvivan.comment.ui

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.loadingWhile
import kotlinx.coroutines.launch

class ReportCommentViewModel(app: Application) : BaseViewModel(app) {

    val error = MutableLiveData<String?>(null)
    val reporting = MutableLiveData<LoadingInfo>()
    /**
     * Null until a report completes, then true or false.
     */
    val result = MutableLiveData<Boolean?>(null)

    fun reportComment(message: String) {
        viewModelScope.launch {
            reporting.loadingWhile(
                loading = { apiAccess.sendFeedback(null, null, message) },
                onResult = { result.postValue(it) }
            )
        }
    }
}
