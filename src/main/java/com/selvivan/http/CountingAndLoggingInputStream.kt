/*
 * Wraps an input stream, adding up the bytes that each read returns and reporting every counted
 * chunk to an optional download monitor under the stream's title.
 */
package com.selvivan.http

import java.io.FilterInputStream
import java.io.InputStream

class CountingAndLoggingInputStream(stream: InputStream, val title: String, private val downloadMonitor: HttpDownloadMonitor?) : FilterInputStream(
    stream
) {
    private var _count: Int = 0

    fun count(): Int {
        return _count
    }

    private fun incCount(increase: Int) {
        _count += increase
        downloadMonitor?.numberOfBytesDownloaded(increase, title)
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val bytesRead = super.read(b, off, len)
        // A return of -1 at end of stream or 0 from a zero-length request is not counted.
        if (bytesRead > 0) incCount(bytesRead)
        return bytesRead
    }

    override fun read(): Int {
        val value = super.read()
        if (value != -1) incCount(1)
        return value
    }
}
