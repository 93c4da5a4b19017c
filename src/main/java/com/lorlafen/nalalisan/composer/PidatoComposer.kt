/*
 * Builds the full text of an Indonesian speech from a free-text request and an optional sub-type
 * key. compose first loads three asset JSON files into cached maps. It then scans the request with
 * keyword tests and regexes for a theme, addressees, a city, a region and a title word, and picks
 * a content record by subJenis. With a record, the body comes from that record's fields, with
 * region placeholders filled and one benchmarking story added. Without one, it uses fixed points
 * chosen by a keyword-detected event type. The greeting, closing, place-and-date line and
 * signature frame both paths.
 */
package com.lorlafen.nalalisan.composer

import android.content.Context
import com.lorlafen.nalalisan.core.Atom
import com.lorlafen.nalalisan.core.Emosi
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uses the Context only to open assets; the loaded data stays in the fields, so later compose
 * calls on the same instance reuse it.
 */
class PidatoComposer(private val context: Context) {

    /**
     * Keyed by the top-level keys of pidato_konten.json. An empty map means not loaded yet, load
     * failed, or the file had no keys, and each of these makes loadData try again.
     */
    private var kontenMap = mapOf<String, JSONObject>()
    private var wilayahMap = mapOf<String, JSONObject>()
    private var benchmarkingMap = mapOf<String, JSONArray>()

    /**
     * Each map is loaded only while it is empty. Any exception resets that map to empty, so a
     * failed load is retried on the next compose instead of being remembered. Examples are a
     * missing asset, malformed JSON, or one top-level value that is not an object (or array for
     * benchmarking). One bad entry drops the whole file, not just that key.
     */
    private fun loadData() {
        if (kontenMap.isEmpty()) {
            try {
                val input = context.assets.open("data/pidato_konten.json")
                val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
                // use closes the reader and its stream even when readText throws.
                val text = reader.use { it.readText() }
                val json = JSONObject(text)
                kontenMap = json.keys().asSequence().associateWith { json.getJSONObject(it) }
            } catch (e: Exception) { kontenMap = emptyMap() }
        }
        if (wilayahMap.isEmpty()) {
            try {
                val input = context.assets.open("data/wilayah.json")
                val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
                val text = reader.use { it.readText() }
                val json = JSONObject(text)
                wilayahMap = json.keys().asSequence().associateWith { json.getJSONObject(it) }
            } catch (e: Exception) { wilayahMap = emptyMap() }
        }
        if (benchmarkingMap.isEmpty()) {
            try {
                val input = context.assets.open("data/benchmarking.json")
                val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
                val text = reader.use { it.readText() }
                val json = JSONObject(text)
                // Values are arrays of stories per tag; deteksiBenchmarking only ever reads
                // element 0.
                benchmarkingMap = json.keys().asSequence().associateWith { json.getJSONArray(it) }
            } catch (e: Exception) { benchmarkingMap = emptyMap() }
        }
    }

    fun compose(
        emosi: Emosi,
        atom: List<Atom>,
        teksAsli: String,
        subJenis: String? = null,
        pengirim: String = "[Nama Pembicara]",
        jabatan: String = "[Jabatan]",
        nip: String = ""
    ): String {
        // Must run before the detectors below, since deteksiWilayah and the map lookups read the
        // loaded maps.
        loadData()
        val tentang = ekstrakTentang(teksAsli)
        val hadirin = ekstrakHadirin(teksAsli)
        val kota = ekstrakKota(teksAsli)
        val tanggal = buatTanggal()
        val wilayah = deteksiWilayah(teksAsli)
        // A null subJenis or one not present in the file gives null konten, which switches title,
        // body and closing to the generic fallback.
        val konten = if (subJenis != null) kontenMap[subJenis] else null
        val istilah = deteksiIstilah(teksAsli, konten)
        val benchmarking = deteksiBenchmarking(konten)

        // The final trim drops the trailing line breaks left by the appendLine calls at the end.
        return buildString {
            // First output line is the title; without content it is always "PIDATO".
            appendLine(istilah)
            if (tentang.isNotEmpty()) appendLine("Tema: $tentang")
            appendLine()
            appendLine("Assalamualaikum wr. wb.,")
            appendLine("Salam sejahtera bagi kita semua,\n")

            // Greeting precedence: addressees taken from "untuk ..." win, then a detected region,
            // then a generic line. For example, "Bapak Camat, Ibu Guru" yields "Yang terhormat
            // Bapak Camat," and "Yang terhormat Ibu Guru,".
            if (hadirin.isNotEmpty()) {
                val daftarHadirin = hadirin.split(",", ";").map { it.trim() }.filter { it.isNotEmpty() }
                for (h in daftarHadirin) appendLine("Yang terhormat $h,")
            } else if (wilayah != null) {
                appendLine("Yang terhormat seluruh rakyat ${wilayah.optString("nama")},")
                appendLine("Yang saya banggakan, seluruh hadirin yang berbahagia,")
            } else {
                appendLine("Yang terhormat seluruh hadirin yang berbahagia,")
            }
            appendLine()

            appendLine("Puji syukur kita panjatkan ke hadirat Tuhan Yang Maha Esa, karena pada hari ini kita dapat berkumpul dalam keadaan sehat walafiat.\n")

            if (konten != null) {
                val hookEmosi = konten.optString("hook_emosi", "")
                if (hookEmosi.isNotEmpty()) appendLine("$hookEmosi\n")
                appendLine("Hadirin yang saya hormati,\n")
                val latar = konten.optString("latar", "")
                if (latar.isNotEmpty()) appendLine("$latar\n")
                val masalah = konten.optString("masalah", "")
                if (masalah.isNotEmpty()) appendLine("$masalah\n")
                val regulasi = konten.optString("regulasi", "")
                val kutipan = konten.optString("kutipan_regulasi", "")
                if (regulasi.isNotEmpty() && kutipan.isNotEmpty()) {
                    appendLine("Hadirin, mari kita renungkan kembali apa yang telah digariskan oleh bangsa ini. Sebagaimana termaktub dalam $regulasi:\n")
                    appendLine("\"$kutipan\"\n")
                    appendLine("Inilah pijakan kita bersama. Inilah komitmen yang harus kita pegang teguh.\n")
                }
                // With a region, the regional template is used and its placeholders filled;
                // otherwise the national text is used as stored.
                val inspirasi = if (wilayah != null) {
                    val tpl = konten.optString("inspirasi_wilayah", "")
                    injeksiWilayah(tpl, wilayah)
                } else konten.optString("inspirasi_nasional", "")
                if (inspirasi.isNotEmpty()) appendLine("Hadirin yang saya hormati,\n\n$inspirasi\n")
                if (benchmarking != null) {
                    appendLine("Hadirin yang saya hormati,\n")
                    append("Izinkan saya bercerita tentang ${benchmarking.optString("judul")}. ")
                    append("${benchmarking.optString("masalah")}. ")
                    append("Namun mereka tidak menyerah. ")
                    append("${benchmarking.optString("solusi")}. ")
                    append("Hasilnya? ${benchmarking.optString("hasil")}. ")
                    appendLine("Pesan yang ingin saya sampaikan: ${benchmarking.optString("pesan")}.\n")
                }
                appendLine("Hadirin yang saya hormati,\n")
                appendLine("Ada beberapa hal yang ingin saya sampaikan pada kesempatan ini.\n")
                val poin1 = konten.optString("poin1", "")
                val poin2 = konten.optString("poin2", "")
                val poin3 = konten.optString("poin3", "")
                val motivasi = konten.optString("motivasi", "")
                // Ordinal words are fixed per field, not counted. If motivasi is empty, the list
                // starts at "Kedua".
                if (motivasi.isNotEmpty()) appendLine("Pertama, $motivasi\n")
                if (poin1.isNotEmpty()) appendLine("Kedua, $poin1\n")
                if (poin2.isNotEmpty()) appendLine("Ketiga, $poin2\n")
                if (poin3.isNotEmpty()) appendLine("Keempat, $poin3\n")
                val ajakan = if (wilayah != null) {
                    val tpl = konten.optString("ajakan_wilayah", "")
                    injeksiWilayah(tpl, wilayah)
                } else konten.optString("ajakan_nasional", "")
                if (ajakan.isNotEmpty()) appendLine("Hadirin yang saya hormati,\n\n$ajakan\n")
            } else {
                // Fallback body: always three points chosen only by the keyword-detected event
                // type.
                val jenis = deteksiJenis(teksAsli)
                appendLine("Pertama, ${buatPoin1(jenis, tentang)}\n")
                appendLine("Kedua, ${buatPoin2(jenis, tentang)}\n")
                appendLine("Ketiga, ${buatPoin3(jenis, tentang)}\n")
            }
            appendLine("Hadirin yang saya hormati,\n")
            append("Demikianlah yang dapat saya sampaikan pada kesempatan ini. ")
            // With content but no "penutup" field, optString returns "" and only a space is
            // appended before the apology sentence.
            if (konten != null) {
                val penutup = konten.optString("penutup", "")
                append("$penutup ")
            } else {
                append("${buatPenutup(deteksiJenis(teksAsli))} ")
            }
            appendLine("Mohon maaf apabila ada kata-kata yang kurang berkenan.\n")
            appendLine("Wassalamualaikum wr. wb.,")
            appendLine("Salam sejahtera bagi kita semua.\n")
            // City falls back to "[Kota]"; the date is the day compose runs.
            appendLine(kota.ifEmpty { "[Kota]" } + ", " + tanggal)
            appendLine("Pembicara,\n\n\n")
            appendLine(pengirim)
            // An empty jabatan or nip omits that line; the defaults for pengirim and jabatan are
            // bracketed placeholders.
            if (jabatan.isNotEmpty()) appendLine(jabatan)
            if (nip.isNotEmpty()) append("NIP. $nip")
        }.trim()
    }

    /**
     * Branch order decides when several offices are named. "presiden" is tested first, so a text
     * naming a presiden and a gubernur gets judul_presiden. "menteri" shares judul_gubernur;
     * "walikota" and "camat" share judul_bupati. Tests are substring checks on lowercased text. A
     * missing field gives "PIDATO".
     */
    private fun deteksiIstilah(teks: String, konten: JSONObject?): String {
        if (konten == null) return "PIDATO"
        val lower = teks.lowercase()
        return when {
            lower.contains("presiden") -> konten.optString("judul_presiden", "PIDATO")
            lower.contains("gubernur") -> konten.optString("judul_gubernur", "PIDATO")
            lower.contains("menteri") -> konten.optString("judul_gubernur", "PIDATO")
            lower.contains("bupati") -> konten.optString("judul_bupati", "PIDATO")
            lower.contains("walikota") -> konten.optString("judul_bupati", "PIDATO")
            lower.contains("camat") -> konten.optString("judul_bupati", "PIDATO")
            else -> konten.optString("judul_default", "PIDATO")
        }
    }

    /**
     * Returns the first region, in the map's iteration order, having any alias that occurs as a
     * substring of the text. Both sides are lowercased, so matching ignores case. Regions without
     * an "alias" array are skipped; null when nothing matches.
     */
    private fun deteksiWilayah(teks: String): JSONObject? {
        val lower = teks.lowercase()
        for ((_, obj) in wilayahMap) {
            val alias = obj.optJSONArray("alias")
            if (alias != null) {
                for (i in 0 until alias.length()) {
                    if (lower.contains(alias.getString(i).lowercase())) return obj
                }
            }
        }
        return null
    }

    /**
     * {wilayah} and {motto} are always replaced, with "" when the field is missing. {tokoh} and
     * {pepatah} take the first entry's "nama" or "teks". {kekayaan} and {isu_lokal} join every
     * entry with ", ", so ["a","b"] becomes "a, b". If one of those four arrays is missing or
     * empty, its placeholder stays in the text as written. String.replace substitutes every
     * occurrence.
     */
    private fun injeksiWilayah(template: String, wilayah: JSONObject?): String {
        if (wilayah == null) return template
        var result = template
        val nama = wilayah.optString("nama", "")
        result = result.replace("{wilayah}", nama)
        val tokoh = wilayah.optJSONArray("tokoh")
        if (tokoh != null && tokoh.length() > 0) {
            result = result.replace("{tokoh}", tokoh.getJSONObject(0).optString("nama", ""))
        }
        val pepatah = wilayah.optJSONArray("pepatah")
        if (pepatah != null && pepatah.length() > 0) {
            result = result.replace("{pepatah}", pepatah.getJSONObject(0).optString("teks", ""))
        }
        val kekayaan = wilayah.optJSONArray("kekayaan")
        if (kekayaan != null && kekayaan.length() > 0) {
            val sb = StringBuilder()
            for (i in 0 until kekayaan.length()) {
                if (i > 0) sb.append(", ")
                sb.append(kekayaan.getString(i))
            }
            result = result.replace("{kekayaan}", sb.toString())
        }
        result = result.replace("{motto}", wilayah.optString("motto", ""))
        val isu = wilayah.optJSONArray("isu_lokal")
        if (isu != null && isu.length() > 0) {
            val sb = StringBuilder()
            for (i in 0 until isu.length()) {
                if (i > 0) sb.append(", ")
                sb.append(isu.getString(i))
            }
            result = result.replace("{isu_lokal}", sb.toString())
        }
        return result
    }

    /**
     * Null when there is no content, no benchmarking_tag, or the tag maps to nothing or to an
     * empty array; otherwise only the first story for that tag is used.
     */
    private fun deteksiBenchmarking(konten: JSONObject?): JSONObject? {
        if (konten == null) return null
        val tag = konten.optString("benchmarking_tag", "")
        if (tag.isEmpty()) return null
        val arr = benchmarkingMap[tag]
        if (arr != null && arr.length() > 0) return arr.getJSONObject(0)
        return null
    }

    /**
     * The first matching branch in listed order wins, so a text with both "pahlawan" and "wisuda"
     * gives KENEGARAAN. "pernikahan" gives "PERPISAHAN", which no branch of buatPoin1-3 or
     * buatPenutup names, so it gets their else text.
     */
    private fun deteksiJenis(teks: String): String {
        val lower = teks.lowercase()
        return when {
            lower.contains("kemerdekaan") || lower.contains("pancasila") ||
                lower.contains("pahlawan") || lower.contains("sumpah pemuda") ||
                lower.contains("kartini") -> "KENEGARAAN"
            lower.contains("idul fitri") || lower.contains("natal") -> "KEAGAMAAN"
            lower.contains("wisuda") -> "PENDIDIKAN"
            lower.contains("kampanye") -> "KAMPANYE"
            lower.contains("pernikahan") -> "PERPISAHAN"
            else -> "UMUM"
        }
    }

    /**
     * Captures the shortest run of letters, digits, spaces and commas after "tentang". The run
     * must be followed by whitespace and one of the stop words as a whole word, or by the end of the
     * text. "tentang pendidikan untuk siswa" gives "Pendidikan". Any other character, such as "."
     * or "-", inside the phrase prevents a match, and "" is returned.
     */
    private fun ekstrakTentang(teks: String): String {
        // With (?i) the class [a-z0-9\s,] also accepts capitals, and \s in it lets the phrase run
        // across line breaks.
        val regex = Regex("""(?i)\btentang\s+([a-z0-9\s,]+?)(?=\s+(?:untuk|pada|di|acara|dengan)\b|\s*$)""")
        // Only the first "tentang" in the text is used; the class's own capitalize raises just the
        // first letter.
        return regex.find(teks)?.groupValues?.get(1)?.trim()?.capitalize() ?: ""
    }

    private fun ekstrakHadirin(teks: String): String {
        // Same pattern as ekstrakTentang, but starting at "untuk", also stopping at "tentang", and
        // not running to the end of the text: the screen drops "tentang", so a theme may follow.
        // The result keeps its commas, which compose splits on.
        val regex = Regex("""(?i)\buntuk\s+([a-z0-9\s,]+?)(?=\s+(?:(?:pada|di|acara|dengan|tentang)\b|$))""")
        // Original letter case is kept, with no capitalize. "" when nothing matches, which sends
        // compose to the region or generic greeting.
        return regex.find(teks)?.groupValues?.get(1)?.trim() ?: ""
    }

    /**
     * Cities are tried in list order, not text order: "medan dan padang" returns "Padang" because
     * padang is listed first. Substring test on lowercased text; only the first letter is raised,
     * so "bukittinggi" becomes "Bukittinggi".
     */
    private fun ekstrakKota(teks: String): String {
        val kota = listOf("jakarta", "padang", "solok", "bukittinggi", "payakumbuh", "medan",
            "bandung", "surabaya", "yogyakarta", "semarang", "makassar", "denpasar",
            "jayapura", "balikpapan", "samarinda")
        val lower = teks.lowercase()
        for (k in kota) { if (lower.contains(k)) return k.capitalize() }
        return ""
    }

    /**
     * The result depends only on jenis; tentang does not change it. The same holds for buatPoin2
     * and buatPoin3.
     */
    private fun buatPoin1(jenis: String, tentang: String): String = when (jenis) {
        "PENDIDIKAN" -> "pendidikan adalah fondasi utama dalam membangun generasi yang cerdas"
        "KENEGARAAN" -> "kemerdekaan yang kita nikmati hari ini adalah hasil perjuangan para pahlawan"
        "KEAGAMAAN" -> "iman dan takwa adalah bekal utama kita dalam menjalani kehidupan"
        "KAMPANYE" -> "perubahan besar dimulai dari langkah kecil"
        else -> "setiap langkah kecil yang kita ambil hari ini akan menentukan masa depan"
    }

    private fun buatPoin2(jenis: String, tentang: String): String = when (jenis) {
        "PENDIDIKAN" -> "belajar tidak mengenal usia, setiap saat adalah kesempatan"
        "KENEGARAAN" -> "marilah kita mengisi kemerdekaan ini dengan hal-hal yang positif"
        "KEAGAMAAN" -> "marilah kita tingkatkan amal ibadah kita"
        "KAMPANYE" -> "suara Anda adalah masa depan"
        else -> "kerja sama dan gotong royong adalah kunci keberhasilan"
    }

    private fun buatPoin3(jenis: String, tentang: String): String = when (jenis) {
        "PENDIDIKAN" -> "guru adalah pahlawan tanpa tanda jasa"
        "KENEGARAAN" -> "persatuan dan kesatuan adalah kekuatan terbesar kita"
        "KEAGAMAAN" -> "berbuat baiklah kepada sesama"
        "KAMPANYE" -> "bersama-sama kita wujudkan perubahan yang nyata"
        else -> "marilah kita terus berbenah diri"
    }

    /**
     * Used only on the fallback path; content records supply their own "penutup".
     */
    private fun buatPenutup(jenis: String): String = when (jenis) {
        "PENDIDIKAN" -> "Selamat menempuh pendidikan, raih cita-citamu setinggi langit."
        "KENEGARAAN" -> "Dirgahayu Republik Indonesia! Merdeka!"
        "KEAGAMAAN" -> "Semoga Tuhan Yang Maha Esa senantiasa membimbing kita."
        "KAMPANYE" -> "Mari kita bergerak bersama untuk perubahan!"
        else -> "Semoga apa yang saya sampaikan dapat bermanfaat bagi kita semua."
    }

    /**
     * A new formatter per call. The id-ID locale gives Indonesian month names; "d" prints the day
     * without a leading zero, and MMMM the full month name.
     */
    private fun buatTanggal(): String {
        val format = SimpleDateFormat("d MMMM yyyy", Locale("id", "ID"))
        return format.format(Date())
    }

    /**
     * Declared inside the class, so every capitalize() call here resolves to this version. An
     * empty string is returned as is, and characters after the first are left unchanged.
     */
    private fun String.capitalize(): String {
        return if (this.isEmpty()) this else this.substring(0, 1).uppercase() + this.substring(1)
    }
}
