package daltara.max.apiadapter.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.Date

/**
 * <p>This adapter can be used to parse a unix epoch to a date instance and vice-versa.
 * <p>Serialization and deserialization of unix epoch to/from date.
 */
 class UnixEpochDateTypeAdapter private constructor(): TypeAdapter<Date>() {

    /**
     * One shared instance is enough because the adapter keeps no state.
     */
    companion object {
        val unixEpochDateTypeAdapter:TypeAdapter<Date> = UnixEpochDateTypeAdapter()
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Date {
        // The number is read as milliseconds, e.g. 1000 is one second after the epoch. A JSON null
        // is not accepted.
        return Date(`in`.nextLong())
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Date) {
        // Writes milliseconds, the same unit that read expects.
        out.value(value.time)
    }
}
