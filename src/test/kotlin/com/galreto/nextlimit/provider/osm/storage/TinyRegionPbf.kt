/*
 * Builds an OSM PBF file by hand with the osmpbf protobuf classes. A single primitive block holds
 * one string table, one dense node group and one way group, and it is written as an OSMData file
 * block. Tags are string-table indices, and node ids, coordinates and way node refs are
 * delta-coded.
 */
package com.galreto.nextlimit.provider.osm.storage

import crosby.binary.Osmformat
import crosby.binary.file.BlockOutputStream
import crosby.binary.file.FileBlock
import java.io.File

/**
 * Writes a tiny .osm.pbf region through osmpbf: a two-way primary road (70) through junction node
 * 2, a one-way residential street in an FR:30 zone from 2 to 4, a tertiary road without maxspeed
 * from 4 to a speed camera at 5, and a footway. Coordinates are in French Guiana.
 */
internal fun writeTinyRegion(file: File): File {
    // Tag keys and values are encoded as positions in this list, so every tag used below must
    // appear in it.
    val strings = listOf("", "highway", "primary", "maxspeed", "70", "name", "Route de Baduel", "ref", "RN1",
        "residential", "zone:maxspeed", "FR:30", "oneway", "yes", "tertiary", "speed_camera", "footway")
    // mapOf keeps insertion order, so nodes are written with ascending ids.
    val nodes = mapOf(1L to (4.930 to -52.330), 2L to (4.931 to -52.330), 3L to (4.932 to -52.330),
        4L to (4.931 to -52.329), 5L to (4.931 to -52.328), 6L to (4.930 to -52.331))
    // Refs keep the first id and then the differences, so 1, 2, 3 becomes 1, 1, 1.
    fun way(id: Long, refs: List<Long>, vararg tags: Pair<String, String>) = Osmformat.Way.newBuilder().setId(id)
        .addAllKeys(tags.map { strings.indexOf(it.first) }).addAllVals(tags.map { strings.indexOf(it.second) })
        .addAllRefs(refs.zipWithNext { a, b -> b - a }.let { listOf(refs.first()) + it }).build()
    val dense = Osmformat.DenseNodes.newBuilder()
    // Running previous id, latitude and longitude, used for delta coding.
    var previous = Triple(0L, 0L, 0L)
    nodes.forEach { (id, position) ->
        val lat = Math.round(position.first * 1e7)
        val lon = Math.round(position.second * 1e7)
        dense.addId(id - previous.first).addLat(lat - previous.second).addLon(lon - previous.third)
        // Only node 5 gets tags, which mark it as a speed camera.
        if (id == 5L) dense.addKeysVals(strings.indexOf("highway")).addKeysVals(strings.indexOf("speed_camera"))
        // Ends this node's key/value run, which every node needs whether or not it has tags.
        dense.addKeysVals(0)
        previous = Triple(id, lat, lon)
    }
    val ways = listOf(
        way(100, listOf(1, 2, 3), "highway" to "primary", "maxspeed" to "70", "name" to "Route de Baduel", "ref" to "RN1"),
        way(101, listOf(2, 4), "highway" to "residential", "zone:maxspeed" to "FR:30", "oneway" to "yes"),
        way(102, listOf(4, 5), "highway" to "tertiary"),
        way(103, listOf(1, 6), "highway" to "footway"),
    )
    val block = Osmformat.PrimitiveBlock.newBuilder()
        .setStringtable(Osmformat.StringTable.newBuilder().addAllS(strings.map { com.google.protobuf.ByteString.copyFromUtf8(it) }))
        .setGranularity(100)
        .addPrimitivegroup(Osmformat.PrimitiveGroup.newBuilder().setDense(dense))
        .addPrimitivegroup(Osmformat.PrimitiveGroup.newBuilder().addAllWays(ways))
        .build()
    // use closes the stream after the single block is written.
    BlockOutputStream(file.outputStream()).use { it.write(FileBlock.newInstance("OSMData", block.toByteString(), null)) }
    return file
}
