/*
 * Guesses whether text is Indonesian, English or mixed by comparing how many distinct words from
 * two fixed word lists appear in it against its total token count. deteksi splits the text on
 * whitespace and common punctuation, scores each list through hitungSkor, then applies ratio
 * thresholds in a fixed order.
 */
package com.lorlafen.nalalisan.core

import android.content.Context

/**
 * BahasaDetector
 *
 * Menebak bahasa teks (Indonesia, Inggris, atau campuran) dari rasio
 * kata yang cocok dengan kamus kata umum tiap bahasa.
 */

class BahasaDetector(private val context: Context) {

    private var loaded = false

    fun load() {
        loaded = true
    }

    // ─────────────────────────────────────────────
    // HEURISTIC WORD MATCHING
    // ─────────────────────────────────────────────
    fun deteksi(teks: String): Bahasa {
        // Blank text defaults to Indonesian.
        if (teks.isBlank()) return Bahasa.ID

        val lower = teks.lowercase()

        val skorID = hitungSkor(lower, kamusID())
        val skorEN = hitungSkor(lower, kamusEN())

        val kata = lower.split(Regex("[\\s,.!?;:]+")).filter { it.isNotBlank() }
        val total = kata.size

        // Covers text made only of separators, such as "?!", which leaves no tokens.
        if (total == 0) return Bahasa.ID

        val rasioID = skorID.toDouble() / total
        val rasioEN = skorEN.toDouble() / total

        // The rules are checked top-down, so an English ratio above 0.3 wins even when Indonesian
        // is also high, and CAMPUR is reached only when that ratio lies between 0.2 and 0.3. For
        // example, "tolong send surat" scores 2/3 Indonesian and 1/3 English, which gives EN.
        return when {
            rasioEN > 0.3 -> Bahasa.EN
            rasioID > 0.2 && rasioEN > 0.2 -> Bahasa.CAMPUR
            rasioID > 0.1 -> Bahasa.ID
            rasioEN > 0.1 -> Bahasa.EN
            else -> Bahasa.ID  // default ke Indonesia jika tidak yakin
        }
    }

    private fun hitungSkor(teks: String, kamus: List<String>): Int {
        val kata = teks.split(Regex("[\\s,.!?;:]+")).filter { it.isNotBlank() }
        // Counts distinct list words present, not repeats, so "saya saya saya" scores 1 against 3
        // tokens.
        return kamus.count { kataUnik -> kata.contains(kataUnik.lowercase()) }
    }

    private fun kamusID(): List<String> = listOf(
        "aku", "saya", "kami", "kita", "kamu", "anda", "dia", "mereka",
        "dan", "atau", "yang", "ke", "dari", "untuk", "pada", "dengan",
        "adalah", "akan", "sudah", "belum", "tidak", "bukan", "ini", "itu",
        "sini", "sana", "bikin", "buat", "kirim", "pesan", "surat",
        "kepada", "tentang", "besok", "kemarin", "sekarang", "nanti",
        "tolong", "mohon", "minta", "bantu"
    )

    private fun kamusEN(): List<String> = listOf(
        "i", "you", "we", "they", "he", "she", "it",
        "and", "or", "the", "to", "from", "for", "on", "with",
        "is", "are", "was", "were", "will", "would",
        "this", "that", "here", "there",
        "have", "has", "had", "make", "send", "message", "letter",
        "about", "tomorrow", "today", "yesterday", "now", "later",
        "please", "thanks", "help", "need"
    )
}
