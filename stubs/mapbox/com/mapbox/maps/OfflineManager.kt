// Stand-in for Mapbox Maps SDK v10 (not served here): OfflineManager with its style packs and
// tileset descriptors. Style packs live in a process-wide map; loadStylePack reports progress and
// then completes at once with the stored pack.
package com.mapbox.maps

import com.mapbox.bindgen.Expected
import com.mapbox.common.Cancelable
import com.mapbox.common.TilesetDescriptor
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Style packs live in a process-wide in-memory map shared by every instance. The Mapbox SDK stores
 * them on disk, so there they outlast the process; here they are lost when it ends.
 */
class OfflineManager(val resourceOptions: ResourceOptions) {

    fun createTilesetDescriptor(options: TilesetDescriptorOptions): TilesetDescriptor =
        TilesetDescriptor(options.styleURI, options.minZoom, options.maxZoom, options.pixelRatio, options.stylePackOptions)

    /**
     * The SDK downloads the pack asynchronously and calls back later, using loadOptions. Here
     * loadOptions is ignored, both progress reports and the callback run before this returns, and
     * the returned Cancelable does nothing when cancelled.
     */
    fun loadStylePack(
        styleURI: String,
        loadOptions: StylePackLoadOptions,
        onProgress: (StylePackLoadProgress) -> Unit,
        callback: (Expected<StylePackError, StylePack>) -> Unit,
    ): Cancelable {
        val error = nextLoadError
        if (error != null) {
            nextLoadError = null
            callback(Expected.error(error))
            return Cancelable {}
        }
        onProgress(StylePackLoadProgress(0, 0, STYLE_PACK_RESOURCES))
        val pack = StylePack(styleURI, STYLE_PACK_RESOURCES, STYLE_PACK_RESOURCES, STYLE_PACK_BYTES, null)
        onProgress(StylePackLoadProgress(STYLE_PACK_RESOURCES, STYLE_PACK_BYTES, STYLE_PACK_RESOURCES))
        stylePacks[styleURI] = pack
        callback(Expected.value(pack))
        return Cancelable {}
    }

    fun getStylePack(styleURI: String, callback: (Expected<StylePackError, StylePack>) -> Unit) {
        val pack = stylePacks[styleURI]
        callback(
            if (pack != null) Expected.value(pack)
            else Expected.error(StylePackError(StylePackErrorType.DOES_NOT_EXIST, "Style pack $styleURI does not exist"))
        )
    }

    fun removeStylePack(styleURI: String) {
        stylePacks.remove(styleURI)
    }

    companion object {
        private const val STYLE_PACK_RESOURCES = 40L
        private const val STYLE_PACK_BYTES = 6_500_000L

        private val stylePacks = ConcurrentHashMap<String, StylePack>()

        /** The style packs held, by style URI (tests may read or seed this). */
        @JvmStatic
        val storedStylePacks: MutableMap<String, StylePack> get() = stylePacks

        /** Test hook: the next loadStylePack fails with this error instead of loading. */
        @JvmStatic
        @Volatile
        var nextLoadError: StylePackError? = null

        /** Test hook: forgets all style packs and a pending error. */
        @JvmStatic
        fun resetForTest() {
            stylePacks.clear()
            nextLoadError = null
        }
    }
}

class StylePackLoadOptions private constructor(val acceptExpired: Boolean) {
    class Builder {
        private var acceptExpired = false
        fun acceptExpired(acceptExpired: Boolean): Builder = apply { this.acceptExpired = acceptExpired }
        fun build(): StylePackLoadOptions = StylePackLoadOptions(acceptExpired)
    }
}

class TilesetDescriptorOptions private constructor(
    val styleURI: String,
    val minZoom: Byte,
    val maxZoom: Byte,
    val pixelRatio: Float,
    val stylePackOptions: StylePackLoadOptions?,
) {
    class Builder {
        private var styleURI: String? = null
        private var minZoom: Byte = 0
        private var maxZoom: Byte = 16
        private var pixelRatio: Float = 1f
        private var stylePackOptions: StylePackLoadOptions? = null

        fun styleURI(styleURI: String): Builder = apply { this.styleURI = styleURI }
        fun minZoom(minZoom: Byte): Builder = apply { this.minZoom = minZoom }
        fun maxZoom(maxZoom: Byte): Builder = apply { this.maxZoom = maxZoom }
        fun pixelRatio(pixelRatio: Float): Builder = apply { this.pixelRatio = pixelRatio }
        fun stylePackOptions(stylePackOptions: StylePackLoadOptions?): Builder = apply { this.stylePackOptions = stylePackOptions }
        fun build(): TilesetDescriptorOptions = TilesetDescriptorOptions(
            requireNotNull(styleURI) { "styleURI is required" }, minZoom, maxZoom, pixelRatio, stylePackOptions
        )
    }
}

data class StylePack(
    val styleURI: String,
    val completedResourceCount: Long,
    val requiredResourceCount: Long,
    val completedResourceSize: Long,
    val expires: Date?,
)

data class StylePackLoadProgress(
    val completedResourceCount: Long,
    val completedResourceSize: Long,
    val requiredResourceCount: Long,
)

enum class StylePackErrorType { CANCELED, DOES_NOT_EXIST, DISK_FULL, OTHER }

data class StylePackError(val type: StylePackErrorType, val message: String)
