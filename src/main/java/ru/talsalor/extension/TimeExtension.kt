/*
 * Converts between millisecond or second values, date strings and timestamps for display and
 * exchange. Each function builds its own SimpleDateFormat on every call, and the parsing functions
 * return 0L instead of throwing when they fail.
 */
package ru.talsalor.extension

import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import ru.talsalor.R

/**
 * Splits the value into hours, minutes and seconds using remainders. For example, 3723000 gives 1,
 * 2 and 3, which is "01:02:03", while 65000 gives "01:05". The hour field only appears when it is
 * above zero.
 */
fun Float.convertMillisToTimeString(): String {
    val stringBuilder = StringBuilder()

    val hours = this.div(1000 * 60 * 60).toInt()
    val minutes = this.rem(1000 * 60 * 60).div(1000 * 60).toInt()
    val seconds =
      ((this.rem(1000 * 60 * 60).rem(1000 * 60)).div(1000).toInt())
    if (hours > 0) {
        val hoursStr = String.format("%02d", hours)
        stringBuilder.append(hoursStr).append(":")
    }

    val minutesStr = String.format("%02d", minutes)
    val secondsStr = String.format("%02d", seconds)
    stringBuilder
      .append(minutesStr)
      .append(":")
      .append(secondsStr)

    return stringBuilder.toString()
}

fun Long.convertMillisToDateString(): String {
    val date = Date(this)
    val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    return formatter.format(date)
}

/**
 * The zone is fixed to Europe/Moscow, and the offset text is a literal in the pattern rather than
 * computed from that zone.
 */
fun Long.convertMillisToDateStringUTC(): String {
    val date = Date(this)
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+03:00")
    formatter.timeZone = TimeZone.getTimeZone("Europe/Moscow")
    return formatter.format(date)
}

/**
 * Any parse failure, including a null parse result, yields 0L, so callers cannot tell a failure
 * apart from the epoch.
 */
fun String.convertDateStringToMillis() = runCatching {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val dateTime = formatter.parse(this)
    return@runCatching dateTime?.time ?: 0L
}.getOrDefault(0L)

fun Float.convertMillisToReadableTimeString(context: Context?, showSeconds: Boolean = false) =
    this.div(1000).toInt().convertSecondsToReadableTimeString(context, showSeconds)

/**
 * Hours are not wrapped into days. For example, 3725 seconds gives minutes 62, hours 1,
 * minutesInHour 2 and seconds 5, which becomes "1 <h> 2 <m> " followed by seconds only when
 * showSeconds is set. Zero gives an empty string, and the output can end with a space.
 */
fun Int.convertSecondsToReadableTimeString(context: Context?, showSeconds: Boolean = false): String {
    val stringBuilder = StringBuilder()

    val minutes = this.div(60)
    val hours = minutes.div(60)
    val minutesInHour = minutes.rem(60)
    val secondsInMinute = this.rem(60)

    // Without a context the unit labels are empty, so only the bare numbers are printed.
    val hoursText = context?.resources?.getString(R.string.time_hours_short) ?: ""
    val minutesText = context?.resources?.getString(R.string.time_minutes_short) ?: ""
    val secondsText = context?.resources?.getString(R.string.time_seconds_short) ?: ""

    if (hours > 0) {
        stringBuilder.append("${hours} $hoursText")
        stringBuilder.append(" ")
    }

    if (minutesInHour > 0) {
        stringBuilder.append("${minutesInHour} $minutesText")
        stringBuilder.append(" ")
    }

    if (secondsInMinute > 0 && showSeconds) stringBuilder.append("${secondsInMinute} $secondsText")

    return stringBuilder.toString()
}

fun Date.getStringTimeStampWithDate(): String {
    // The trailing 'Z' is a literal, which stays correct only because the formatter is set to GMT
    // on the next line.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone("GMT")
    return formatter.format(this)
}

fun String.timestampToMillis(): Long {
    // The Z pattern expects a numeric offset such as +0300. GMT is used only when no offset is
    // parsed, and only a ParseException is mapped to 0L.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone("GMT")
    return try {
        formatter.parse(this)?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }
}
