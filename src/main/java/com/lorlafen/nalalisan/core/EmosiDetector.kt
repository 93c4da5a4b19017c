/*
 * Scores lowercased text against keyword lists for each emotion category and returns the
 * best-scoring category with an intensity. deteksi runs hitungSkor for eight categories in a fixed
 * order. hitungSkor takes that category's three keyword tiers from kamusUntuk, adds weighted
 * points for each entry found, and lets the strongest matched tier set the intensity.
 * deteksiDariJawaban takes a separate path: it maps a reply to a fixed emotion by the first
 * keyword group the reply contains.
 */
package com.lorlafen.nalalisan.core

import android.content.Context

/**
 * EmosiDetector — mendeteksi wadah emosi dan intensitas dari teks.
 */
class EmosiDetector(private val context: Context) {

    private var loaded = false

    fun load() {
        loaded = true
    }

    fun deteksi(teks: String): Emosi {
        val teksLower = teks.toLowerCase()
        // The count starts at 0 and the comparison below is strict, so a category must match at
        // least one entry to be chosen, and on a tie the category earlier in the list keeps its
        // place.
        var maxSkor = 0
        var wadahTerdeteksi = WadahEmosi.NETRAL
        var intensitasTerdeteksi = Intensitas.SEDANG

        // For "bimbang", SEDIH and TAKUT each score 2 from their ringan lists, and SEDIH comes
        // first, so the result is SEDIH with RENDAH.
        for (wadah in listOf(
            WadahEmosi.SENANG, WadahEmosi.SEDIH, WadahEmosi.MARAH,
            WadahEmosi.TAKUT, WadahEmosi.JEMU, WadahEmosi.KAGET,
            WadahEmosi.ANTISIPASI, WadahEmosi.PERCAYA
        )) {
            val skor = hitungSkor(teksLower, wadah)
            if (skor.skor > maxSkor) {
                maxSkor = skor.skor
                wadahTerdeteksi = wadah
                intensitasTerdeteksi = skor.intensitas
            }
        }

        // This case is reached when no entry matched in any category, and the neutral result
        // carries SEDANG. A win from ringan words alone carries RENDAH instead, so "capek" gives
        // SEDIH with RENDAH.
        if (maxSkor == 0) {
            return Emosi(WadahEmosi.NETRAL, Intensitas.SEDANG)
        }

        return Emosi(wadahTerdeteksi, intensitasTerdeteksi)
    }

    /**
     * Uses plain substring checks without the "tidak " exclusion that hitungSkor applies, so
     * "tidak senang" still gives SENANG.
     */
    fun deteksiDariJawaban(jawaban: String): Emosi {
        val jawabanLower = jawaban.toLowerCase()
        // Branches are tried from top to bottom and the first match wins, so "maaf, saya senang"
        // gives SEDIH. Every result is SEDANG except tegas or serius, which give MARAH with
        // RENDAH.
        return when {
            jawabanLower.contains("hangat") || jawabanLower.contains("mesra") || jawabanLower.contains("sayang") ->
                Emosi(WadahEmosi.ANTISIPASI, Intensitas.SEDANG)
            jawabanLower.contains("hormat") || jawabanLower.contains("sopan") ->
                Emosi(WadahEmosi.PERCAYA, Intensitas.SEDANG)
            jawabanLower.contains("sedih") || jawabanLower.contains("penyesalan") || jawabanLower.contains("maaf") ->
                Emosi(WadahEmosi.SEDIH, Intensitas.SEDANG)
            jawabanLower.contains("senang") || jawabanLower.contains("syukur") || jawabanLower.contains("bahagia") ->
                Emosi(WadahEmosi.SENANG, Intensitas.SEDANG)
            jawabanLower.contains("tegas") || jawabanLower.contains("serius") ->
                Emosi(WadahEmosi.MARAH, Intensitas.RENDAH)
            else -> Emosi(WadahEmosi.NETRAL, Intensitas.SEDANG)
        }
    }

    /**
     * Matching is plain substring containment, so one phrase also hits its shorter entries. For
     * example, "sangat senang" scores 5 (kuat) plus 2 ("senang" in ringan), which is 7 with
     * SEDANG. Each entry counts once however often it appears, and words can match inside longer
     * words. An entry right after "tidak " does not count, so "tidak suka" scores for MARAH and
     * not "suka" for SENANG.
     */
    private fun hitungSkor(teks: String, wadah: WadahEmosi): HasilSkor {
        var skor = 0
        // The intensity stays RENDAH when only ringan words match. A luarBiasa hit sets TINGGI,
        // and a kuat hit raises it to SEDANG but never lowers TINGGI, so the strongest matched
        // tier decides whatever the loop order.
        var intensitas = Intensitas.RENDAH

        val kamus = kamusUntuk(wadah)
        // Regex.escape makes entries such as "was-was" match literally. The lookbehind drops a hit
        // only when lowercase "tidak" and exactly one space come directly before it, and a new
        // Regex is compiled for every entry on every call.
        fun ada(kata: String) = Regex("(?<!tidak )${Regex.escape(kata)}").containsMatchIn(teks)

        // For "sangat marah" under MARAH, the luarBiasa entry "sangat marah" adds 10 and the kuat
        // entry "marah" adds 5, which gives 15 with TINGGI.
        for (kata in kamus.luarBiasa) {
            if (ada(kata)) {
                skor += 10
                intensitas = Intensitas.TINGGI
            }
        }
        for (kata in kamus.kuat) {
            if (ada(kata)) {
                skor += 5
                if (intensitas != Intensitas.TINGGI) intensitas = Intensitas.SEDANG
            }
        }
        for (kata in kamus.ringan) {
            if (ada(kata)) skor += 2
        }

        return HasilSkor(skor, intensitas)
    }

    /**
     * Some words sit in more than one category, such as "bimbang" in SEDIH and TAKUT. NETRAL has
     * empty lists, so it can only score 0.
     */
    private fun kamusUntuk(wadah: WadahEmosi): KamusEmosi {
        return when (wadah) {
            WadahEmosi.SENANG -> KamusEmosi(
                ringan = listOf("senang", "bahagia", "gembira", "ceria", "riang", "suka", "cinta", "sayang", "syukur", "alhamdulillah", "enak", "mantap", "keren", "bagus"),
                kuat = listOf("sangat senang", "sangat bahagia", "luar biasa senang", "bahagia sekali", "senang banget", "gembira sekali"),
                luarBiasa = listOf("sangat sangat senang", "sangat bahagia sekali", "meluap-luap", "euforia")
            )
            WadahEmosi.SEDIH -> KamusEmosi(
                ringan = listOf("sedih", "capek", "lelah", "letih", "penat", "kecewa", "hampa", "kosong", "sendiri", "sepi", "murung", "galau", "bimbang", "resah"),
                kuat = listOf("sangat sedih", "sedih sekali", "sedih banget", "menangis", "nangis", "air mata", "patah hati", "putus asa", "tidak berdaya"),
                luarBiasa = listOf("sangat sangat sedih", "duka", "berkabung", "putus harapan")
            )
            WadahEmosi.MARAH -> KamusEmosi(
                ringan = listOf("kesal", "sebal", "jengkel", "tidak suka", "terganggu", "tidak nyaman", "risih"),
                kuat = listOf("marah", "murka", "geram", "marah sekali", "marah banget", "sangat kesal", "emosi"),
                luarBiasa = listOf("sangat marah", "murka sekali", "meledak-ledak")
            )
            WadahEmosi.TAKUT -> KamusEmosi(
                ringan = listOf("khawatir", "cemas", "gelisah", "tidak tenang", "was-was", "bimbang", "ragu", "gugup"),
                kuat = listOf("takut", "seram", "ngeri", "takut sekali", "takut banget", "panik"),
                luarBiasa = listOf("sangat takut", "terror", "ngeri sekali", "takut setengah mati")
            )
            WadahEmosi.JEMU -> KamusEmosi(
                ringan = listOf("bosan", "jenuh", "bete", "malas", "segan"),
                kuat = listOf("jemu", "muak", "sangat bosan", "bosan sekali"),
                luarBiasa = listOf("sangat jemu", "muak sekali", "tidak tahan lagi")
            )
            WadahEmosi.KAGET -> KamusEmosi(
                ringan = listOf("kaget", "terkejut", "heran", "bengong", "tidak menyangka"),
                kuat = listOf("sangat kaget", "kaget sekali", "kaget banget", "terpana", "terpesona"),
                luarBiasa = listOf("sangat sangat kaget", "terpana luar biasa", "shock")
            )
            WadahEmosi.ANTISIPASI -> KamusEmosi(
                ringan = listOf("minat", "tertarik", "ingin", "pengin", "penasaran", "menanti", "menunggu", "berharap"),
                kuat = listOf("sangat ingin", "sangat berharap", "menanti-nanti", "tidak sabar"),
                luarBiasa = listOf("sangat sangat ingin", "tidak sabar sekali")
            )
            WadahEmosi.PERCAYA -> KamusEmosi(
                ringan = listOf("percaya", "yakin", "terima", "setuju", "oke", "baik", "siap"),
                kuat = listOf("sangat percaya", "sangat yakin", "kagum", "mengagumi", "hormat"),
                luarBiasa = listOf("sangat sangat percaya", "kagum luar biasa")
            )
            WadahEmosi.NETRAL -> KamusEmosi(emptyList(), emptyList(), emptyList())
        }
    }

    /**
     * These are the three keyword tiers, which hitungSkor weights at 2, 5 and 10 points for each
     * distinct entry found.
     */
    private data class KamusEmosi(
        val ringan: List<String>,
        val kuat: List<String>,
        val luarBiasa: List<String>
    )

    /**
     * Holds the total for one category together with the intensity of the strongest tier that
     * matched.
     */
    private data class HasilSkor(val skor: Int, val intensitas: Intensitas)
}
