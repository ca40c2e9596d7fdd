/*
 * Fetches the radio station list over HTTP and splits it into featured and other stations. Both
 * public methods call fetchRadios, which downloads and decodes the JSON on the IO dispatcher on
 * every call, so calling both makes two requests. Network, HTTP status and decoding failures reach
 * the caller as exceptions.
 */
package com.bridanor.app.data.repository

import com.bridanor.app.data.model.Radio
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Reads the radio stations from the radio API: `GET {base}/radios`.
 * The base address is the system property [BASE_URL_PROPERTY], by default the real service.
 */
class RadioRepository {

    companion object {
        const val BASE_URL_PROPERTY = "radio.api.base"
        const val DEFAULT_BASE_URL = "https://mp3quran.net/api/v3"

        /** Ids of the stations shown first. */
        val FEATURED_IDS = listOf(1, 2)

        /**
         * Unknown JSON fields are ignored, so extra fields in the response do not break decoding.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }

    @Serializable
    private data class RadiosResponse(val radios: List<Radio>)

    suspend fun getFeaturedRadios(): List<Radio> {
        val radios = fetchRadios()
        /**
         * Results follow FEATURED_IDS order, and an id missing from the response is skipped.
         */
        return FEATURED_IDS.mapNotNull { id -> radios.firstOrNull { it.id == id } }
    }

    suspend fun getRadios(): List<Radio> = fetchRadios().filterNot { it.id in FEATURED_IDS }

    private suspend fun fetchRadios(): List<Radio> = withContext(Dispatchers.IO) {
        // Trailing slashes are trimmed so that a base ending in "/" still produces a single slash
        // before "radios".
        val base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trimEnd('/')
        val connection = URL("$base/radios").openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // Reading responseCode sends the request. Any status other than 200 throws, with the
            // code in the message.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("HTTP ${connection.responseCode}")
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            json.decodeFromString<RadiosResponse>(body).radios
        } finally {
            connection.disconnect()
        }
    }
}
