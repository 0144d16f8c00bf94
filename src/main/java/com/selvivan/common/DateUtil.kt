/*
 * Formats date4j DateTime values for display in the default locale's short style, or in a fixed
 * pattern for storage, and yields the current time truncated to whole seconds.
 */
package com.selvivan.common

import hirondelle.date4j.DateTime

import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

object DateUtil {

    fun formatWithTime(date: DateTime): String {
        // Interprets the DateTime as wall-clock time in the device's default zone to get epoch
        // milliseconds.
        val d = Date(date.getMilliseconds(TimeZone.getDefault()))
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        return dateFormat.format(d)
    }

    fun formatDateOnly(date: DateTime): String {
        val d = Date(date.getMilliseconds(TimeZone.getDefault()))
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        return dateFormat.format(d)
    }

    fun formatWithTimeForStorage(date: DateTime): String {
        return date.format("YYYY-MM-DD hh:mm:ss")
    }

    fun now(): DateTime {
        return DateTime.now(TimeZone.getDefault()).truncate(DateTime.Unit.SECOND)
    }

}
