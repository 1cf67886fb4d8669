/*
 * Shares one Gson for the road data files and the road-data server's JSON. Its Instant adapter
 * writes and reads Instant text.
 */
package com.galreto.nextlimit.core.data.road

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.time.Instant

/**
 * Reads and writes the road data files and the road-data server's JSON. Instants travel as
 * ISO-8601 strings.
 */
val dynamicRoadDataGson: Gson = GsonBuilder()
    .registerTypeAdapter(Instant::class.java, InstantTypeAdapter().nullSafe())
    .create()

/**
 * Wrapped in nullSafe at registration, so a null Instant reads and writes as JSON null and never
 * reaches write or read.
 */
private class InstantTypeAdapter : TypeAdapter<Instant>() {
    override fun write(out: JsonWriter, value: Instant) {
        out.value(value.toString())
    }

    // A string that Instant.parse cannot read throws, and the whole fromJson call fails.
    override fun read(reader: JsonReader): Instant = Instant.parse(reader.nextString())
}
