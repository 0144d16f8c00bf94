/*
 * Shows a view model's list in a RecyclerView with swipe-to-refresh, a loading and error view, an
 * optional header and an empty message. onCreateView adds the header. onActivityCreated reads the
 * arguments, wires the adapter and model through BaseListLoadingViewModel.bindToUI, derives the
 * empty message's visibility from list, loading and error, and loads data when the model holds
 * none. Subclasses supply the model, the item views and how each item is drawn given its
 * neighbours.
 */
package com.selvivan.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.selvivan.common.Identifiable
import com.selvivan.databinding.PagedListFragmentBinding

abstract class BasePagedListFragment<T : Identifiable<*>, ITEM_VIEW : View> :
    BaseFragmentWithLocationProvider<PagedListFragmentBinding>({ layoutInflater, parent, attachToParent ->
        PagedListFragmentBinding.inflate(layoutInflater, parent, attachToParent)
    }) {

    companion object {
        const val PAGE_SIZE = 30
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val header = createHeaderView()
        // Without a header the container is gone, so it takes no space above the list.
        if (header == null)
            binding.headerContainer.setGone()
        else
            binding.headerContainer.addView(header)

        return view
    }

    protected abstract fun extractParameters(arguments: Bundle?)

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is called before model and emptyMessageText are read below, so their
        // implementations can use the extracted arguments.
        extractParameters(arguments)

        // It is observed with the view's lifecycle, so updates stop once the view is destroyed.
        emptyMessageText().observe(viewLifecycleOwner) { text ->
            binding.emptyMessage.text = text
        }

        val recyclerView = binding.recyclerView
        // Tells the RecyclerView that its own size does not change with the adapter's content.
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Read once so that the same instance is used for every binding below, even if a subclass
        // implements model as a getter.
        val model = this.model

        val loadingView = binding.loadingView
        val swipeRefresh = binding.swipeRefresh
        // The second-to-last lambda makes loadingView visible and hands it the error to show; the
        // last one shows its argument as a toast.
        BaseListLoadingViewModel.bindToUI(
            model,
            viewLifecycleOwner,
            recyclerView,
            adapter,
            layoutManager,
            loadingView,
            swipeRefresh,
            { View.GONE },
            { loadingView.visibility = View.VISIBLE; loadingView.showError(it) },
            { showToast(it) })

        // Combines list, loading state and error to decide whether the empty message is shown
        val emptyMessageLiveData = model.listData
            .switchMap { list ->
                model.loading
                    .switchMap { loading ->
                        model.loadingError
                            .map { error ->
                                Triple<List<T?>, String?, Boolean>(
                                    list,
                                    error,
                                    loading
                                )
                            }
                    }
            }
        // Each LiveData emits only after it holds a value, so visibility is first set once all
        // three have emitted. For example, an empty list with no error stays hidden while loading
        // and shows once loading turns false.
        emptyMessageLiveData
            .observe(viewLifecycleOwner) { (list, error, loading) ->
                val showEmptyText = list.isEmpty() && error == null && !loading
                binding.emptyMessage.setVisible(showEmptyText)
            }

        binding.swipeRefresh.setOnRefreshListener {
            reload()
        }
        // Loading only when fullList is empty keeps an existing model's data when the view is
        // recreated, instead of fetching it again.
        if (model.fullList.isEmpty()) reload()
    }

    fun reload() {
        model.reload()
    }

    abstract val model: BaseListLoadingViewModel<T>

    abstract fun emptyMessageText(): LiveData<String>

    private inner class MyViewHolder(val view: ITEM_VIEW) : RecyclerView.ViewHolder(view)

    abstract fun createItemView(): ITEM_VIEW

    open fun createHeaderView(): View? {
        return null
    }

    abstract fun setItemInView(
        view: ITEM_VIEW,
        item: T,
        itemBefore: T?,
        itemAfter: T?
    )

    private val adapter = object :
        ListAdapter<T, MyViewHolder>(IdentifiableDiffCallback<T>()) {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            return MyViewHolder(createItemView())
        }

        // Neighbours are null at the ends. With three items, position 0 gets null before and item
        // 1 after, and position 2 gets item 1 before and null after.
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            setItemInView(
                holder.view,
                getItem(position),
                if (position == 0) {
                    null
                } else {
                    getItem(position - 1)
                },
                if (position < itemCount - 1) {
                    getItem(position + 1)
                } else {
                    null
                }
            )
        }
    }
}
