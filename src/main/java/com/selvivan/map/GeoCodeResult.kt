package com.selvivan.map

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.selvivan.R
import com.selvivan.common.ui.BaseActivity
import com.selvivan.json.JsonField

public data class GeoCodeResult(
    val items: List<GeoCodeResultItem>,
    val copyrightText: String,
    val copyrightLink: String
) {
    /**
     * Every item is parsed eagerly, so one malformed item fails the whole result.
     */
    constructor(json: JsonField) : this(
        json.field("items").toList().map { GeoCodeResultItem(it) },
        json.string("copyrightText"),
        json.string("copyrightLink")
    )

    companion object {

        fun showCopyrightDialog(copyrightText: String, copyrightLink: String, activity: BaseActivity) {
            AlertDialog.Builder(activity).setMessage(copyrightText)
                .setTitle(activity.msg(R.string.search_geoCodeCopyrights_title))
                .setPositiveButton(
                    activity.msg(R.string.search_geoCodeCopyrights_showDetails)
                ) { dialog, _ ->
                    dialog.cancel()
                    // An ACTION_VIEW intent with a parsed URI lets the system choose the app.
                    // startActivity throws if no app can handle the link.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(copyrightLink)
                    activity.startActivity(intent)
                }
                .setNegativeButton(activity.msg(R.string.common_close)) { dialog, _ ->
                    dialog.cancel()
                }
                .create()
                .show()
        }
    }
}
