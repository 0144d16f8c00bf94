/*
 * Caches tour media as files in an SD card cache directory, with a database row per saved file
 * recording its URL, tour, type, path and size. create copies a stream into a new file under a
 * per-tour, per-type directory and then saves a row pointing at it. The load methods turn rows
 * back into objects through fromCursor, and loadByUrl also drops rows whose file has vanished.
 * Deletion removes the file and then the row, logging failures instead of throwing them.
 */
package com.selvivan.resource

import android.content.Context
import android.database.Cursor
import com.selvivan.common.DateUtil
import com.selvivan.common.Logging
import com.selvivan.db.BaseSQLiteQueries
import com.selvivan.db.SQLiteObject
import com.selvivan.http.ApiCallNetworkFailure
import com.selvivan.http.ApiCallProcessingError
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.TourId
import hirondelle.date4j.DateTime
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.Serializable
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

/**
 * fileName holds the full path of the cached file, because create stores file.path in it and
 * asFile opens it directly.
 */
data class CachedMedia(
        override val id: Long,
        val mediaType: MediaType,
        val created: DateTime,
        val tourId: TourId,
        val url: String,
        val fileName: String,
        val sizeInBytes: Int
) : SQLiteObject<CachedMedia> {
    override val queries = Companion
    override val idFieldName = Companion.ID

    /**
     * create builds instances with id -1 before saving them; this copy changes only the id and
     * keeps every other field.
     */
    override fun withId(id: Long): CachedMedia = this.copy(id = id)
    override fun identity(): CachedMedia = this

    fun asInputStream(): FileInputStream = FileInputStream(asFile())
    fun asFile() = File(fileName)
    fun existsOnFileSystem(): Boolean = asFile().exists()

    /**
     * Entries are keyed by column name, so their order here need not follow the table definition.
     */
    override fun asMap(): Map<String, Serializable> = mapOf(
            ID to id,
            MEDIA_TYPE to mediaType.typeAsString,
            CREATED to created,
            URL to url,
            TOUR_ID to tourId,
            FILE_NAME to fileName,
            SIZE_IN_BYTES to sizeInBytes
    )

    companion object : BaseSQLiteQueries<CachedMedia>, Logging {
        override val tableName = "media"
        override val ID = "id"
        private const val MEDIA_TYPE = "mediaType"
        private const val CREATED = "created"
        private const val TOUR_ID = "tourId"
        private const val URL = "url"
        private const val FILE_NAME = "fileName"
        private const val SIZE_IN_BYTES = "sizeInBytes"

        // Column order matters: fromCursor reads the columns by position, 0 for id through 6 for
        // sizeInBytes, in exactly this order.
        val CREATE_TABLE = "create table $tableName ( $ID INTEGER PRIMARY KEY ASC AUTOINCREMENT, $MEDIA_TYPE TEXT, $CREATED TEXT, $TOUR_ID TEXT, $URL TEXT, $FILE_NAME TEXT, $SIZE_IN_BYTES INTEGER );"

        override val openHelper = CachedMediaDbOpenHelper

        // The indices rely on queries with a null projection, which return every column in table
        // order.
        override fun fromCursor(cursor: Cursor): CachedMedia = CachedMedia(
                id = cursor.getInt(0).toLong(),
                mediaType = MediaType.fromString(cursor.getString(1)),
                created = DateTime(cursor.getString(2)),
                tourId = TourId(cursor.getString(3)),
                url = cursor.getString(4),
                fileName = cursor.getString(5),
                sizeInBytes = cursor.getInt(6)
        )

        suspend fun loadByUrl(url: String, context: Context): CachedMedia? {
            return withDatabase(context, true) {
                val cursor = it.query(tableName, null, "$URL=?", arrayOf(url), null, null, null)
                val media = getOnlyRow(cursor)
                // The row is returned only if its file is still on disk. A missing row also yields
                // null.
                if (media == null || media.existsOnFileSystem()) media
                else {
                    // The file is gone; drop the row only when the SD card can actually be checked
                    if (Resource.isSdCardAvailable()) deleteInDb(media.id, it)
                    // Either way the caller gets null, so a media item whose file is gone counts
                    // as not cached.
                    null
                }
            }
        }

        suspend fun loadByTourId(tourId: TourId, context: Context): List<CachedMedia> {
            return withDatabase(context, true) {
                val cursor = it.query(tableName, null, "$TOUR_ID=?", arrayOf(tourId.value), null, null, null)
                getAllRows(cursor)
            } ?: emptyList()
        }

        suspend fun delete(url: String, context: Context) {
            // A stale row has already been removed by loadByUrl, which then returns null, so
            // nothing more happens.
            loadByUrl(url, context)?.let {
                deleteMedia(it, context)
            }
        }

        suspend fun deleteMedia(media: CachedMedia, context: Context) {
            try {
                // The file delete and the row delete both run on the IO dispatcher, file first.
                withContext(Dispatchers.IO) {
                    media.asFile().delete()
                    withDatabase(context, true) {
                        deleteInDb(media.id, it)
                    }
                }
            } catch (ex: Throwable) {
                // Errors are logged and swallowed, so deleteByTourId still goes on to the
                // remaining items.
                logError("Could not delete file ${media.fileName}:${ex.message}", ex)
            }
        }

        suspend fun deleteByTourId(tourId: TourId, context: Context) {
            loadByTourId(tourId, context).forEach { deleteMedia(it, context) }
        }

        suspend fun create(url: String, content: InputStream, tourId: TourId, mediaType: MediaType, context: Context): ApiCallResult<CachedMedia> {
            return copyToExternalStorage(context, url, content, tourId, mediaType).mapSuspend { file: File ->
                val cachedMedia = CachedMedia(

                        id = -1, mediaType = mediaType, created = DateUtil.now(), tourId = tourId, url = url,
                        fileName = file.path, sizeInBytes = FileUtils.sizeOf(file).toInt()
                )
                cachedMedia.save(context)
            }
        }

        private fun copyToExternalStorage(context: Context, url: String, content: InputStream, tourId: TourId, mediaType: MediaType): ApiCallResult<File> {
            // For tour "abc" and a type string "image", the directory is "tour_abc/image". A null
            // result becomes a processing error before any stream is touched.
            val dir = FileUtil.getOrCreateDirInSdCardCache("tour_" + tourId.value + "/" + mediaType.typeAsString, context)
                    ?: return ApiCallProcessingError("Could not create file on SD card for URL: $url")
            var output: FileOutputStream? = null
            var file: File? = null
            val result = try {
                val ending = mediaType.extractFileNameEnding(url)
                // createTempFile gives a unique name such as "image123.jpg" for the ending "jpg".
                // A prefix shorter than three characters throws IllegalArgumentException, which
                // the generic catch turns into a processing error.
                file = File.createTempFile(mediaType.typeAsString, "." + ending, dir)
                output = FileOutputStream(file)
                IOUtils.copy(content, output)
                ApiCallSuccess(file)
            } catch (ste: SocketTimeoutException) {
                logError("Socket timeout when copying file to external storage: $url", ste)
                deleteFile(file, url)
                ApiCallNetworkFailure("Socket timeout")
            } catch (e: Throwable) {
                logError("Error copying file to external storage: $url", e)
                deleteFile(file, url)
                ApiCallProcessingError("Error copying file to SD Card")
            } finally {
                try {
                    output?.close()
                    content.close()
                } catch (e: Throwable) {
                    logError("Error closing streams for $url", e)
                }
            }
            return result
        }

        // Handles a null file, which happens when createTempFile failed, and swallows errors so
        // that cleanup cannot replace the original failure result.
        private fun deleteFile(file: File?, url: String) {
            try {
                file?.delete()
            } catch (e: Throwable) {
                logError("Error closing output stream or deleting file for $url", e)
            }
        }
    }
}
