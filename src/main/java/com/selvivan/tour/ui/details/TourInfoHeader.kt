/*
 * Header for a tour details screen that shows the title, price, likes and author, and turns taps
 * into purchase, like toggling and opening the author's page. The model is lateinit, so init must
 * run before any tap that reads it. init then observes the model's tour and re-renders through
 * setTour on each emission. Every tap except the title's reads the model.
 */
package com.selvivan.tour.ui.details

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.selvivan.R
import com.selvivan.common.HtmlParser
import com.selvivan.common.ui.BaseViewGroup
import com.selvivan.databinding.TourInfoHeaderBinding
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.tour.Tour
import com.selvivan.user.ui.UserDetailsActivity

@SuppressLint("SetTextI18n", "UnsafeOptInUsageError")
class TourInfoHeader(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), BaseViewGroup {

    val binding = TourInfoHeaderBinding.inflate(inflater, this)

    private lateinit var model: TourDetailsViewModel
    private fun getCurrentTour() = model.tour.value
    private var singleLine = false

    override fun viewGroup(): ViewGroup = this

    init {
        // Toggle single-line mode
        binding.title.setOnClickListener {
            // The flag is read before it flips, so the first tap (flag false) makes the title
            // single-line with an end ellipsis, and the next tap restores wrapping.
            binding.title.isSingleLine = !singleLine
            binding.title.ellipsize = if (!singleLine) TextUtils.TruncateAt.END else null
            singleLine = !singleLine
        }

        // Open purchase screen
        binding.price.setOnClickListener {
            // Does nothing while the model has no tour yet.
            getCurrentTour()?.let { PurchaseActivity.show(context, it.id, it.language) }
        }

        // Toggle like
        binding.likesContainer.setOnClickListener {
            model.toggleTourLike()
        }

        // Open user page
        binding.username.setOnClickListener {
            getCurrentTour()?.let { UserDetailsActivity.show(context, it.authorId) }
        }
    }

    fun init(model: TourDetailsViewModel, lifecycleOwner: LifecycleOwner) {
        this.model = model
        model.tour.observe(lifecycleOwner) {
            setTour(it)
        }
    }

    fun setTour(tour: Tour) {
        binding.title.text = tour.title

        // The price is hidden when the tour has no price or the user already paid. Otherwise it is
        // shown and gets a spoken description.
        tour.fullPrice.let { fullPrice ->
            when {
                fullPrice == null -> binding.price.visibility = View.GONE
                tour.paidByUser -> binding.price.visibility = View.GONE // Tour is already purchased by user
                else -> {
                    binding.price.text = fullPrice.format(true)
                    // The description joins the "buy for" string, the price formatted with false
                    // and the currency name.
                    binding.price.contentDescription = resources.getString(R.string.common_buy_for) + fullPrice.format(false) + " " + fullPrice.currencyName()
                    binding.price.visibility = View.VISIBLE
                }
            }
        }

        // When likes are off, the whole container is hidden, so its click handler cannot fire.
        if (appVariant.showLikes) {
            binding.likes.setTour(tour, R.color.lighter_text, null, false, true)
            binding.likesContainer.visibility = View.VISIBLE
            binding.likesContainer.contentDescription = resources.getString(R.string.likes_count) + ": " + tour.numberOfLikes
        } else {
            binding.likesContainer.visibility = View.GONE
        }

        // The author name is wrapped in bold tags and the result is parsed as HTML.
        binding.username.text = HtmlParser.parse(msg(R.string.guide_by) + " <b>" + tour.authorUsername + "</b>")
    }
}
