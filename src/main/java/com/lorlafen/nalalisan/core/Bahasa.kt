package com.lorlafen.nalalisan.core

/**
 * Bahasa
 *
 * Enum untuk bahasa yang terdeteksi.
 */

enum class Bahasa(val nama: String, val kode: String) {
    /**
     * kode holds a language-region tag; CAMPUR holds "mixed" in its place.
     */
    ID("Indonesia", "id-ID"),
    EN("Inggris",   "en-US"),
    CAMPUR("Campur", "mixed")
}
