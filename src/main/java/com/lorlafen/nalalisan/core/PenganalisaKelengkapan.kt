/*
 * Decides whether a user's free text says enough to draft a letter and, if not, which single
 * question to ask next. analisa first requires a chosen Konteks. For the three letter kinds it
 * then looks for a subject, a recipient and a letter type by keyword. buatPertanyaan picks the
 * question from whatever is missing. gabungTeks appends the user's answer so the combined text can
 * go through analisa again.
 */
package com.lorlafen.nalalisan.core

import java.util.Locale

class PenganalisaKelengkapan {

    fun analisa(teksAsli: String, konteks: Konteks): HasilAnalisa {
        // Checks use substring contains on this lowercased text, so a keyword also counts when it
        // appears inside a longer word.
        val teks = teksAsli.lowercase(Locale.getDefault()).trim()
        val kurang = mutableListOf<String>()

        // Other kinds besides the three letter kinds below skip the keyword checks, so they pass
        // as soon as the kind is not DEFAULT.
        if (konteks == Konteks.DEFAULT) {
            kurang.add("jenis_konteks")
        }

        if (konteks == Konteks.SURAT_DINAS || konteks == Konteks.SURAT_BISNIS || konteks == Konteks.SURAT_ORGANISASI) {

            // Any text longer than 25 characters counts as having a subject. For example,
            // "undangan rapat kepada camat" (27 characters) passes here, matches "kepada" and
            // "undangan", and yields cukup = true.
            val adaPerihal = teks.contains("tentang") || teks.contains("mengenai") || 
                            teks.contains("perihal") || teks.contains("hal") || teks.length > 25

            val adaPenerima = teks.contains("pada") || teks.contains("kepada") || 
                             teks.contains("untuk") || teks.contains("ke ") || teks.contains("camat") || 
                             teks.contains("walinagari") || teks.contains("wali nagari") || teks.contains("kades") || 
                             teks.contains("lurah") || teks.contains("kepala desa") || teks.contains("jajaran") || 
                             teks.contains("pemkab") || teks.contains("pemda") || teks.contains("bos") || 
                             teks.contains("atasan") || teks.contains("pimpinan")

            val adaKonteks = teks.contains("rapat") || teks.contains("undangan") || teks.contains("izin") || 
                           teks.contains("lapor") || teks.contains("laporan") || teks.contains("edaran") || 
                           teks.contains("himbauan") || teks.contains("pengelolaan") || teks.contains("pemilihan") || 
                           teks.contains("tata cara") || teks.contains("penanganan") || teks.contains("ucapan") || 
                           teks.contains("permintaan maaf") || teks.contains("selamat") || teks.contains("duka")

            if (!adaPerihal) kurang.add("perihal")
            if (!adaPenerima) kurang.add("penerima")
            if (!adaKonteks) kurang.add("konteks")
        }

        // fieldKritisKurang lists every missing item, although only one question is built.
        if (kurang.isNotEmpty()) {
            return HasilAnalisa(
                cukup = false,
                pertanyaanBerikut = buatPertanyaan(kurang, konteks),
                fieldKritisKurang = kurang
            )
        }

        return HasilAnalisa(cukup = true)
    }

    private fun buatPertanyaan(kurang: List<String>, konteks: Konteks): String {
        // Branch order sets priority. For kurang = [perihal, konteks] the result is "Surat ini
        // tentang apa?", and the type question appears only once a subject and a recipient are
        // both found.
        return when {
            kurang.contains("jenis_konteks") -> {
                "Ini surat apa?\n" +
                "1. Surat Dinas\n" +
                "2. Surat Bisnis\n" +
                "3. Surat Organisasi\n" +
                "4. Chat/Pesan\n\n" +
                "Sebutkan nomor."
            }
            kurang.contains("perihal") && kurang.contains("penerima") ->
                "Surat ini tentang apa, dan untuk siapa?"

            kurang.contains("perihal") ->
                "Surat ini tentang apa?"

            kurang.contains("penerima") ->
                "Surat ini untuk siapa?"

            kurang.contains("konteks") ->
                "Surat ini jenisnya apa? Undangan, izin, laporan, atau edaran?"

            else -> "Mohon lengkapi informasi."
        }
    }

    fun gabungTeks(teksAwal: String, jawabanUser: String): String {
        // The trim means an empty original text leaves just the answer.
        return "$teksAwal $jawabanUser".trim()
    }
}
