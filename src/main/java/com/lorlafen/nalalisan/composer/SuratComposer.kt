/*
 * Builds the plain-text body of an Indonesian official letter from a free-text request, and hands
 * meeting-minutes requests to a separate composer. The entry point pulls a subject phrase, a
 * recipient block and a region out of the text by keyword and regex matching. It then looks up the
 * matching affair through lazily loaded loaders and assembles numbering, date, opening, regulation
 * quotes, numbered points, instruction and closing in a fixed order. Loader and lookup failures
 * are swallowed, so the letter is still produced with the affected sections left out. Markers in
 * the request text take priority over per-affair defaults, and the emotion's category picks the
 * closing sentence.
 */
package com.lorlafen.nalalisan.composer

import android.content.Context
import com.lorlafen.nalalisan.core.AnalisaRegulasi
import com.lorlafen.nalalisan.core.Atom
import com.lorlafen.nalalisan.core.Emosi
import com.lorlafen.nalalisan.core.HierarkiLoader
import com.lorlafen.nalalisan.core.JaringanLoader
import com.lorlafen.nalalisan.core.RegulasiLoader
import com.lorlafen.nalalisan.core.Urusan
import com.lorlafen.nalalisan.core.UrusanLoader
import com.lorlafen.nalalisan.core.WadahEmosi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Context is passed to each loader and to NotulenComposer. The only state is the lazily loaded
 * loaders and a fixed map, so one instance can compose many letters.
 */
class SuratComposer(private val context: Context) {

    /**
     * Each loader is created and loaded on first access. An exception from load() is discarded, so
     * later lookups run against whatever the loader holds after the failed load instead of failing
     * the letter.
     */
    private val urusanLoader by lazy { UrusanLoader(context).also { try { it.load() } catch (_: Exception) {} } }
    private val jaringanLoader by lazy { JaringanLoader(context).also { try { it.load() } catch (_: Exception) {} } }
    private val regulasiLoader by lazy { RegulasiLoader(context).also { try { it.load() } catch (_: Exception) {} } }
    private val hierarkiLoader by lazy { HierarkiLoader(context).also { try { it.load() } catch (_: Exception) {} } }
    /**
     * Creating this touches regulasiLoader and hierarkiLoader, so the first regulation lookup also
     * triggers both of their loads.
     */
    private val analisaRegulasi by lazy { AnalisaRegulasi(regulasiLoader, hierarkiLoader) }

    /**
     * Default numbered points keyed by the affair code found by urusanLoader, used only when the
     * request text has no list of its own; any other code gets no default list.
     */
    private val pointerPerUrusan = mapOf(
        "lingkungan" to listOf(
            "Setiap orang wajib mengurangi dan menangani sampah dengan cara yang berwawasan lingkungan",
            "Pengurangan sampah meliputi pembatasan timbulan, pendauran ulang, dan pemanfaatan kembali sampah",
            "Penanganan sampah meliputi pemilahan, pengumpulan, pengangkutan, pengolahan, dan pemrosesan akhir",
            "Pemerintah daerah wajib menyediakan tempat pemilahan sampah, TPS3R, dan TPST",
            "Masyarakat berperan aktif dalam pengelolaan sampah melalui bank sampah dan komposting"
        ),
        "pemdes" to listOf(
            "Pemilihan wali nagari dilaksanakan secara serentak sesuai jadwal yang ditetapkan",
            "Panitia pemilihan wajib menyusun tahapan dan jadwal pemilihan",
            "Pengawasan pemilihan dilakukan oleh BPD dan panitia pengawas",
            "Masyarakat berhak memberikan suara sesuai ketentuan yang berlaku",
            "Hasil pemilihan ditetapkan dengan berita acara dan dilaporkan kepada bupati"
        )
    )

    /**
     * Returns the whole letter as one string; sender, position and NIP default to bracketed
     * placeholders. All parts are computed first and then written in a fixed order. The
     * regulation, point and instruction sections are skipped when empty, together with their blank
     * line, and the text ends at the NIP line with no trailing newline.
     */
    fun compose(
        emosi: Emosi,
        atom: List<Atom>,
        teksAsli: String,
        subJenis: String? = null,
        pengirim: String = "[Nama Pejabat]",
        jabatan: String = "[Jabatan]",
        nip: String = "[NIP]"
    ): String {
        // Minutes requests skip every step below and get their whole text from NotulenComposer,
        // which receives the same emotion, atoms and signature fields.
        if (subJenis == "NOTULEN") {
            return NotulenComposer(context).compose(emosi, atom, teksAsli, pengirim, jabatan, nip)
        }

        val frasaUtama = ekstrakFrasaUtama(teksAsli)
        // A failed affair lookup gives null, which leaves out the regulation section and the
        // default points and instruction.
        val urusan = try { urusanLoader.cariDariTeks(teksAsli) } catch (_: Exception) { null }
        val penerima = buatPenerimaBlock(teksAsli)
        val nomorSurat = buatNomorSurat()
        val tanggal = buatTanggal()
        val hal = buatHal(frasaUtama, atom, teksAsli)
        val pembuka = buatPembuka(teksAsli, frasaUtama)
        val regulasi = try { buatRegulasiLengkap(urusan) } catch (_: Exception) { "" }
        val isiUtama = buatIsiUtama(teksAsli, frasaUtama)
        val pointer = buatPointerAtauDefault(teksAsli, urusan)
        val arahan = buatArahanAtauDefault(teksAsli, urusan)
        val penutup = buatPenutup(emosi)

        return buildString {
            appendLine("Nomor: $nomorSurat")
            appendLine("Hal: $hal")
            appendLine()
            appendLine(tanggal)
            appendLine()
            append(penerima)
            appendLine()
            appendLine()
            appendLine("Dengan hormat,")
            appendLine()
            appendLine(pembuka)
            appendLine()
            if (regulasi.isNotEmpty()) {
                appendLine(regulasi)
                appendLine()
            }
            appendLine(isiUtama)
            appendLine()
            if (pointer.isNotEmpty()) {
                appendLine(pointer)
                appendLine()
            }
            if (arahan.isNotEmpty()) {
                appendLine(arahan)
                appendLine()
            }
            appendLine(penutup)
            appendLine()
            // The position and a comma are followed by three empty lines, leaving room for a
            // signature above the sender name.
            appendLine("$jabatan,")
            appendLine()
            appendLine()
            appendLine()
            appendLine(pengirim)
            append("NIP. $nip")
        }
    }

    // Strips command words, recipients and place names so only the subject of the letter remains
    private fun ekstrakFrasaUtama(teks: String): String {
        var frasa = teks
        val remove = listOf(
            "bikin", "buat", "kirim", "kepada", "pada", "ke", "untuk",
            "para camat", "para walinagari", "para wali nagari", "jajaran pemkab",
            "jajaran pemda", "jajaran pemerintah daerah", "jajaran kecamatan dan nagari",
            "jajaran kecamatan", "jajaran nagari", "kecamatan dan nagari", "jajaran",
            "dan nagari", "pemkab", "pemda", "pemerintah daerah", "pemerintah kabupaten",
            "seluruh camat", "seluruh walinagari", "se-solok selatan", "se-kabupaten solok selatan", "kabupaten solok selatan", "solok selatan",
            "wali nagari", "walinagari", "camat", "lurah", "kades",
            "surat", "dinas", "resmi", "rapat", "notulen", "laporan",
            "artikel", "proposal", "resensi", "email", "edaran"
        )
        // Each entry is removed only as a whole word, ignoring case. Longer phrases come before
        // their parts ("para camat" before "camat") so that a phrase goes out in one piece instead
        // of leaving "para" behind. Example: "Bikin surat edaran kepada para camat tentang
        // pengelolaan sampah" leaves "tentang pengelolaan sampah".
        for (r in remove) {
            frasa = frasa.replace(Regex("(?i)\\b${Regex.escape(r)}\\b"), " ")
        }
        // Drops "di" plus the next one or two words, a place phrase such as "di kantor bupati",
        // after the earlier removals.
        frasa = frasa.replace(Regex("(?i)\\bdi\\s+[a-z]+(\\s+[a-z]+)?\\b"), " ")
        // Collapses the gaps left by the removals. The result is empty when the text held only
        // removed words, a case buatHal handles.
        frasa = frasa.replace(Regex("\\s+"), " ").trim()
        return frasa
    }

    private fun buatNomorSurat(): String {
        // Only the year is real; the code and serial number stay as bracketed placeholders.
        val tahun = SimpleDateFormat("yyyy", Locale.getDefault()).format(Date())
        return "[KODE]/[NOMOR]/$tahun"
    }

    private fun buatTanggal(): String {
        // The Indonesian locale gives the day number, the full Indonesian month name and the
        // four-digit year.
        return SimpleDateFormat("d MMMM yyyy", Locale("id", "ID")).format(Date())
    }

    /**
     * Subject order: the cleaned phrase, then the first keyword found by the atom with code "A4",
     * then the fixed word "Pemberitahuan".
     */
    private fun buatHal(frasa: String, atom: List<Atom>, teks: String): String {
        if (frasa.isNotEmpty()) {
            return capitalize(frasa)
        }
        val a4 = atom.find { it.kode == "A4" }?.keywordDitemukan?.firstOrNull()
        if (a4 != null) return capitalize(a4)
        return "Pemberitahuan"
    }

    /**
     * Only the first character is uppercased, so "pengelolaan sampah" becomes "Pengelolaan
     * sampah", never title case.
     */
    private fun capitalize(s: String): String {
        if (s.isEmpty()) return s
        return s.substring(0, 1).uppercase(Locale.getDefault()) + s.substring(1)
    }

    /**
     * Produces "Yth.", then the recipient lines, then optionally the region, joined by newlines
     * with no trailing one; compose adds the breaks after it.
     */
    private fun buatPenerimaBlock(teks: String): String {
        val t = teks.lowercase(Locale.getDefault())
        val penerimaList = mutableListOf<String>()
        val wilayah = deteksiWilayah(t)

        val lines = mutableListOf("Yth.")

        // Government-wide wording takes priority over any camat or nagari mention. With region
        // "se-solok selatan" the line becomes "Seluruh Jajaran Pemerintah Kabupaten Solok
        // selatan".
        if (t.contains("jajaran pemkab") || t.contains("jajaran pemda") || t.contains("jajaran pemerintah daerah") ||
            t.contains("pemkab") || t.contains("pemda")) {
            val wilayahStr = if (wilayah.isNotEmpty()) wilayah.replace("se-", "").trim() else ""
            if (wilayahStr.isNotEmpty()) {
                penerimaList.add("Seluruh Jajaran Pemerintah Kabupaten ${capitalize(wilayahStr)}")
            } else {
                penerimaList.add("Seluruh Jajaran Pemerintah Kabupaten")
            }
        } else {
            // These are plain substring tests, so any "nagari" sets hasNagari. Example: "kepada
            // para camat dan wali nagari se-solok selatan" gives "Para Camat" and "Para Wali
            // Nagari", followed by the region line "se-Solok selatan".
            val hasCamat = t.contains("camat") || t.contains("kecamatan")
            val hasNagari = t.contains("wali nagari") || t.contains("walinagari") || t.contains("nagari")

            when {
                hasCamat && hasNagari -> {
                    penerimaList.add("Para Camat")
                    penerimaList.add("Para Wali Nagari")
                }
                hasCamat -> penerimaList.add("Para Camat")
                hasNagari -> penerimaList.add("Para Wali Nagari")
                t.contains("kepala desa") || t.contains("kades") -> penerimaList.add("Para Kepala Desa")
                t.contains("lurah") -> penerimaList.add("Para Lurah")
                else -> {
                    if (t.contains("camat ")) {
                        val match = Regex("camat\\s+([a-z\\s]+?)(?=\\s+tentang|\\s+mengenai|\\s+se-|$)").find(t)
                        if (match != null) {
                            val nama = match.groupValues[1].trim()
                            penerimaList.add("Camat ${capitalize(nama)}")
                        }
                    }
                    if (t.contains("wali nagari ")) {
                        val match = Regex("(?:wali nagari|walinagari)\\s+([a-z\\s]+?)(?=\\s+tentang|\\s+mengenai|\\s+se-|$)").find(t)
                        if (match != null) {
                            val nama = match.groupValues[1].trim()
                            penerimaList.add("Wali Nagari ${capitalize(nama)}")
                        }
                    }
                }
            }
        }

        // A bracketed placeholder keeps the block from holding only "Yth." when no recipient was
        // recognised.
        if (penerimaList.isEmpty()) {
            penerimaList.add("[Penerima Surat]")
        }

        for (p in penerimaList) {
            lines.add(p)
        }

        // For pemkab/pemda/jajaran pemerintah daerah letters the region is already part of the
        // recipient line, so it is not repeated below.
        if (wilayah.isNotEmpty() && !t.contains("pemkab") && !t.contains("pemda") && !t.contains("jajaran pemerintah daerah")) {
            lines.add(wilayah)
        }

        return lines.joinToString("\n")
    }

    /**
     * Returns the region as "se-" plus the capitalized name, or an empty string when none of the
     * three checks below matches; they are tried in order.
     */
    private fun deteksiWilayah(t: String): String {
        val wilayahList = listOf(
            "solok selatan", "solok", "padang panjang", "padang pariaman", "padang", "bukittinggi",
            "payakumbuh", "batusangkar", "sawahlunto", "pariaman",
            "pasaman", "lima puluh kota", "agam", "tanah datar"
        )
        // A listed name after "se-" is kept whole, so "se-solok selatan" gives "se-Solok selatan".
        // Any other name stops at the first whitespace, so only one word is kept.
        val matchSe = Regex("se-(${wilayahList.joinToString("|")}|[a-z\\s]+?)(?=\\s|$)").find(t)
        if (matchSe != null) {
            val wil = matchSe.groupValues[1].trim()
            return "se-${capitalize(wil)}"
        }

        // The first entry contained in the text wins, so "solok selatan" must stay ahead of
        // "solok", and "padang panjang" and "padang pariaman" ahead of "padang".
        for (w in wilayahList) {
            if (t.contains(w)) return "se-${capitalize(w)}"
        }

        // Last resort is the text after "di " up to " tentang", " mengenai" or the end, kept only
        // if it is longer than three characters after trimming. Example: "rapat di kantor bupati
        // tentang anggaran" gives "se-Kantor bupati".
        val matchDi = Regex("di\\s+([a-z\\s]+?)(?=\\s+tentang|\\s+mengenai|$)").find(t)
        if (matchDi != null) {
            val wil = matchDi.groupValues[1].trim()
            if (wil.length > 3) return "se-${capitalize(wil)}"
        }

        return ""
    }

    /**
     * The first matching keyword wins in the listed order, so a text with both "pemilihan" and
     * "rapat" gets the election opening.
     */
    private fun buatPembuka(teks: String, frasa: String): String {
        val t = teks.lowercase(Locale.getDefault())
        return when {
            t.contains("pemilihan") -> "Sehubungan dengan akan dilaksanakannya pemilihan wali nagari secara serentak, dengan ini kami sampaikan hal-hal sebagai berikut:"
            t.contains("undang") -> "Sehubungan dengan akan dilaksanakannya kegiatan $frasa, dengan ini kami mengundang Bapak/Ibu untuk hadir pada:"
            // ekstrakFrasaUtama has already stripped "rapat" from the phrase, so the word is put
            // back here.
            t.contains("rapat") -> "Sehubungan dengan akan dilaksanakannya kegiatan rapat $frasa, dengan ini kami mengundang Bapak/Ibu untuk hadir pada:"
            t.contains("lapor") || t.contains("laporan") -> "Sehubungan dengan pelaksanaan kegiatan sebagaimana dimaksud, dengan ini kami sampaikan laporan sebagai berikut:"
            t.contains("izin") || t.contains("tidak bisa") || t.contains("berhalangan") -> "Sehubungan dengan adanya halangan yang tidak dapat dihindari, dengan ini kami sampaikan permohonan izin sebagai berikut:"
            t.contains("tata cara") || t.contains("pengelolaan") || t.contains("penanganan") ||
            t.contains("edaran") || t.contains("himbauan") || t.contains("menginformasikan") -> "Sehubungan dengan upaya peningkatan kinerja dan pelayanan, dengan ini kami sampaikan hal-hal sebagai berikut:"
            else -> "Sehubungan dengan pelaksanaan kegiatan $frasa, dengan ini kami sampaikan sebagai berikut:"
        }
    }

    // Quotes up to four articles from the first recommended regulation
    private fun buatRegulasiLengkap(urusan: Urusan?): String {
        // Without an affair there is nothing to look up, and the section is dropped.
        if (urusan == null) return ""
        val rekomendasi = analisaRegulasi.rekomendasiMultiPasal(urusan.kode)
        if (rekomendasi.isEmpty()) return ""

        val hasil = StringBuilder()
        // rekomendasiMultiPasal yields regulation and article-list pairs. Only the first pair and
        // at most four of its articles are quoted, and empty quotes are skipped. Quotes are
        // separated by a blank line, and the final trim removes the last one. Any exception here
        // is caught in compose.
        for ((regulasi, pasalList) in rekomendasi.take(1)) {
            for (pasal in pasalList.take(4)) {
                val kutipan = analisaRegulasi.susunKutipan(regulasi, pasal)
                if (kutipan.isNotEmpty()) {
                    hasil.appendLine(kutipan)
                    hasil.appendLine()
                }
            }
        }
        return hasil.toString().trim()
    }

    /**
     * Points found in the text win. Otherwise the affair's default list is numbered as "1. item;".
     * The result is empty when neither exists.
     */
    private fun buatPointerAtauDefault(teks: String, urusan: Urusan?): String {
        val pointer = buatPointer(teks)
        if (pointer.isNotEmpty()) return pointer

        val kode = urusan?.kode ?: return ""
        val defaultList = pointerPerUrusan[kode] ?: return ""

        return buildString {
            for ((i, item) in defaultList.withIndex()) {
                appendLine("${i + 1}. $item;")
            }
        }.trim()
    }

    // Turns the comma/semicolon separated text after the first marker into a numbered list
    private fun buatPointer(teks: String): String {
        val lower = teks.lowercase(Locale.getDefault())
        val markers = listOf("dengan fokus", "pointer", "yaitu", "di antaranya")
        var sisa = ""
        // Markers are checked in list order, and the first one present wins even if another
        // appears earlier in the text. The index comes from the lowercased copy but cuts the
        // original text, so the items keep their own case.
        for (m in markers) {
            val idx = lower.indexOf(m)
            if (idx >= 0) {
                sisa = teks.substring(idx + m.length).trim().trimStart(',', ':', ' ')
                break
            }
        }
        if (sisa.isEmpty()) return ""

        // Example: "... dengan fokus pemilahan, bank sampah; komposting" gives "1. Pemilahan;",
        // "2. Bank sampah;" and "3. Komposting;" on separate lines.
        val items = sisa.split(",", ";").map { it.trim() }.filter { it.isNotEmpty() }
        if (items.isEmpty()) return ""

        return buildString {
            for ((i, item) in items.withIndex()) {
                appendLine("${i + 1}. ${capitalize(item)};")
            }
        }.trim()
    }

    /**
     * An instruction taken from the text wins. Only the "lingkungan" affair has a default
     * sentence, and every other code gets none.
     */
    private fun buatArahanAtauDefault(teks: String, urusan: Urusan?): String {
        val arahan = buatArahan(teks)
        if (arahan.isNotEmpty()) return arahan

        val kode = urusan?.kode
        if (kode == "lingkungan") {
            return "Maka diminta kepada seluruh pihak terkait untuk memahami dan melaksanakan tata cara pengelolaan sampah sebagaimana dimaksud, guna mewujudkan lingkungan yang bersih, sehat, dan berkelanjutan."
        }
        return ""
    }

    /**
     * Returns everything from the first listed marker found to the end of the original text,
     * marker included, with its first letter capitalized. Example: "... untuk itu mohon segera
     * dilaksanakan" gives "Untuk itu mohon segera dilaksanakan".
     */
    private fun buatArahan(teks: String): String {
        val lower = teks.lowercase(Locale.getDefault())
        val markers = listOf("maka diminta", "maka dihimbau", "maka diarahkan", "untuk itu", "oleh karena itu", "kami minta", "harap")
        for (m in markers) {
            val idx = lower.indexOf(m)
            if (idx >= 0) {
                val sisa = teks.substring(idx).trim()
                return capitalize(sisa)
            }
        }
        return ""
    }

    /**
     * The MARAH closing directs the reader to act and gives no thanks. Categories not listed fall
     * back to the generic thank-you sentence.
     */
    private fun buatPenutup(emosi: Emosi): String {
        return when (emosi.wadah) {
            WadahEmosi.SENANG -> "Demikian surat ini kami sampaikan. Atas perhatian dan kerja sama yang baik, kami ucapkan terima kasih."
            WadahEmosi.SEDIH -> "Demikian surat ini kami sampaikan. Atas pengertian dan perhatiannya, kami ucapkan terima kasih."
            WadahEmosi.MARAH -> "Demikian surat ini kami sampaikan untuk menjadi perhatian dan dilaksanakan sebagaimana mestinya."
            WadahEmosi.TAKUT -> "Demikian surat ini kami sampaikan. Atas bantuan dan perhatiannya, kami ucapkan terima kasih."
            WadahEmosi.ANTISIPASI -> "Demikian surat ini kami sampaikan. Atas perhatian dan kehadirannya, kami ucapkan terima kasih."
            else -> "Demikian surat ini kami sampaikan. Atas perhatian dan kerja samanya, kami ucapkan terima kasih."
        }
    }

    /**
     * Always the same bridging sentence, which sits between the regulation quotes and the numbered
     * points.
     */
    private fun buatIsiUtama(teks: String, frasa: String): String {
        return "Maka disampaikan kepada Saudara, sebagai berikut:"
    }
}
