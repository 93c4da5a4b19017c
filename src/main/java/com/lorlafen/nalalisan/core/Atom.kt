/*
 * Collects the keywords found for a kode and nama. status prints a check line listing them, or a
 * cross line when none were found.
 */
package com.lorlafen.nalalisan.core

data class Atom(
    val kode: String,
    val nama: String,
    val keywordDitemukan: MutableList<String> = mutableListOf()
) {
    val ada: Boolean get() = keywordDitemukan.isNotEmpty()

    fun status(): String {
        return if (ada) {
            "✅ $kode $nama: ${keywordDitemukan.joinToString(", ")}"
        } else {
            "❌ $kode $nama: (kosong)"
        }
    }
}
