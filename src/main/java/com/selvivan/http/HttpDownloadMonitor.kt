/*
 * Interface for reporting a downloaded byte count for a URL.
 */
package com.selvivan.http

interface HttpDownloadMonitor {

    fun numberOfBytesDownloaded(bytes: Int, url: String)

}
