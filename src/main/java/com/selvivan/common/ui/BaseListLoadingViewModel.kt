package com.selvivan.common.ui

import android.app.Application
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selvivan.common.Logging
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import kotlinx.coroutines.delay

/**
 * @property allLoaded Set to true by a response that contained less items than pageSize (=last page).
 * @property loadingError Errors that occur while loading pages of the list.
 */
abstract class BaseListLoadingViewModel<T>(app: Application) : BaseViewModel(app) {
    companion object : Logging {
        /** Connect the model to the provided UI. */
        fun <T> bindToUI(
            model: BaseListLoadingViewModel<T>,
            lifecycleOwner: LifecycleOwner,
            recyclerView: RecyclerView,
            adapter: ListAdapter<T, *>,
            layoutManager: LinearLayoutManager,
            loadingView: LoadingView,
            swipeRefresh: SwipeRefreshLayout,
            numListItemsBeforeLoadingNextPage: () -> Int,
            showInitialLoadingError: (String) -> Unit,
            showPagingError: (String) -> Unit,
            headerItems: Int = 0,
        ) {
            model.loadingError.observe(lifecycleOwner) {
                // A null error means the latest load succeeded, so the error view is removed.
                if (it != null) {
                    // nothing loaded yet -> show full page loading error
                    if (model.fullList.isEmpty()) {
                        showInitialLoadingError(it)
                    }
                    else { // paging error
                        showPagingError(it)
                    }
                }
                else loadingView.removeError()
            }

            model.listData.observe(lifecycleOwner) {
                // Header slots are null entries in front of the items, so adapter positions are
                // shifted by headerItems.
                adapter.submitList((0 until headerItems).map { null } + it) {
                    // scroll to the top when the list is first filled

                    @Suppress("unchecked_cast")
                    val list = it as List<T>

                    // A list no longer than one page is the first fill after a (re)load; later
                    // pages are longer and keep the scroll position.
                    if (list.size <= model.pageSize)
                        recyclerView.scrollToPosition(0)
                }
            }

            model.loading.observe(lifecycleOwner) {
                loadingView.visibility = if (it) View.VISIBLE else View.GONE
                if (!it) swipeRefresh.isRefreshing = false
            }

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!model.allLoaded) {
                        val list = model.fullList
                        if (list.isNotEmpty() &&
                            layoutManager.findLastVisibleItemPosition() > list.size - numListItemsBeforeLoadingNextPage()) {
                            // Repeated scroll events set the same size, which distinctUntilChanged
                            // filters into a single request.
                            model.loadFrom.value = list.size
                        }
                    }
                }
            })
        }
    }

    var allLoaded = false
    val loadingError = MutableLiveData<String?>()
    val loadFrom = MutableLiveData(0)

    @Suppress("PropertyName")
    internal val _fullList = MutableLiveData<List<T>>()
    /** Full list without the header items. */
    val fullList: List<T> get() = _fullList.value ?: listOf()
    /** Set when a reload is triggered; informs if listData values are appended to the old list or start a new one. */
    internal var listNeedsReset = false
    /** Triggered by [reload]; jumps to listData.switchMap via distinctUntilChanged. */
    internal val reloadRequestTime = MutableLiveData<Long>()

    val loading = MutableLiveData(false)

    /** Loads one page of items starting at [from]. */
    abstract suspend fun loadPage(from: Int): ApiCallResult<List<T>>

    /** A LiveData which, when changed, should trigger a full reload of the list. */
    abstract val listDataDependencies: LiveData<*>

    /** Number of items to load per page. */
    abstract val pageSize: Int

    /** Trigger a reload by setting [reloadRequestTime]. To be used from the view layer. */
    fun reload() {
        loading.value = true
        // The timestamp makes each call a distinct value, so repeated reloads pass
        // distinctUntilChanged.
        reloadRequestTime.value = System.currentTimeMillis()
    }

    /** The loaded list, rebuilt on changes of listDataDependencies, reload requests and loadFrom. */
    val listData by lazy {
        listDataDependencies.distinctUntilChanged().switchMap {
            reloadRequestTime.distinctUntilChanged().switchMap {
                listNeedsReset = true

                // Builds Livedata from loadFrom. It needs to be rebuilt for every reload because
                // listNeedsReset is set per reload.
                loadFrom.distinctUntilChanged().switchMap {
                    // without a pending reset, loadFrom == 0 needs no request
                    if (listNeedsReset || loadFrom.value != 0) {
                        // Captured before clearing, so a loadFrom change emitted by this same
                        // block (resetting to 0) is not treated as another reset.
                        val doReset = listNeedsReset
                        listNeedsReset = false

                        // Each switchMap emission starts a new liveData block, and a replaced
                        // block is cancelled, so during this short delay a newer loadFrom or
                        // reload supersedes this request before any loading state is touched.
                        liveData {
                            delay(50)

                            loading.value = true
                            // After a reset the old items are still in fullList until the response
                            // arrives, so the offset is forced to 0 instead of their count.
                            val from = if (doReset) 0 else fullList.size
                            val res = loadPage(from)
                            loading.value = false

                            // Old items are cleared only after the new page has arrived, so the
                            // previous list stays visible while the reload runs.
                            if (doReset) {
                                _fullList.value = listOf()
                                // Sets loadFrom back to 0 so the next scroll-triggered value (the
                                // new list size) is a change that distinctUntilChanged passes
                                // through.
                                loadFrom.value = 0
                            }

                            if (res is ApiCallSuccess) {
                                loadingError.value = null
                                val list = (_fullList.value ?: listOf()) + res.value
                                _fullList.value = list
                                // A short page marks the end; for example, 7 items with pageSize
                                // 20 means no further page is requested on scroll.
                                allLoaded = res.value.size < pageSize
                                emit(list)
                            } else if (res is ApiCallFailure) {
                                loadingError.value = res.errorAsString
                                // On failure the current list is emitted unchanged so observers
                                // keep showing what was loaded before.
                                emit(fullList)
                            }
                        }
                    }
                    else _fullList
                }
            }
        }
    }
}
