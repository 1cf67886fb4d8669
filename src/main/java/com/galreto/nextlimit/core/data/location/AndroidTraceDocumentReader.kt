/*
 * Opens a GPX document on the IO dispatcher and pulls its track points with an XML pull parser. It
 * turns those points into timed fake location events, with the first point at time zero. Each kept
 * point is rated GOOD with the fixed trace accuracy.
 */
package com.galreto.nextlimit.core.data.location

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Xml
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.VehicleLocation
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.io.InputStream
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/** GPX carries no accuracy, so every track point gets this one. */
private const val TRACE_ACCURACY_METERS = 5.0

/**
 * Reads a GPX document picked by the user: each `trkpt` with its `lat`, `lon` and `time`, and its
 * `speed` and `course` when present (plain GPX 1.0 or inside extensions). Points are kept in
 * document order and dated by their offset from the first point's time.
 */
class AndroidTraceDocumentReader @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val dispatchers: DispatcherProvider,
) {
    /**
     * events keep document order even when their offsets do not increase.
     */
    data class Trace(
        val name: String,
        val events: List<FakeLocationEvent.Position>,
    )

    suspend fun read(documentUri: String): Trace =
        withContext(dispatchers.io) {
            val uri = Uri.parse(documentUri)
            /**
             * use closes the stream after parsing. A null stream becomes an IOException, and a
             * malformed document makes the parser throw out of read.
             */
            val points = context.contentResolver.openInputStream(uri)?.use(::parseTrackPoints)
                ?: throw IOException("Cannot open $documentUri")
            /**
             * An empty trace has no first point, so the base falls back to zero and the event list
             * is empty.
             */
            val startMillis = points.firstOrNull()?.timestamp?.toEpochMilli() ?: 0L
            /**
             * Negative offsets are clamped. With the first point at 12000 ms, a point at 10000 ms
             * gets offset 0 and a point at 15000 ms gets offset 3000.
             */
            Trace(
                name = displayName(uri),
                events = points.map { point ->
                    FakeLocationEvent.Position(
                        offsetMillis = (point.timestamp.toEpochMilli() - startMillis).coerceAtLeast(0),
                        location = point,
                    )
                },
            )
        }

    /**
     * A failed query or an empty cursor falls back to the URI's last path segment, or to an empty
     * string when there is none.
     */
    private fun displayName(uri: Uri): String =
        runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment.orEmpty()

    private fun parseTrackPoints(input: InputStream): List<VehicleLocation> {
        val parser = Xml.newPullParser()
        // With namespaces processed, parser.name returns the local name, so prefixed speed or
        // course elements inside extensions match the plain names below.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(input, null)
        val points = mutableListOf<VehicleLocation>()
        var point: TrackPoint? = null
        var text = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    // Cleared at each start tag, so an empty time element yields empty text rather
                    // than text left over from an earlier element.
                    text = ""
                    if (parser.name == "trkpt") {
                        point = TrackPoint(
                            latitude = parser.getAttributeValue(null, "lat")?.toDoubleOrNull(),
                            longitude = parser.getAttributeValue(null, "lon")?.toDoubleOrNull(),
                        )
                    }
                }
                // Whitespace between tags also arrives as text and trims to empty, so text holds
                // the last content seen before each end tag.
                XmlPullParser.TEXT -> text = parser.text.trim()
                // End tags count only inside a trkpt, so a time element in the document metadata
                // never dates a point.
                XmlPullParser.END_TAG -> point?.let { current ->
                    when (parser.name) {
                        "time" -> current.time = runCatching { Instant.parse(text) }.getOrNull()
                        "speed" -> current.speed = text.toDoubleOrNull()
                        "course" -> current.course = text.toDoubleOrNull()
                        "trkpt" -> {
                            // A finished point is added only when it has a position and a parsable
                            // time. Either way, the slot is cleared for the next trkpt.
                            current.toVehicleLocation()?.let(points::add)
                            point = null
                        }
                    }
                }
            }
        }
        return points
    }

    /** A point lacking its position or time is skipped. */
    private class TrackPoint(val latitude: Double?, val longitude: Double?) {
        var time: Instant? = null
        var speed: Double? = null
        var course: Double? = null

        fun toVehicleLocation(): VehicleLocation? {
            // speed and course are passed through unconverted as metres per second and bearing
            // degrees.
            return VehicleLocation(
                latitude = latitude ?: return null,
                longitude = longitude ?: return null,
                speedMetersPerSecond = speed,
                accuracyMeters = TRACE_ACCURACY_METERS,
                bearingDegrees = course,
                timestamp = time ?: return null,
                quality = LocationQuality.GOOD,
            )
        }
    }
}
