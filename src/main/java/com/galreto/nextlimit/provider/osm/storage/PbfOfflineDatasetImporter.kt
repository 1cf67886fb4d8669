/*
 * Builds a fresh offline road database from an OSM PBF file. The file is read in full twice:
 * WayReader keeps drivable ways and counts how many ways touch each node, then NodeReader collects
 * positions and speed cameras for only those nodes. Each PbfWay is cut into pieces at shared nodes
 * and turned into directed RoadSegments, which stream lazily into an AndroidRoadSegmentStore
 * opened on the target file.
 */
package com.galreto.nextlimit.provider.osm.storage

import android.content.ContextWrapper
import android.util.Log
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.OfflineDatasetImporter
import com.galreto.nextlimit.core.model.OfflineIndexingStage
import com.galreto.nextlimit.provider.osm.geometry.haversineMeters
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver
import crosby.binary.BinaryParser
import crosby.binary.Osmformat
import crosby.binary.file.BlockInputStream
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.time.Duration
import javax.inject.Inject
import kotlinx.coroutines.withContext

private const val TAG = "PbfImporter"

/**
 * Way tags kept on the segments: the speed-related ones the resolver reads.
 */
private fun isSpeedTag(key: String) = key.startsWith("maxspeed") || key.endsWith(":maxspeed")

/**
 * Oneway values that allow travel only in node order.
 */
private val ONEWAY_FORWARD = setOf("yes", "true", "1")

/**
 * Oneway values that allow travel only against node order.
 */
private val ONEWAY_BACKWARD = setOf("-1", "reverse")

/**
 * highway values of ways that are not for cars.
 */
private val NOT_DRIVABLE = setOf("footway", "path", "cycleway", "steps", "pedestrian", "bridleway", "corridor", "proposed", "construction", "platform")

/**
 * Reads an OpenStreetMap .osm.pbf in two passes (the drivable ways, then the nodes they use),
 * splits each way at its ends and at the nodes it shares with other ways, and writes one segment
 * per direction of travel into a road segment store kept in [databaseFile].
 */
class PbfOfflineDatasetImporter @Inject constructor(
    private val dispatcherProvider: DispatcherProvider,
    private val clock: Clock,
    private val resolver: SpeedLimitResolver,
) : OfflineDatasetImporter {
    override suspend fun import(
        regionId: String,
        packageFile: File,
        databaseFile: File,
        countryCode: String?,
        onProgress: (OfflineIndexingStage, Int) -> Unit,
    ): Unit = withContext(dispatcherProvider.io) {
        val startedAt = clock.now()
        // The first read reports 0 to 50 and the second 50 to 100, both under PREPARING_NODES;
        // e.g. 40% through the second read reports 70.
        val ways = WayReader().also { read(packageFile, it) { percent -> onProgress(OfflineIndexingStage.PREPARING_NODES, percent / 2) } }
        // Only nodes used by a kept way are wanted, so the point map covers drivable roads alone.
        val nodes = NodeReader(ways.nodeUses.keys).also {
            read(packageFile, it) { percent -> onProgress(OfflineIndexingStage.PREPARING_NODES, 50 + percent / 2) }
        }
        onProgress(OfflineIndexingStage.BUILDING_ROADS, 0)
        // Deleting the file makes the helper create a new database with the current schema.
        databaseFile.delete()
        // DatabaseFileContext makes the store open databaseFile instead of the app's own database.
        val store = AndroidRoadSegmentStore(DatabaseFileContext(databaseFile))
        var segmentCount = 0
        try {
            // The sequence is lazy, so segments are built while replaceAll inserts them, and
            // segmentCount counts them as they pass.
            store.replaceAll(
                ways.ways.asSequence().flatMapIndexed { index, way ->
                    if (index % 1000 == 0) onProgress(OfflineIndexingStage.BUILDING_ROADS, index * 100 / ways.ways.size)
                    way.segments(nodes, ways.nodeUses, countryCode?.uppercase())
                }.onEach { segmentCount++ },
            )
            onProgress(OfflineIndexingStage.FINALIZING, 0)
        } finally {
            store.close()
        }
        // Segment ids are stable across releases, so limits cached for the previous dataset go.
        resolver.clearCache()
        onProgress(OfflineIndexingStage.FINALIZING, 100)
        Log.i(TAG, "$regionId: $segmentCount segments in ${Duration.between(startedAt, clock.now()).toMillis()} ms")
    }

    private fun read(file: File, parser: BinaryParser, onPercent: (Int) -> Unit) {
        // Coerced to at least 1 so an empty file cannot cause a division by zero.
        val size = file.length().coerceAtLeast(1L)
        var reported = -1
        val input = CountingInputStream(file.inputStream().buffered()) { read ->
            val percent = (read * 100 / size).toInt()
            // Fires only when the whole percent changes, not on every read.
            if (percent != reported) onPercent(percent.also { reported = it })
        }
        BlockInputStream(input, parser).use { it.process() }
    }
}

private class PbfWay(val id: Long, val nodeIds: List<Long>, val tags: Map<String, String>) {
    fun segments(nodes: NodeReader, nodeUses: Map<Long, Int>, country: String?): List<RoadSegment> {
        // Nodes without a position are dropped, so the nodes on either side of a missing one are
        // joined directly.
        val known = nodeIds.filter { it in nodes.points }
        if (known.size < 2) return emptyList()
        val oneway = tags["oneway"]
        val backwardOnly = oneway in ONEWAY_BACKWARD
        // If a backward value meets a forward rule, as on a motorway tagged oneway=-1, only the
        // BACKWARD segment is built.
        val forwardOnly = oneway in ONEWAY_FORWARD || tags["junction"] == "roundabout" || tags["highway"] == "motorway"
        val speedTags = tags.filterKeys(::isSpeedTag)
        val pieces = mutableListOf<List<Long>>()
        // A piece ends at the last node or at any node shared with another way, and the next piece
        // starts on that node: nodes 1 to 5 with node 3 shared give [1,2,3] and [3,4,5].
        var start = 0
        for (i in 1 until known.size) {
            if (i == known.size - 1 || (nodeUses[known[i]] ?: 0) > 1) {
                pieces += known.subList(start, i + 1)
                start = i
            }
        }
        return pieces.flatMap { piece ->
            listOfNotNull(
                if (!backwardOnly) segment(piece, OsmWayDirection.FORWARD, nodes, country, speedTags) else null,
                if (backwardOnly || !forwardOnly) segment(piece.reversed(), OsmWayDirection.BACKWARD, nodes, country, speedTags) else null,
            )
        }
    }

    private fun segment(
        nodeIds: List<Long>,
        direction: OsmWayDirection,
        nodes: NodeReader,
        country: String?,
        speedTags: Map<String, String>,
    ): RoadSegment {
        val geometry = nodeIds.map { nodes.points.getValue(it) }
        return RoadSegment(
            segmentId = "$id:${nodeIds.first()}-${nodeIds.last()}",
            wayId = id,
            fromNodeId = nodeIds.first(),
            toNodeId = nodeIds.last(),
            direction = direction,
            lengthMeters = geometry.zipWithNext { a, b -> haversineMeters(a, b) }.sum(),
            name = tags["name"],
            reference = tags["ref"],
            geometry = geometry,
            highway = tags.getValue("highway"),
            countryCode = country,
            hasSpeedControlAtEnd = nodeIds.last() in nodes.speedCameras,
            tags = speedTags,
        )
    }
}

/**
 * First pass: the ways tagged highway=*, and how many of them use each node.
 */
private class WayReader : BinaryParser() {
    val ways = mutableListOf<PbfWay>()
    val nodeUses = HashMap<Long, Int>()

    override fun parseWays(ways: List<Osmformat.Way>) {
        for (way in ways) {
            // Keys and values are indices into the block's string table, resolved by
            // getStringById.
            val tags = (0 until way.keysCount).associate { getStringById(way.getKeys(it)) to getStringById(way.getVals(it)) }
            if (tags["highway"].let { it == null || it in NOT_DRIVABLE }) continue
            var nodeId = 0L
            // Refs are stored as differences, so a running sum restores the ids: refs 100, 1, 2
            // give 100, 101, 103.
            val nodeIds = way.refsList.map { delta -> (nodeId + delta).also { nodeId = it } }
            // A closed way uses its first node twice, which is not a junction.
            nodeIds.distinct().forEach { nodeUses.merge(it, 1, Int::plus) }
            this.ways += PbfWay(way.id, nodeIds, tags)
        }
    }

    override fun parseDense(nodes: Osmformat.DenseNodes) = Unit
    override fun parseNodes(nodes: List<Osmformat.Node>) = Unit
    override fun parseRelations(rels: List<Osmformat.Relation>) = Unit
    override fun parse(header: Osmformat.HeaderBlock) = Unit
    override fun complete() = Unit
}

/**
 * Second pass: the positions of the nodes the ways use, and which of them are speed cameras.
 */
private class NodeReader(private val wanted: Set<Long>) : BinaryParser() {
    val points = HashMap<Long, GeoPoint>()
    val speedCameras = HashSet<Long>()

    /**
     * Ids and coordinates are delta-coded, so each is a running total across the block.
     */
    override fun parseDense(nodes: Osmformat.DenseNodes) {
        var id = 0L
        var lat = 0L
        var lon = 0L
        var tagIndex = 0
        for (i in 0 until nodes.idCount) {
            id += nodes.getId(i)
            lat += nodes.getLat(i)
            lon += nodes.getLon(i)
            val tags = HashMap<String, String>()
            // keysVals is one flat list of key and value string ids, with each node's run ending
            // in a 0; when it is empty, no node has tags and the loop never runs.
            while (tagIndex < nodes.keysValsCount && nodes.getKeysVals(tagIndex) != 0) {
                tags[getStringById(nodes.getKeysVals(tagIndex))] = getStringById(nodes.getKeysVals(tagIndex + 1))
                tagIndex += 2
            }
            // Steps past the 0 that ends this node's tags.
            tagIndex++
            add(id, parseLat(lat), parseLon(lon), tags)
        }
    }

    override fun parseNodes(nodes: List<Osmformat.Node>) {
        for (node in nodes) {
            val tags = (0 until node.keysCount).associate { getStringById(node.getKeys(it)) to getStringById(node.getVals(it)) }
            add(node.id, parseLat(node.lat), parseLon(node.lon), tags)
        }
    }

    private fun add(id: Long, latitude: Double, longitude: Double, tags: Map<String, String>) {
        if (id !in wanted) return
        points[id] = GeoPoint(latitude, longitude)
        if (tags["highway"] == "speed_camera") speedCameras += id
    }

    override fun parseWays(ways: List<Osmformat.Way>) = Unit
    override fun parseRelations(rels: List<Osmformat.Relation>) = Unit
    override fun parse(header: Osmformat.HeaderBlock) = Unit
    override fun complete() = Unit
}

private class CountingInputStream(input: InputStream, private val onRead: (Long) -> Unit) : FilterInputStream(input) {
    private var count = 0L

    /**
     * Counts one byte per successful single read and nothing at end of stream.
     */
    override fun read(): Int = super.read().also { if (it >= 0) onRead(++count) }

    /**
     * Adds the bytes read to the total and reports it, ignoring end of stream and empty reads.
     */
    override fun read(b: ByteArray, off: Int, len: Int): Int =
        super.read(b, off, len).also { if (it > 0) onRead((count + it).also { total -> count = total }) }
}

/**
 * Lets AndroidRoadSegmentStore write its database at [databaseFile] instead of the app's files.
 */
private class DatabaseFileContext(private val databaseFile: File) : ContextWrapper(null) {
    /**
     * The store creates its directory under this parent, and getDatabasePath answers databaseFile
     * for any name.
     */
    override fun getFilesDir(): File = databaseFile.parentFile!!

    override fun getDatabasePath(name: String): File = databaseFile
}
