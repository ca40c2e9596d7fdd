/*
 * Keeps the whole app state as one JSON string and the signed-in user id in a preferences
 * DataStore, exposes both as flows, and writes them through suspend edits. Reads fall back to a
 * default AppData, while update reads, transforms and rewrites the JSON inside a single edit. The
 * companion hashes passwords with salted PBKDF2 and verifies them against that format or a bare
 * SHA-256 hex.
 */
package com.bridanor.app.data

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

internal val Context.kasDataStore by preferencesDataStore(name = "kas_kelas_store")

class KasRepository(private val context: Context) {
    private val dataKey = stringPreferencesKey("app_data")
    private val sessionKey = stringPreferencesKey("session_user_id")

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // Emits on every store change; missing, blank or undecodable JSON yields a default AppData
    // instead of an error.
    val dataFlow: Flow<AppData> = context.kasDataStore.data.map { prefs: Preferences ->
        decode(prefs[dataKey])
    }

    // A blank stored id is treated as no session, so observers see null.
    val sessionFlow: Flow<String?> = context.kasDataStore.data.map { prefs: Preferences ->
        prefs[sessionKey]?.takeIf { it.isNotBlank() }
    }

    private fun decode(raw: String?): AppData {
        if (raw.isNullOrBlank()) return AppData()
        return runCatching { json.decodeFromString(AppData.serializer(), raw) }.getOrElse { AppData() }
    }

    // Read, transform and write share one DataStore edit, so each update sees the previous one's
    // result; an exception from decoding or transform leaves stored data unchanged.
    suspend fun update(transform: (AppData) -> AppData) {
        context.kasDataStore.edit { prefs: MutablePreferences ->
            // data that fail to decode stop the write: an empty AppData written back would erase them
            val raw = prefs[dataKey]
            val current = if (raw.isNullOrBlank()) AppData() else json.decodeFromString(AppData.serializer(), raw)
            val next = transform(current)
            prefs[dataKey] = json.encodeToString(AppData.serializer(), next)
        }
    }

    suspend fun setSession(userId: String?) {
        context.kasDataStore.edit { prefs: MutablePreferences ->
            if (userId == null) {
                // Null signs out by removing the key rather than storing an empty string.
                prefs.remove(sessionKey)
            } else {
                prefs[sessionKey] = userId
            }
        }
    }

    companion object {
        /**
         * The count is not stored in the hash string, so changing it makes every existing pbkdf2
         * hash fail verification.
         */
        private const val ITERATIONS = 120_000

        /** A salted PBKDF2 hash, "pbkdf2:salt:hash" in hex. */
        fun hash(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
            val spec = PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)
            val bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            return "pbkdf2:" + salt.toHex() + ":" + bytes.toHex()
        }

        /** Checks a password against a stored hash; accounts saved earlier hold a plain SHA-256 in hex. */
        fun verify(password: String, stored: String): Boolean {
            val parts = stored.split(":")
            val expected = if (parts.size == 3) {
                // Reuses the stored salt so a matching password rebuilds the identical string;
                // salt hex "ff01" decodes to bytes -1, 1, which toHex turns back into "ff01".
                hash(password, parts[1].chunked(2).map { it.toInt(16).toByte() }.toByteArray())
            } else {
                // A legacy SHA-256 hex has no colons, so split yields one part and this branch
                // runs.
                MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8)).toHex()
            }
            return MessageDigest.isEqual(expected.toByteArray(), stored.toByteArray())
        }

        /**
         * Each byte becomes two lowercase hex digits, negatives included (-1 gives "ff"), so 16
         * salt bytes give 32 characters and 32 hash bytes give 64.
         */
        private fun ByteArray.toHex(): String = joinToString("") { b -> "%02x".format(b) }
    }
}
