/*
 * Turns a source text, a detected emotion and a list of atoms into finished text for a chosen
 * writing context. composeTeks picks the route by Konteks: the three letter kinds go to
 * SuratComposer, speeches go to PidatoComposer, and the rest use the template functions here.
 * Contexts not named in the dispatch get the source text back unchanged. The templates take the
 * sender from the atom coded "A1" and the recipient or greeting from "A2", and choose tone words
 * from the emotion's wadah. composeBridgeNovel fills a JSON-shaped string from the same keyword
 * scans that the novel template uses.
 */
package com.lorlafen.nalalisan.composer

import android.content.Context
import com.lorlafen.nalalisan.core.Atom
import com.lorlafen.nalalisan.core.Emosi
import com.lorlafen.nalalisan.core.Konteks
import com.lorlafen.nalalisan.core.WadahEmosi

/**
 * Holds no mutable state. The context is only passed on to the two sub-composers, so one instance
 * can serve repeated calls.
 */
class Composer(private val context: Context) {

    /**
     * Both sub-composers are built once when Composer is constructed and are reused for every call
     * that routes to them.
     */
    private val suratComposer = SuratComposer(context)
    private val pidatoComposer = PidatoComposer(context)

    fun composeTeks(
        konteks: Konteks,
        emosi: Emosi,
        atom: List<Atom>,
        teksAsli: String,
        subJenis: String? = null
    ): String {
        // subJenis reaches only SuratComposer and PidatoComposer; every local template ignores it.
        // Any Konteks value not listed here falls to else and returns teksAsli as is.
        return when (konteks) {
            Konteks.SURAT_DINAS -> suratComposer.compose(emosi, atom, teksAsli, subJenis)
            Konteks.SURAT_BISNIS -> suratComposer.compose(emosi, atom, teksAsli, subJenis)
            Konteks.SURAT_ORGANISASI -> suratComposer.compose(emosi, atom, teksAsli, subJenis)
            Konteks.ARTIKEL -> composeArtikel(emosi, atom, teksAsli)
            Konteks.IKLAN -> composeIklan(emosi, atom, teksAsli)
            Konteks.CAPTION -> composeCaption(emosi, atom, teksAsli)
            Konteks.SKRIP -> composeSkrip(emosi, atom, teksAsli)
            Konteks.NOVEL -> composeNovel(emosi, atom, teksAsli)
            Konteks.PUISI -> composePuisi(emosi, atom, teksAsli)
            Konteks.NOTULEN -> composeNotulen(emosi, atom, teksAsli)
            Konteks.LAPORAN -> composeLaporan(emosi, atom, teksAsli)
            Konteks.PIDATO -> pidatoComposer.compose(emosi, atom, teksAsli, subJenis)
            Konteks.EMAIL -> composeEmail(emosi, atom, teksAsli)
            Konteks.CHAT -> composeChat(emosi, atom, teksAsli)
            Konteks.PROPOSAL -> composeProposal(emosi, atom, teksAsli)
            Konteks.RESENSI -> composeResensi(emosi, atom, teksAsli)
            else -> teksAsli
        }
    }

    fun composeBridgeNovel(
        emosi: Emosi,
        atom: List<Atom>,
        teksAsli: String
    ): String {
        // Each detector lowercases the text and returns on its first matching substring, so branch
        // order decides ties.
        val genre = deteksiGenre(teksAsli)
        val setting = deteksiSetting(teksAsli)
        val tokohUtama = deteksiTokoh(teksAsli)
        // Only genre, mood, setting, tokoh_utama and suara_narator vary with the input. Every
        // other field is a fixed string or an empty list or object. trimIndent strips the shared
        // leading indentation from every line.
        return """
        {
          "genre": ["$genre"],
          "style": "Deskriptif & Puitis",
          "plot_structure": "Hero's Journey",
          "hook": "Setting Hook",
          "twist": "Identity Reveal",
          "ending": "Happy Ending",
          "mood": "${deteksiMood(emosi)}",
          "tonalitas": "Inspiratif",
          "setting": "$setting",
          "tokoh_utama": "$tokohUtama",
          "sumber_cerita": "Folklore",
          "konflik_internal": [],
          "konflik_eksternal": [],
          "karakter_pendukung": [],
          "sub_plot": [],
          "character_arc": [],
          "worldbuilding": {},
          "pacing": [],
          "sudut_pandang": "Third Person",
          "suara_narator": "${suaraNaratorUntukEmosi(emosi)}",
          "motif": [],
          "simbol": []
        }
        """.trimIndent()
    }

    private fun composeArtikel(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val pengirim = cariPengirim(atom)
        // The title is the whole source text with its first character uppercased, so the title and
        // the body repeat the same words.
        return "📰 ARTIKEL\n\nJudul: ${capitalize(teks)}\n\n$teks\n\n— $pengirim"
    }

    private fun composeIklan(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val emoji = emojiUntukEmosi(emosi)
        // The same emotion emoji appears on both sides of the header. The two call-to-action lines
        // are fixed.
        return "$emoji IKLAN $emoji\n\n$teks\n\n👉 Pesan sekarang!\n👉 Hubungi kami!"
    }

    private fun composeCaption(emosi: Emosi, atom: List<Atom>, teks: String): String {
        // For "Kopi susu enak sekali" the result is the text, a blank line, then "#kopi #susu
        // #enak #nalalisan".
        val hashtag = hashtagDari(teks)
        return "$teks\n\n$hashtag"
    }

    private fun composeSkrip(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val pengirim = cariPengirim(atom)
        // The scene heading is fixed. The speaker is the A1 keyword, or "[nama]" when none is
        // found.
        return "🎬 SKRIP\n\nINT. RUANG - SIANG\n\n$pengirim: $teks\n\n[END SCENE]"
    }

    private fun composeNovel(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val mood = deteksiMood(emosi)
        val setting = deteksiSetting(teks)
        val tokoh = deteksiTokoh(teks)
        // The source text appears in both the chapter heading and the opening paragraph. Setting
        // and tokoh come from separate scans, so "raja di hutan" gives setting Hutan and tokoh
        // Raja.
        return "📖 BAB 1 — ${capitalize(teks)}\n\nSetting: $setting\nMood: $mood\nTokoh: $tokoh\n\nMatahari sore itu menyusup lewat celah jendela. $teks. Dan cerita pun dimulai..."
    }

    private fun composePuisi(emosi: Emosi, atom: List<Atom>, teks: String): String {
        return "🌸 PUISI\n\n$teks"
    }

    private fun composeNotulen(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val pengirim = cariPengirim(atom)
        // Only the discussion item comes from the input; the decision section is always the
        // placeholder.
        return "📋 NOTULEN RAPAT\n\nPembahasan:\n- $teks\n\nKeputusan:\n- (belum ada)\n\nNotulis: $pengirim"
    }

    private fun composeLaporan(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val pengirim = cariPengirim(atom)
        return "📊 LAPORAN\n\n$teks\n\nPelapor: $pengirim"
    }

    private fun composeEmail(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val pengirim = cariPengirim(atom)
        val penerima = cariPenerima(atom)
        // The recipient line can list several A2 keywords separated by commas.
        return "Kepada Yth.\n$penerima\ndi tempat\n\nDengan hormat,\n\n$teks\n\nHormat saya,\n$pengirim"
    }

    private fun composeChat(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val sapaan = cariSapaan(atom)
        val penutup = cariPenutup(emosi)
        // With A2 keyword "Ibu" and wadah SENANG this yields "Bu, <teks>. Terima kasih!". trim
        // affects only the leading and trailing whitespace of the whole string.
        return "$sapaan, $teks. $penutup".trim()
    }

    private fun composeProposal(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val pengirim = cariPengirim(atom)
        // Only the background section is filled. Goals and benefits are always the "(belum ada)"
        // placeholder.
        return "📝 PROPOSAL\n\nLatar Belakang:\n$teks\n\nTujuan:\n(belum ada)\n\nManfaat:\n(belum ada)\n\n$pengirim"
    }

    private fun composeResensi(emosi: Emosi, atom: List<Atom>, teks: String): String {
        val pengirim = cariPengirim(atom)
        // Only the opening text and the sender vary; the three review sections are fixed
        // placeholders.
        return "⭐ RESENSI\n\n$teks\n\nKelebihan:\n(belum ada)\n\nKekurangan:\n(belum ada)\n\nKesimpulan:\n(belum ada)\n\n$pengirim"
    }

    private fun deteksiGenre(teks: String): String {
        val lower = teks.lowercase()
        return when {
            // Matching is by substring, so "kerajaan" also contains "raja". A text with both
            // "naga" and "kerajaan" is Fantasi because that branch is checked first.
            lower.contains("ajaib") || lower.contains("sihir") || lower.contains("naga") -> "Fantasi"
            lower.contains("masa depan") || lower.contains("robot") || lower.contains("angkasa") -> "Sci-Fi"
            lower.contains("cinta") || lower.contains("pacar") -> "Romance"
            lower.contains("misteri") || lower.contains("teka-teki") || lower.contains("hilang") -> "Misteri"
            lower.contains("hantu") || lower.contains("seram") || lower.contains("takut") -> "Horror"
            lower.contains("petualangan") || lower.contains("harta") || lower.contains("jelajah") -> "Petualangan"
            lower.contains("sejarah") || lower.contains("kerajaan") || lower.contains("raja") -> "Sejarah"
            else -> "Fiksi"
        }
    }

    private fun deteksiSetting(teks: String): String {
        val lower = teks.lowercase()
        return when {
            // "hutan" wins over "desa", so "desa di tepi hutan" gives Hutan.
            lower.contains("hutan") -> "Hutan"
            lower.contains("desa") || lower.contains("kampung") -> "Desa"
            lower.contains("kota") -> "Kota"
            lower.contains("istana") || lower.contains("kerajaan") -> "Istana"
            lower.contains("sekolah") -> "Sekolah"
            lower.contains("angkasa") || lower.contains("planet") -> "Luar Angkasa"
            lower.contains("lemari") -> "Rumah tua dengan lemari ajaib"
            else -> "Dunia dalam cerita"
        }
    }

    private fun deteksiTokoh(teks: String): String {
        val lower = teks.lowercase()
        return when {
            // "anak" is checked before "raja", so "anak raja" yields Anak.
            lower.contains("anak") -> "Anak"
            lower.contains("pemuda") || lower.contains("remaja") -> "Remaja"
            lower.contains("raja") -> "Raja"
            lower.contains("pahlawan") -> "Pahlawan"
            lower.contains("penyihir") -> "Penyihir"
            lower.contains("detektif") -> "Detektif"
            else -> "Tokoh utama"
        }
    }

    private fun deteksiMood(emosi: Emosi): String {
        // This when has no else, so adding a WadahEmosi value will not compile until a branch is
        // added here. The same applies to cariPenutup, suaraNaratorUntukEmosi and emojiUntukEmosi.
        return when (emosi.wadah) {
            WadahEmosi.SENANG -> "Ringan & Ceria"
            WadahEmosi.SEDIH -> "Melankolis"
            WadahEmosi.MARAH -> "Tegang & Intens"
            WadahEmosi.TAKUT -> "Mencekam"
            WadahEmosi.JEMU -> "Datar"
            WadahEmosi.KAGET -> "Dramatis"
            WadahEmosi.ANTISIPASI -> "Puitis & Dreamy"
            WadahEmosi.PERCAYA -> "Tenang & Bijaksana"
            WadahEmosi.NETRAL -> "Netral"
        }
    }

    // Greeting derived from the first keyword of atom "A2"; unknown keywords are used as-is
    private fun cariSapaan(atom: List<Atom>): String {
        // Only the first keyword is used. Matching is case-insensitive, but an unmatched keyword
        // is returned with its original casing.
        val atomB = atom.find { it.kode == "A2" }
        return if (atomB != null && atomB.ada) {
            // An A2 atom that is marked ada but has no keywords still falls back to "Halo".
            val sapaan = atomB.keywordDitemukan.firstOrNull() ?: "Halo"
            when (sapaan.lowercase()) {
                "bos", "pimpinan", "atasan" -> "Pak/Bu"
                "ibu" -> "Bu"
                "kakak" -> "Kak"
                "dik", "adik" -> "Dik"
                "bro", "teman", "sahabat" -> "Bro"
                "sis" -> "Sis"
                "ayah", "papa" -> "Yah"
                "mama" -> "Bu"
                "kakek" -> "Kek"
                "nenek" -> "Nek"
                else -> sapaan
            }
        } else "Halo"
    }

    private fun cariPenutup(emosi: Emosi): String {
        // PERCAYA and NETRAL share one closing. The others map one to one.
        return when (emosi.wadah) {
            WadahEmosi.SENANG -> "Terima kasih!"
            WadahEmosi.SEDIH -> "Mohon pengertiannya."
            WadahEmosi.MARAH -> "Tolong diperhatikan."
            WadahEmosi.TAKUT -> "Mohon bantuannya."
            WadahEmosi.JEMU -> "Sekian."
            WadahEmosi.KAGET -> "Mohon maaf."
            WadahEmosi.ANTISIPASI -> "Ditunggu ya."
            WadahEmosi.PERCAYA, WadahEmosi.NETRAL -> "Terima kasih."
        }
    }

    private fun cariPengirim(atom: List<Atom>): String {
        val atomA = atom.find { it.kode == "A1" }
        // Returns "[nama]" in three cases: no A1 atom, ada is false, or its keyword list is empty.
        // Only the first keyword is used.
        return if (atomA != null && atomA.ada) atomA.keywordDitemukan.firstOrNull() ?: "[nama]" else "[nama]"
    }

    private fun cariPenerima(atom: List<Atom>): String {
        val atomB = atom.find { it.kode == "A2" }
        // Unlike the sender, this joins all A2 keywords. An A2 atom that is ada with an empty list
        // gives an empty string, not "[penerima]".
        return if (atomB != null && atomB.ada) atomB.keywordDitemukan.joinToString(", ") else "[penerima]"
    }

    private fun suaraNaratorUntukEmosi(emosi: Emosi): String {
        // Parallels deteksiMood, but several labels differ, such as SEDIH becoming "Melankolis &
        // Puitis". composeBridgeNovel places both values side by side.
        return when (emosi.wadah) {
            WadahEmosi.SENANG -> "Ringan & Ceria"
            WadahEmosi.SEDIH -> "Melankolis & Puitis"
            WadahEmosi.MARAH -> "Tegas & Intens"
            WadahEmosi.TAKUT -> "Mencekam & Tegang"
            WadahEmosi.JEMU -> "Datar & Bosan"
            WadahEmosi.KAGET -> "Dramatis"
            WadahEmosi.ANTISIPASI -> "Hangat & Puitis"
            WadahEmosi.PERCAYA -> "Tenang & Bijaksana"
            WadahEmosi.NETRAL -> "Netral & Jelas"
        }
    }

    private fun emojiUntukEmosi(emosi: Emosi): String {
        // Used only by composeIklan to bracket its header.
        return when (emosi.wadah) {
            WadahEmosi.SENANG -> "✨"
            WadahEmosi.SEDIH -> "🌧️"
            WadahEmosi.MARAH -> "🔥"
            WadahEmosi.TAKUT -> "😰"
            WadahEmosi.JEMU -> "😑"
            WadahEmosi.KAGET -> "😲"
            WadahEmosi.ANTISIPASI -> "🎯"
            WadahEmosi.PERCAYA -> "🤝"
            WadahEmosi.NETRAL -> "📢"
        }
    }

    private fun hashtagDari(teks: String): String {
        // Splitting on whitespace keeps punctuation attached to words. Leading whitespace yields
        // an empty first item, which the length filter drops.
        val words = teks.lowercase().split("\\s+".toRegex())
            .filter { it.length > 3 }.take(3)
        val tags = words.joinToString(" ") { "#$it" }
        // Empty text, or text with no word longer than three characters, gives just "#nalalisan".
        return if (tags.isEmpty()) "#nalalisan" else "$tags #nalalisan"
    }

    private fun capitalize(s: String): String {
        // Only the first character changes. Char.uppercase returns a String, which for a few
        // characters can be longer than one character.
        return if (s.isEmpty()) s else s[0].uppercase() + s.substring(1)
    }
}
