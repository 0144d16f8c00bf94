/*
 * Loads a user on the view model's coroutine scope and publishes the user and the loading state as
 * LiveData. loadUser shows a loading message first, then either posts the user and clears loading,
 * or posts the error text.
 */
package com.selvivan.user.ui

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selvivan.R
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.user.User
import com.selvivan.user.UserId
import kotlinx.coroutines.launch

class UserDetailsViewModel(app: Application) : BaseViewModel(app) {
    val user = MutableLiveData<User>()
    val loading = MutableLiveData<LoadingInfo>()

    fun loadUser(userId: UserId) {
        loading.value =
            LoadingInfo.loadingWithText(msg(R.string.userdetails_loading_data))
        viewModelScope.launch {
            when (val result = apiAccess.loadUser(userId)) {
                is ApiCallSuccess -> {
                    // A success with a null value keeps the previous user but still ends loading.
                    result.value?.let { user.value = it }
                    loading.value = LoadingInfo.notLoading
                }

                is ApiCallFailure -> loading.value = LoadingInfo.error(result.errorAsString)
            }
        }
    }

    fun reload() {
        // The id comes from the current user, so this does nothing until a first load has
        // succeeded.
        user.value?.id?.let { loadUser(it) }
    }
}
