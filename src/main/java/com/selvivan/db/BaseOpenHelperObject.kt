package com.selvivan.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.selvivan.common.Logging
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Wraps the getWritable/Readable calls of a shared [SQLiteOpenHelper] and the closing of
 * its connection, so that it can be shared between threads and coroutines.
 */
abstract class BaseOpenHelperObject<T : SQLiteOpenHelper> : Logging {
    var openHelper: T? = null
    var openConnections = AtomicInteger(0)
    val mutex = Mutex()

    /**
     * Wraps the call to open the database in a mutexed [withContext] and handles closing
     * the connection once no other caller is using it.
     */
    suspend fun <R> withDatabase(context: Context,
                                 writable: Boolean,
                                 func: suspend (SQLiteDatabase) -> R?): R? = withContext(Dispatchers.IO) {
        // Created outside the mutex, so two first callers may each build a helper; the last
        // assignment wins.
        val openHelper = this@BaseOpenHelperObject.openHelper ?: createOpenHelper(context)
        this@BaseOpenHelperObject.openHelper = openHelper
        var db: SQLiteDatabase? = null
        try {
            mutex.withLock {
                // Counted inside the lock, so the close in finally sees every caller still running
                // func.
                openConnections.incrementAndGet()
                db = if (writable) openHelper.writableDatabase else openHelper.readableDatabase
                // The mutex is held while func runs, so calls on one object run one at a time.
                return@withContext func(db!!)
            }
        } catch (e: SQLiteException) {
            logError("Error opening database for ${if (writable) "writing" else "reading"}:", e)
            return@withContext null
        } catch (e: IllegalStateException) {
            logError("Database error, caught: ", e)
            return@withContext null
        } finally {
            // Decrements even when opening failed, keeping the count matched with the increment
            // above.
            mutex.withLock {
                val remainingOpenConnections = openConnections.decrementAndGet()
                // Closes only when no other caller holds a connection, e.g. two callers give 2→1
                // with no close, then 1→0 and close.
                if (db != null && remainingOpenConnections == 0) {
                    db!!.close()
                }
            }
        }
    }

    abstract fun createOpenHelper(context: Context): T
}
