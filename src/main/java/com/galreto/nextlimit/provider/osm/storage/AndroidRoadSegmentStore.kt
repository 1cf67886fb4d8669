/*
 * Persists road segments in one SQLite table and answers the two graph queries of the store
 * interface: segments near a position and segments leaving a node. Each row holds its geometry as
 * "lat,lon" pairs joined by ";", its speed tags as JSON, and a bounding box computed at write
 * time, so toValues and toSegment must keep the same layout. nearbySegments narrows by box overlap
 * in SQL, then keeps only segments whose projected distance is within the radius. replaceAll swaps
 * the whole dataset in one transaction.
 */
package com.galreto.nextlimit.provider.osm.storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galreto.nextlimit.provider.osm.geometry.projectOnPolyline
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import dagger.hilt.android.qualifiers.ApplicationContext
import org.json.JSONObject
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.cos

private const val DATABASE_VERSION = 1

/**
 * Approximate length of one degree of latitude, also used for one degree of longitude at the
 * equator.
 */
private const val METERS_PER_DEGREE_LATITUDE = 111_320.0

/**
 * toSegment reads columns by their position in this list, e.g. geometry is column 8 and tags
 * column 12.
 */
private const val SEGMENT_COLUMNS =
    "segment_id, way_id, from_node_id, to_node_id, direction, length_meters, name, reference, " +
        "geometry, highway, country_code, has_speed_control_at_end, tags"

/**
 * Road segments kept in an SQLite database under the app's files. Each row carries the bounding box
 * of its geometry, so a nearby lookup is a box query on indexed columns followed by the exact
 * distance to the geometry.
 */
@Singleton
class AndroidRoadSegmentStore @Inject constructor(
    @ApplicationContext context: Context,
) : RoadSegmentStore {
    val databaseFile: File = File(context.filesDir, "osm/road-segments.db")

    private val helper = object : SQLiteOpenHelper(context, databaseFile.also { it.parentFile?.mkdirs() }.path, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE segments (segment_id TEXT PRIMARY KEY, way_id INTEGER NOT NULL, " +
                    "from_node_id INTEGER NOT NULL, to_node_id INTEGER NOT NULL, direction TEXT NOT NULL, " +
                    "length_meters REAL NOT NULL, name TEXT, reference TEXT, geometry TEXT NOT NULL, " +
                    "highway TEXT NOT NULL, country_code TEXT, has_speed_control_at_end INTEGER NOT NULL, " +
                    "tags TEXT NOT NULL, min_lat REAL NOT NULL, max_lat REAL NOT NULL, " +
                    "min_lon REAL NOT NULL, max_lon REAL NOT NULL)",
            )
            // from_node_id serves outgoingSegments; the box index serves the overlap test in
            // nearbySegments.
            db.execSQL("CREATE INDEX segments_from_node ON segments(from_node_id)")
            db.execSQL("CREATE INDEX segments_box ON segments(min_lat, max_lat, min_lon, max_lon)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    override fun nearbySegments(
        latitude: Double,
        longitude: Double,
        radiusMeters: Double,
        limit: Int,
    ): List<RoadSegment> {
        // Degrees spanned by the radius: 100 m is about 0.0009° of latitude, and at 45° latitude
        // cos is about 0.707, giving about 0.00127° of longitude.
        val latitudeDelta = radiusMeters / METERS_PER_DEGREE_LATITUDE
        // The cosine is floored at 0.01 so the longitude span stays finite near the poles.
        val longitudeDelta = radiusMeters /
            (METERS_PER_DEGREE_LATITUDE * cos(Math.toRadians(latitude)).coerceAtLeast(0.01))
        val point = GeoPoint(latitude, longitude)
        // Only boxes are compared, so a segment whose vertices all lie outside the square still
        // matches when its box overlaps it; the exact distance below sorts that out.
        return query(
            "SELECT $SEGMENT_COLUMNS FROM segments WHERE max_lat >= ? AND min_lat <= ? AND max_lon >= ? AND min_lon <= ?",
            latitude - latitudeDelta,
            latitude + latitudeDelta,
            longitude - longitudeDelta,
            longitude + longitudeDelta,
        )
            .mapNotNull { segment ->
                projectOnPolyline(point, segment.geometry)?.distanceFromRoadMeters
                    ?.takeIf { it <= radiusMeters }
                    ?.let { segment to it }
            }
            .sortedBy { it.second }
            .take(limit)
            .map { it.first }
    }

    /**
     * No ORDER BY, so the rows come in no defined order.
     */
    override fun outgoingSegments(nodeId: Long): List<RoadSegment> =
        query("SELECT $SEGMENT_COLUMNS FROM segments WHERE from_node_id = ?", nodeId)

    fun segmentCount(): Long =
        helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM segments", null).use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        }

    /**
     * Replaces the whole graph in one transaction, so readers see either the old or the new one.
     */
    fun replaceAll(segments: Sequence<RoadSegment>) = transaction { db ->
        db.delete("segments", null, null)
        // CONFLICT_REPLACE keeps the last segment written for a repeated segment id instead of
        // failing the transaction.
        segments.forEach { db.insertWithOnConflict("segments", null, it.toValues(), SQLiteDatabase.CONFLICT_REPLACE) }
    }

    /**
     * Closes the database; the next call opens the file again, e.g. after a new dataset replaced
     * it.
     */
    fun close() = helper.close()

    /**
     * If block throws, setTransactionSuccessful is skipped and endTransaction rolls back, which
     * also undoes the delete in replaceAll.
     */
    private fun transaction(block: (SQLiteDatabase) -> Unit) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Arguments are bound as their toString text, e.g. node id 42L is bound as "42".
     */
    private fun query(sql: String, vararg arguments: Any): List<RoadSegment> =
        helper.readableDatabase.rawQuery(sql, arguments.map { it.toString() }.toTypedArray()).use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.toSegment()) }
        }

    private fun Cursor.toSegment(): RoadSegment {
        // Tags are stored as a JSON object with string values, and every key is read back with
        // getString.
        val tagsJson = JSONObject(getString(12))
        return RoadSegment(
            segmentId = getString(0),
            wayId = getLong(1),
            fromNodeId = getLong(2),
            toNodeId = getLong(3),
            direction = OsmWayDirection.valueOf(getString(4)),
            lengthMeters = getDouble(5),
            name = if (isNull(6)) null else getString(6),
            reference = if (isNull(7)) null else getString(7),
            geometry = getString(8).split(';').map { pair ->
                val (lat, lon) = pair.split(',')
                // Each ";"-separated entry is split at the comma into latitude then longitude, the
                // order toValues writes them in.
                GeoPoint(lat.toDouble(), lon.toDouble())
            },
            highway = getString(9),
            countryCode = if (isNull(10)) null else getString(10),
            hasSpeedControlAtEnd = getInt(11) != 0,
            tags = tagsJson.keys().asSequence().associateWith { tagsJson.getString(it) },
        )
    }

    private fun RoadSegment.toValues() = ContentValues().apply {
        put("segment_id", segmentId)
        put("way_id", wayId)
        put("from_node_id", fromNodeId)
        put("to_node_id", toNodeId)
        put("direction", direction.name)
        put("length_meters", lengthMeters)
        put("name", name)
        put("reference", reference)
        put("geometry", geometry.joinToString(";") { "${it.latitude},${it.longitude}" })
        put("highway", highway)
        put("country_code", countryCode)
        put("has_speed_control_at_end", if (hasSpeedControlAtEnd) 1 else 0)
        put("tags", JSONObject(tags).toString())
        // The box is the min and max over all geometry points, which is what nearbySegments
        // compares against.
        put("min_lat", geometry.minOf { it.latitude })
        put("max_lat", geometry.maxOf { it.latitude })
        put("min_lon", geometry.minOf { it.longitude })
        put("max_lon", geometry.maxOf { it.longitude })
    }
}
