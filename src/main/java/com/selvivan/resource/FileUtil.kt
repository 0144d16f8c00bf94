package com.selvivan.resource

import android.content.Context
import com.selvivan.common.Logging
import java.io.File

object FileUtil : Logging {

    private fun getSdCardCacheDir(context: Context): File? =
            context.externalCacheDir

    /**
     * Returns null when external cache storage is unavailable or the directory cannot be created;
     * an existing path is returned without checking it is a directory.
     */
    fun getOrCreateDirInSdCardCache(dirname: String, context: Context): File? =
            getSdCardCacheDir(context)?.let { dir ->
                File(dir, dirname).let {
                    // Parallel downloads of one tour create the same folder; mkdirs fails for all but one
                    if (it.exists() || it.mkdirs() || it.isDirectory) it
                    else {
                        logError("Could not create $it")
                        null
                    }
                }
            }
}
