package com.bridanor.app.util

import kotlin.text.Regex

/**
 * Validasi nama.
 *
 * Aturan: huruf (berbagai bahasa) + spasi + . , ' - . Wajib diawali huruf. Panjang total 2–40.
 * Cek duplikat case-insensitive.
 */
object NameValidator {
    /**
     * The first character must be a letter, so a leading dot, dash or apostrophe fails. Both the
     * straight and the curly apostrophe are allowed.
     */
    private val ALLOWED = Regex("^[\\p{L}][\\p{L} .,'’\\-]*\$")
    private val MULTI_SPACE = Regex("\\s+")

    fun clean(raw: String): String =
        raw.trim().replace(MULTI_SPACE, " ")

    /** null = lolos. Kalau gagal, pesan error dalam Bahasa Indonesia. */
    fun validate(candidate: String, existingNames: List<String>, duplicateMessage: String = "Nama sudah ada di daftar"): String? {
        // The length and duplicate checks use the cleaned name, so " Ani   Budi " counts as 8
        // characters. Existing names are compared as given, without cleaning.
        val name = clean(candidate)
        if (name.isBlank()) return "Nama tidak boleh kosong"
        if (name.length < 2) return "Nama minimal 2 karakter"
        if (name.length > 40) return "Nama maksimal 40 karakter"
        if (!ALLOWED.matches(name)) return "Hanya boleh huruf, spasi, titik, koma, dan tanda hubung"
        if (existingNames.any { it.equals(name, ignoreCase = true) }) return duplicateMessage
        return null
    }
}
