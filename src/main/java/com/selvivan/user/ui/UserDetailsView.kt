/*
 * Shows a loaded user's profile and keeps it in step with a UserDetailsViewModel. init must be
 * called with the model and a lifecycle owner. It wires click handlers for the website and the
 * photo, then observes the model's user so that each new value is drawn by initWithUser. Click
 * handlers read the model when clicked, while drawing happens only through the observer.
 */
package com.selvivan.user.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.selvivan.common.DateUtil
import com.selvivan.common.ui.BaseRelativeLayout
import com.selvivan.common.ui.PhotoViewActivity
import com.selvivan.common.ui.StyledTextUtil
import com.selvivan.databinding.UserDetailsBinding
import com.selvivan.user.User
import java.util.Locale

class UserDetailsView(context: Context) : BaseRelativeLayout(context) {
    val binding = UserDetailsBinding.inflate(inflater, this)

    fun init(model: UserDetailsViewModel, lifecycleOwner: LifecycleOwner) {

        val listener = View.OnClickListener {
            // The user is read when the click happens, not when the listener is built, so the link
            // always follows the latest loaded user; nothing opens before the first load or when
            // the website is null. A website entered without a scheme opens as http.
            model.user.value?.let { user ->
                user.website?.let { website ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(website).let { if (it.scheme == null) Uri.parse("http://$website") else it }
                    activity().startActivity(intent)
                }
            }
        }

        // The website text and its title share one listener, so either one opens the same link.
        binding.website.setOnClickListener(listener)
        binding.websiteTitle.setOnClickListener(listener)

        // Opens the large image of whichever user is current at click time; before any load, null
        // is passed as the image.
        binding.userImage.setOnClickListener {
            PhotoViewActivity.showImage(
                model.user.value?.bigImage,
                null,
                activity()
            )
        }

        // Each posted user redraws the whole view, and LiveData delivers values only while the
        // lifecycle owner is active.
        model.user.observe(lifecycleOwner) { user -> initWithUser(user) }
    }

    @SuppressLint("SetTextI18n")
    private fun initWithUser(user: User) {
        binding.userImage.setImage(
            user.bestMediumImage,
            null,
            true,
            restrictHeight = true,
        )

        StyledTextUtil.initWebViewWithText(
            user.description,
            null,
            binding.description,
            null,
            activity()
        )

        // A null or blank city hides both the value and its label, and the text is still reset so
        // a previous user's city does not linger.
        val hasCity = !user.city.isNullOrBlank()
        binding.city.visibility = if (hasCity) VISIBLE else GONE
        binding.cityLabel.visibility = if (hasCity) VISIBLE else GONE
        binding.city.text = user.city ?: ""

        // A Locale with an empty language and only the country code yields that country's display
        // name in the device's default locale, for example "DE" gives "Germany" on an English
        // device.
        binding.country.text = Locale("", user.countryCode).displayCountry

        binding.registrationDate.text = DateUtil.formatDateOnly(user.dateOfRegistration)

        val hasWebsite = !user.website.isNullOrBlank()
        binding.websiteTitle.visibility = if (hasWebsite) VISIBLE else GONE
        binding.website.visibility = if (hasWebsite) VISIBLE else GONE
        binding.website.text = user.website ?: ""

        val hasContactPerson = !user.contactPerson.isNullOrBlank()
        binding.contactPersonLabel.visibility = if (hasContactPerson) VISIBLE else GONE
        binding.contactPerson.visibility = if (hasContactPerson) VISIBLE else GONE
        binding.contactPerson.text = user.contactPerson ?: ""
    }
}
