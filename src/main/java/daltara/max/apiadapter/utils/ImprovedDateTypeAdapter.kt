/*
 * Converts JSON dates for Gson: it reads epoch milliseconds or date text in several formats, and
 * it writes ISO 8601 text in UTC. The factory gives Gson a new adapter each time Gson asks for a
 * Date adapter. Each adapter builds its own three DateFormat objects in init. Reads and writes
 * share those objects under the instance lock.
 */
package daltara.max.apiadapter.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ImprovedDateTypeAdapter : TypeAdapter<Date?>() {
    private val enUsFormat: DateFormat
    private val localFormat: DateFormat
    private val iso8601Format: DateFormat
    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Date? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        val s = `in`.nextString()
        return deserializeToDate(s)
    }

    /**
     * This is synchronized because DateFormat objects keep mutable parse state. The order matters:
     * a string like "1500000000000" becomes a Date from milliseconds, and only non-numeric text
     * reaches the format parsers.
     */
    @Synchronized
    private fun deserializeToDate(json: String): Date {
        return try {
            Date(json.toLong())
        } catch (e: Exception) {
            try {
                return localFormat.parse(json)
            } catch (ignored: ParseException) {
            }
            try {
                return enUsFormat.parse(json)
            } catch (ignored: ParseException) {
            }
            try {
                return iso8601Format.parse(json)
            } catch (e3: ParseException) {
                // All four attempts failed, so the exception message carries the raw text.
                throw JsonSyntaxException(json, e3)
            }
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.value(iso8601Format.format(value))
    }

    companion object {
        val FACTORY: TypeAdapterFactory = object : TypeAdapterFactory {
            override fun <T> create(gson: Gson, typeToken: TypeToken<T>): TypeAdapter<T>? {
                // Any other raw type gets null, so Gson falls back to its other adapters.
                return (if (typeToken.rawType == Date::class.java) {
                    ImprovedDateTypeAdapter()
                } else {
                    null
                }) as TypeAdapter<T>?
            }
        }

        private fun buildIso8601Format(): DateFormat {
            val iso8601Format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            // The pattern ends in Z, so the text carries an offset such as +0000, and written
            // dates are always in UTC.
            iso8601Format.timeZone = TimeZone.getTimeZone("UTC")
            return iso8601Format
        }
    }

    init {
        enUsFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US)
        localFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT)
        iso8601Format = buildIso8601Format()
    }
}
