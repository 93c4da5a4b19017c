/*
 * Builds a formal meeting-minutes text from one free-form sentence. compose first runs each
 * private ekstrak method on the raw text. Most of them use a case-insensitive regex that captures
 * the words after a cue word such as "tentang", "di" or "dipimpin oleh", stopping at the next cue
 * word or at the end of the text. compose then fills a fixed template, and any extraction that
 * comes back empty becomes a bracketed placeholder. The agenda, discussion, decision and follow-up
 * items are always placeholders. The extractors share no state, so the order in which they run
 * does not matter.
 */
package com.lorlafen.nalalisan.composer

import android.content.Context
import com.lorlafen.nalalisan.core.Atom
import com.lorlafen.nalalisan.core.Emosi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * NotulenComposer — generator notulen rapat formal.
 *
 * Strategi: ambil konteks rapat dari teks asli, lalu buat struktur notulen baku.
 */
class NotulenComposer(private val context: Context) {

    fun compose(
        emosi: Emosi,
        atom: List<Atom>,
        teksAsli: String,
        pengirim: String = "[Nama Notulis]",
        jabatan: String = "[Jabatan Notulis]",
        nip: String = "[NIP]"
    ): String {
        // Each extractor returns "" when nothing matches, and the ifEmpty fallbacks below replace
        // that with a placeholder.
        val tentang = ekstrakTentang(teksAsli)
        val waktu = ekstrakWaktu(teksAsli)
        val tempat = ekstrakTempat(teksAsli)
        val pemimpin = ekstrakPemimpin(teksAsli)
        val peserta = ekstrakPeserta(teksAsli)
        val kota = ekstrakKota(teksAsli)
        val tanggal = buatTanggal()

        val sb = StringBuilder()

        sb.append("NOTULEN RAPAT\n")
        // tentang is used twice, here as the uppercased subtitle and again as agenda item 1. The
        // uppercasing follows the device's default locale.
        if (tentang.isNotEmpty()) { sb.append(tentang.uppercase(Locale.getDefault())).append("\n") }
        sb.append("\n")

        // IDENTITAS RAPAT
        sb.append("Hari/Tanggal    : ${waktu.ifEmpty { "[Hari/Tanggal]" }}\n")
        // This row is always a placeholder, because any "jam" part that ekstrakWaktu captures is
        // put into the Hari/Tanggal row instead.
        sb.append("Waktu           : [Jam Mulai] - [Jam Selesai]\n")
        sb.append("Tempat          : ${tempat.ifEmpty { "[Tempat]" }}\n")
        sb.append("Pemimpin Rapat  : ${pemimpin.ifEmpty { "[Nama Pemimpin]" }}\n")
        sb.append("Notulis         : $pengirim\n")
        sb.append("Peserta         : ${peserta.ifEmpty { "[Daftar Peserta]" }}\n")
        sb.append("\n")

        // AGENDA
        sb.append("AGENDA RAPAT:\n")
        if (tentang.isNotEmpty()) { sb.append("1. $tentang\n") }
        else { sb.append("1. [Agenda 1]\n") }
        sb.append("2. [Agenda 2]\n")
        sb.append("\n")

        // HASIL RAPAT / PEMBAHASAN
        sb.append("HASIL RAPAT / PEMBAHASAN:\n")
        sb.append("1. [Pembahasan 1]\n")
        sb.append("2. [Pembahasan 2]\n")
        sb.append("\n")

        // KEPUTUSAN
        sb.append("KEPUTUSAN RAPAT:\n")
        sb.append("1. [Keputusan 1]\n")
        sb.append("2. [Keputusan 2]\n")
        sb.append("\n")

        // TINDAK LANJUT
        sb.append("TINDAK LANJUT:\n")
        sb.append("1. [Tindak Lanjut 1]\n")
        sb.append("\n")

        // PENUTUP
        sb.append("${kota.ifEmpty { "[Kota]" }}, $tanggal\n")
        sb.append("Notulis,\n")
        // Three blank lines leave room for a signature above the notulis name. pengirim is printed
        // both here and in the Notulis row, and the NIP line has no trailing newline.
        sb.append("\n\n\n")
        sb.append("$pengirim\n")
        sb.append("NIP. $nip")

        return sb.toString()
    }

    // ── Ekstraktor ──

    private fun ekstrakTentang(teks: String): String {
        // The "tentang" pattern is tried before the "rapat" fallback. For example, "rapat
        // koordinasi di aula kantor" has no "tentang", so the fallback gives "Koordinasi" because
        // its lazy capture stops before " di".
        val regex = Regex("""(?i)\btentang\s+([a-z0-9\s,]+?)(?=\s+(?:pada|di|untuk|dipimpin|dengan|peserta)\b|\s*${'$'})""")
        regex.find(teks)?.let { return it.groupValues[1].trim().capitalize() }
        val rapatRegex = Regex("""(?i)\brapat\s+([a-z0-9\s,]+?)(?=\s+(?:pada|di|untuk|dipimpin|dengan|peserta)\b|\s*${'$'})""")
        rapatRegex.find(teks)?.let { return it.groupValues[1].trim().capitalize() }
        return ""
    }

    private fun ekstrakWaktu(teks: String): String {
        // This needs "pada hari", then a word, a number, a word and an optional four-digit year.
        // An optional "jam" part is appended as ", Jam …". An unmatched jam group yields "", so
        // nothing is appended.
        val regex = Regex("""(?i)\bpada\s+(hari\s+[a-z]+\s+\d+\s+[a-z]+(?:\s+\d{4})?)(?:\s+jam\s+([a-z0-9\s]+?))?(?=\s+(?:di|dipimpin|dengan|peserta)\b|\s*${'$'})""")
        val match = regex.find(teks) ?: return ""
        val tanggal = match.groupValues[1].trim()
        val jam = match.groupValues.getOrNull(2)?.trim() ?: ""
        return "${tanggal.capitalize()}${if (jam.isNotEmpty()) ", Jam $jam" else ""}"
    }

    private fun ekstrakTempat(teks: String): String {
        // "di" must be followed by whitespace, so "dipimpin" is not taken as a place. For example,
        // "di aula kantor pada …" gives "Aula kantor".
        val regex = Regex("""(?i)\bdi\s+([a-z0-9\s]+?)(?=\s+(?:pada|untuk|dipimpin|dengan|peserta)\b|\s*${'$'})""")
        regex.find(teks)?.let { return it.groupValues[1].trim().capitalize() }
        return ""
    }

    private fun ekstrakPemimpin(teks: String): String {
        // The cue must be exactly "dipimpin oleh" with a single space between the two words.
        val regex = Regex("""(?i)\bdipimpin oleh\s+([a-z0-9\s]+?)(?=\s+(?:peserta|pada|di|dengan)\b|\s*${'$'})""")
        regex.find(teks)?.let { return it.groupValues[1].trim().capitalize() }
        return ""
    }

    private fun ekstrakPeserta(teks: String): String {
        // A leading "dengan" is consumed together with "peserta", so only the names after
        // "peserta" are captured.
        val regex = Regex("""(?i)\b(?:dengan\s+)?peserta\s+([a-z0-9\s]+?)(?=\s+(?:pada|di|untuk|dipimpin)\b|\s*${'$'})""")
        regex.find(teks)?.let { return it.groupValues[1].trim().capitalize() }
        return ""
    }

    private fun ekstrakKota(teks: String): String {
        // The first listed name found as a substring wins, so "padang panjang" stands before "padang".
        val kotaList = listOf("jakarta", "padang panjang", "padang", "solok", "bukittinggi", "payakumbuh", "medan", "bandung", "surabaya", "batusangkar")
        val teksLower = teks.lowercase(Locale.getDefault())
        for (kota in kotaList) {
            // Only the first letter is raised, so "padang panjang" comes back as "Padang panjang".
            if (teksLower.contains(kota)) return kota.capitalize()
        }
        return ""
    }

    private fun buatTanggal(): String {
        // The Indonesian locale fixes the month names regardless of the device locale.
        val format = SimpleDateFormat("d MMMM yyyy", Locale("id", "ID"))
        return format.format(Date())
    }

    /**
     * Uppercases only the first character and leaves the rest as it is. An empty string is
     * returned unchanged.
     */
    private fun String.capitalize(): String =
        if (isNotEmpty()) substring(0, 1).uppercase(Locale.getDefault()) + substring(1) else this
}
