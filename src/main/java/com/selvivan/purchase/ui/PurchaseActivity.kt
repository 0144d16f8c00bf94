/*
 * Screen for buying one tour: it shows the tour's title, price and terms, starts a one-time Google
 * Play Billing purchase, and switches panels as the purchase state changes. show() puts the tour
 * id and an optional language into the intent, and loadTour() reads them back to ask the view
 * model for the tour. The view model's LiveData drives the screen: tour data installs the click
 * listeners, product details supply the price and billing parameters, and purchaseState picks the
 * visible panel. The purchase button is enabled only while the terms checkbox is checked.
 */
package com.selvivan.purchase.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.activity.viewModels
import com.android.billingclient.api.BillingFlowParams
import com.selvivan.R
import com.selvivan.common.HtmlParser
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.databinding.PurchaseBinding
import com.selvivan.purchase.GuidePurchaseState
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints

class PurchaseActivity : BaseActivity() {
    private lateinit var binding: PurchaseBinding
    private val model: PurchaseActivityViewModel by viewModels()

    companion object {
        private const val TOUR_ID = "tourId"
        private const val TOUR_LANGUAGE = "tourLanguage"

        fun show(context: Context, tourId: TourId, tourLanguage: String?) {
            val intent = Intent(context, PurchaseActivity::class.java)
            intent.putExtra(TOUR_ID, tourId.value)
            // The language extra is left out when null, so loadTour() reads it back as null.
            tourLanguage?.let { intent.putExtra(TOUR_LANGUAGE, it) }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = this.setContentViewFromBinding(PurchaseBinding::inflate)

        model.loading.bindToFullScreenSpinner(this)

        // Click listeners are attached only here, so taps before the tour arrives do nothing. Each
        // new emission attaches them again.
        model.tourWithPoints.observe(this) {
            init(it)
        }

        // This assumes the product has one-time purchase offer details; without them the !!
        // throws.
        model.skuDetails.observe(this) { details ->
            binding.guidePrice.text = details.oneTimePurchaseOfferDetails!!.formattedPrice
        }

        // NOT_PURCHASED shows the payment panel, SUCCESSFUL and PENDING show the paid panel, and
        // FAILED shows the error panel. The message text is set on every state but is visible only
        // with the paid panel.
        model.purchaseState.observe(this) { purchaseState ->
            binding.paymentContainer.visibility =
                if (purchaseState == GuidePurchaseState.NOT_PURCHASED) VISIBLE else GONE
            binding.paidContainer.visibility =
                if (purchaseState == GuidePurchaseState.SUCCESSFUL || purchaseState == GuidePurchaseState.PENDING) VISIBLE else GONE
            binding.paymentSuccessful.text =
                if (purchaseState == GuidePurchaseState.SUCCESSFUL) msg(R.string.purchase_payment_successful) else msg(
                    R.string.purchase_payment_pending
                )
            binding.errorContainer.visibility =
                if (purchaseState == GuidePurchaseState.FAILED) VISIBLE else GONE
        }

        // This runs only on a fresh start. After recreation the view model still holds its
        // LiveData and delivers it to the new observers, so loading again is not needed.
        if (savedInstanceState == null)
            loadTour()
    }

    private fun loadTour() {
        // This throws if the tour id extra is missing; show() always sets it.
        val tourId = getIntentParameters().getString(TOUR_ID)!!
        val tourLanguage = getIntentParameters().getString(TOUR_LANGUAGE)
        model.loadTour(TourId(tourId), tourLanguage)
    }

    private fun init(tourWithPoints: TourWithPoints) {
        val tour = tourWithPoints.tour

        binding.guideTitle.text = tourWithPoints.tour.title
        // This overwrites the plain title set just above with HTML: a bold title, then a small
        // line with the point count and audio length.
        binding.guideTitle.text = HtmlParser.parse(
            "<b>${tour.title}</b>" +
                    "<br>" +
                    "<small>${tour.numberOfPointsFormatted(this)}, ${tour.audioLengthFormatted(this)}</small>"
        )
        binding.legalText.movementMethod = LinkMovementMethod.getInstance()
        binding.acceptTerms.setOnClickListener {
            setPurchaseButtonEnabled()
        }

        binding.acceptTermsText.movementMethod = LinkMovementMethod.getInstance()
        binding.acceptTermsText.isClickable = true
        // Tapping the terms text toggles the checkbox as well
        binding.acceptTermsText.setOnClickListener {
            binding.acceptTerms.isChecked = !binding.acceptTerms.isChecked
            setPurchaseButtonEnabled()
        }
        binding.purchase.setOnClickListener {
            // Nothing happens until product details have loaded.
            model.skuDetails.value?.let {
                val productDetailsParamsList =
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(it)
                            .build()
                    )

                val billingFlowParams =
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                model.billingClient.launchBillingFlow(this, billingFlowParams)
                // The spinner with the purchase text is shown after the billing flow has been
                // launched.
                model.loading.value = LoadingInfo.loadingWithText(msg(R.string.purchase_performed))
            }
        }
        binding.tryAgain.setOnClickListener {
            // Resetting to NOT_PURCHASED brings back the payment panel before the tour is
            // reloaded.
            model.purchaseState.value = GuidePurchaseState.NOT_PURCHASED
            loadTour()
        }

        binding.backToGuide.setOnClickListener {
            finish()
        }
    }

    private fun setPurchaseButtonEnabled() {
        // Called after each change to the checkbox, whether from the box itself or the terms text.
        binding.purchase.isEnabled = binding.acceptTerms.isChecked
    }
}
