package com.selvivan.common

import android.content.Context
import com.selvivan.BuildConfig
import com.selvivan.geodata.GeoPoint
import java.util.Calendar

/**
 * What differs between the app's variants (flavours); the values follow from BuildConfig.
 * This build is the main app, flavour geophon.
 */
class AppVariant private constructor(val appVariantName: String) {
    /**
     * Every flag below set from isMainApp follows the flavour; a flavour not named "geophon" gets
     * the reduced set.
     */
    val isMainApp: Boolean = appVariantName == MAIN_APP
    val loginAllowed: Boolean = isMainApp
    val showAboutAppInNavigation: Boolean = true
    val showComments: Boolean = isMainApp
    val showGuideImageOverlay: Boolean = true
    val showIconsInNavigationDrawer: Boolean = true
    val showInfoSectionInNavigation: Boolean = true
    val showLikedTours: Boolean = isMainApp
    val showLikes: Boolean = isMainApp
    /**
     * True for every flavour except the main app.
     */
    val showOnlyAllGuides: Boolean = !isMainApp
    /** Host and path of the variant's website, without scheme; null when it has none. */
    val websiteLink: String? = null
    val defaultLocation: GeoPoint = GeoPoint(51.1657, 10.4515)
    val defaultZoom: Double = 5.0

    /** Tells the server which app variant and version calls it. */
    fun apiClientParams(): Map<String, String> =
        mapOf("appVariant" to appVariantName, "appVersion" to BuildConfig.VERSION_CODE.toString())

    /**
     * The year is read from the device clock on each call, not at build time.
     */
    fun copyright(): String = "© ${Calendar.getInstance().get(Calendar.YEAR)} $appVariantName"

    /**
     * Any version name containing "beta", e.g. "2.3-beta1", counts as beta.
     */
    fun isBetaOrDebug(): Boolean = BuildConfig.DEBUG || BuildConfig.VERSION_NAME.contains("beta")

    fun isRatingAvailable(): Boolean = !isBetaOrDebug()

    /**
     * Text after the last dot, e.g. "a.b.c" gives "c"; an ID without dots comes back whole.
     */
    fun lastPackagePart(): String = BuildConfig.APPLICATION_ID.substringAfterLast('.')

    fun playStoreUrl(): String = "https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}"

    fun versionName(): String = BuildConfig.VERSION_NAME

    fun shortNameWithVersion(): String = "$appVariantName/${versionName()}"

    companion object {
        private const val MAIN_APP = "geophon"

        fun create(context: Context): AppVariant = AppVariant(BuildConfig.FLAVOR)
    }
}
