/*
 * Shows the details of one user, whose data UserDetailsViewModel loads by id and exposes as
 * observable loading and user values. The companion's show passes the id's string value as an
 * intent extra, and the activity reads it back to start the load. The title and subtitle follow
 * the loaded user, and the tour image list fragment gets a details view bound to the same model as
 * its header.
 */
package com.selvivan.user.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.databinding.UserDetailsActivityBinding
import com.selvivan.tour.ui.lists.TourImageListFragment
import com.selvivan.user.UserId

/**
 * Show details of a user in an own activity
 */
class UserDetailsActivity: BaseActivity(), TourImageListFragment.HeaderSource {

    companion object {
        private const val USER_ID_PARAM = "userId"

        fun show(context: Context, userId: UserId) {
            val intent = Intent(context, UserDetailsActivity::class.java)
            intent.putExtra(USER_ID_PARAM, userId.value)
            // REORDER_TO_FRONT and SINGLE_TOP let an existing instance be reused, so a second call
            // arrives through onNewIntent rather than onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: UserDetailsActivityBinding
    private val model by viewModels<UserDetailsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(UserDetailsActivityBinding::inflate)
        // On recreation the load is skipped, so the user shown is whatever the view model still
        // holds.
        if (savedInstanceState == null)
            initFromIntentParameters()
        model.loading.bindToFullScreenSpinner(this)
        model.user.observe(this) { user ->
            setActionBarTitle(user.username)
            headerView?.setSubtitle(user.companyOrName)
        }
    }

    private fun initFromIntentParameters() {
        // Throws if the intent carries no user id.
        val userIdValue = intentParameters.getString(USER_ID_PARAM)!!
        model.loadUser(UserId(userIdValue))
    }

    /**
     * Each read builds a new view bound to the same model.
     */
    override val tourImageListHeaderView: View get() {
        val userDetailsView = UserDetailsView(this)
        userDetailsView.init(model, this)
        return userDetailsView
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the reload below reads the new user id, not the one from
        // the first start.
        setIntent(intent)
        initFromIntentParameters()
    }

}
