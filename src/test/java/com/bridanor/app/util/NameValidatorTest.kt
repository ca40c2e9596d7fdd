package com.bridanor.app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NameValidatorTest {
    @Test
    fun acceptsCleanedNamesAndRefusesBrokenRules() {
        assertNull(NameValidator.validate("  Siti   Aisyah ", listOf("Budi")))
        assertEquals("Siti Aisyah", NameValidator.clean("  Siti   Aisyah "))
        assertEquals("Nama tidak boleh kosong", NameValidator.validate("   ", emptyList()))
        assertEquals("Nama minimal 2 karakter", NameValidator.validate("A", emptyList()))
        assertEquals("Nama maksimal 40 karakter", NameValidator.validate("A".repeat(41), emptyList()))
        assertEquals("Hanya boleh huruf, spasi, titik, koma, dan tanda hubung", NameValidator.validate("-Budi", emptyList()))
        assertEquals("Nama sudah ada di daftar", NameValidator.validate("budi", listOf("Budi")))
    }
}
