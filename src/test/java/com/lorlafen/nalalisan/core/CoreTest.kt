/*
 * Unit tests for the core text analysis. They cover AtomParser's whole-word atom matching, command
 * cleaning, completeness check and context rules; PenganalisaKelengkapan's missing letter fields,
 * questions and text joining; EmosiDetector's keyword scoring and answer branches; and
 * BahasaDetector's language share. deteksi is called only after load(), while deteksiDariJawaban
 * runs on a detector that was never loaded.
 */
package com.lorlafen.nalalisan.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    private val parser = AtomParser()
    /**
     * A getter, so each use reads the application Robolectric sets up for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Maps each atom code to the keywords found; atoms with no match still appear, as the count of
     * 10 shows.
     */
    private fun ditemukan(teks: String) = parser.parse(teks).associate { it.kode to it.keywordDitemukan.toList() }

    @Test
    fun parseFindsWholeWordsPerAtom() {
        // One word may count for several atoms: "kantor" for A4 and A6, "minta" for A3 and A8.
        val atom = ditemukan("Saya minta bos datang ke kantor besok")
        assertEquals(listOf("saya"), atom["A1"])
        assertEquals(listOf("bos"), atom["A2"])
        assertEquals(listOf("minta", "datang"), atom["A3"])
        assertEquals(listOf("kantor"), atom["A4"])
        assertEquals(listOf("kantor"), atom["A6"])
        assertEquals(listOf("minta"), atom["A8"])
        assertEquals(10, atom.size)
        // "dia" inside "media" is no word of its own.
        assertEquals(emptyList<String>(), ditemukan("baca media")["A1"])
    }

    @Test
    fun bersihkanTeksRemovesLongerCommandsFirst() {
        // The command words and "tentang" go, leaving the matter "rapat besok"; ekstrakFrasa gives
        // the same result here.
        assertEquals("rapat besok", parser.bersihkanTeks("Bikin surat resmi ke bos tentang rapat besok"))
        assertEquals("rapat besok", parser.ekstrakFrasa("Bikin surat resmi ke bos tentang rapat besok"))
        // "kepada" keeps its "ke": only whole words are removed.
        assertEquals("kepada camat", parser.bersihkanTeks("buat surat kepada camat"))
    }

    @Test
    fun cekUtuhNeedsA1A3AndThreeAtoms() {
        // "saya minta izin" has A1 and A3 and at least three atoms in all; "saya bantu" has too
        // few, and the last text has many atoms but no A1.
        assertTrue(parser.cekUtuh(parser.parse("saya minta izin")))
        assertFalse(parser.cekUtuh(parser.parse("saya bantu")))
        assertFalse(parser.cekUtuh(parser.parse("minta izin besok di kantor")))
    }

    @Test
    fun deteksiKonteksFollowsItsRuleOrder() {
        // Rules are tried in order, so an earlier one wins: the first text is a business letter
        // with no letter word, "undangan" gives SURAT_DINAS before "perusahaan" can give
        // SURAT_BISNIS, the recipient picks the letter kind, "whatsapp" gives DEFAULT, "pesan"
        // beats "cerita" and "cerita" beats "email".
        assertEquals(Konteks.SURAT_BISNIS, parser.deteksiKonteks("tolong pilih 2"))
        assertEquals(Konteks.SURAT_DINAS, parser.deteksiKonteks("buat surat undangan perusahaan"))
        assertEquals(Konteks.SURAT_DINAS, parser.deteksiKonteks("surat untuk camat"))
        assertEquals(Konteks.SURAT_BISNIS, parser.deteksiKonteks("surat ke direktur"))
        assertEquals(Konteks.SURAT_ORGANISASI, parser.deteksiKonteks("surat ke ketua rt"))
        assertEquals(Konteks.DEFAULT, parser.deteksiKonteks("kirim surat lewat whatsapp"))
        assertEquals(Konteks.CHAT, parser.deteksiKonteks("buat pesan tentang cerita"))
        assertEquals(Konteks.NOVEL, parser.deteksiKonteks("cerita lewat email"))
        assertEquals(Konteks.PIDATO, parser.deteksiKonteks("sambutan ketua"))
        assertEquals(Konteks.RESENSI, parser.deteksiKonteks("ulasan buku"))
        assertEquals(Konteks.DEFAULT, parser.deteksiKonteks("halo semua"))
    }

    @Test
    fun analisaAsksForWhatALetterLacks() {
        // Without a context the only missing field is the context, and the question asks for the
        // letter's kind first.
        val tanpaKonteks = PenganalisaKelengkapan().analisa("halo", Konteks.DEFAULT)
        assertFalse(tanpaKonteks.cukup)
        assertEquals(listOf("jenis_konteks"), tanpaKonteks.fieldKritisKurang)
        assertTrue(tanpaKonteks.pertanyaanBerikut!!.startsWith("Ini surat apa?"))

        val analisa = { teks: String -> PenganalisaKelengkapan().analisa(teks, Konteks.SURAT_DINAS) }
        // Missing fields are listed as perihal, penerima, konteks; when both perihal and penerima
        // are missing one question asks for both, and with both given it asks for the letter's
        // kind.
        assertEquals(listOf("perihal", "penerima", "konteks"), analisa("surat").fieldKritisKurang)
        assertEquals("Surat ini tentang apa, dan untuk siapa?", analisa("surat").pertanyaanBerikut)
        assertEquals("Surat ini tentang apa?", analisa("kepada camat").pertanyaanBerikut)
        assertEquals("Surat ini untuk siapa?", analisa("tentang sampah").pertanyaanBerikut)
        assertEquals("Surat ini jenisnya apa? Undangan, izin, laporan, atau edaran?",
            analisa("tentang sampah kepada camat").pertanyaanBerikut)
        // With recipient, matter and kind word all given, the result equals a bare HasilAnalisa
        // with cukup true, so no field or question is left.
        assertEquals(HasilAnalisa(cukup = true), analisa("kepada camat tentang rapat"))
        // PUISI needs no field.
        assertTrue(PenganalisaKelengkapan().analisa("tulis", Konteks.PUISI).cukup)
    }

    @Test
    fun gabungTeksJoinsWithOneSpace() {
        val p = PenganalisaKelengkapan()
        assertEquals("surat ke camat tentang rapat", p.gabungTeks("surat ke camat", "tentang rapat"))
        // An empty first part adds no leading space.
        assertEquals("x", p.gabungTeks("", "x"))
    }

    @Test
    fun emosiDeteksiScoresGroupsAndIntensity() {
        val d = EmosiDetector(context).also { it.load() }
        // "sangat" lifts intensity, but to SEDANG for SENANG and to TINGGI for MARAH, so the level
        // depends on the group; "lelah" alone counts for SEDIH at RENDAH.
        assertEquals(Emosi(WadahEmosi.SENANG, Intensitas.SEDANG), d.deteksi("Saya sangat senang"))
        assertEquals(Emosi(WadahEmosi.MARAH, Intensitas.TINGGI), d.deteksi("saya sangat marah"))
        assertEquals(Emosi(WadahEmosi.SEDIH, Intensitas.RENDAH), d.deteksi("saya lelah"))
        // A tie keeps the group listed first.
        assertEquals(WadahEmosi.SENANG, d.deteksi("senang tapi sedih").wadah)
        // A negated word does not count for its own group: "tidak suka" is dislike, not "suka".
        assertEquals(Emosi(WadahEmosi.MARAH, Intensitas.RENDAH), d.deteksi("saya tidak suka rapat ini"))
        // Text with no emotion word gives the default Emosi().
        assertEquals(Emosi(), d.deteksi("halo"))
    }

    @Test
    fun emosiDariJawabanTakesTheFirstBranch() {
        val d = EmosiDetector(context)
        // The first matching word wins: "maaf" gives SEDIH before "senang" is seen. Case is
        // ignored, and text matching no branch gives the default.
        assertEquals(Emosi(WadahEmosi.SEDIH, Intensitas.SEDANG), d.deteksiDariJawaban("maaf, saya senang"))
        assertEquals(Emosi(WadahEmosi.ANTISIPASI, Intensitas.SEDANG), d.deteksiDariJawaban("yang hangat"))
        assertEquals(Emosi(WadahEmosi.PERCAYA, Intensitas.SEDANG), d.deteksiDariJawaban("Hormat"))
        assertEquals(Emosi(WadahEmosi.MARAH, Intensitas.RENDAH), d.deteksiDariJawaban("tegas saja"))
        assertEquals(Emosi(), d.deteksiDariJawaban("biasa"))
    }

    @Test
    fun bahasaByShareOfCommonWords() {
        val d = BahasaDetector(context).also { it.load() }
        // English words alone give EN and Indonesian ones ID, a mix gives CAMPUR, and blank or
        // punctuation-only text falls back to ID.
        assertEquals(Bahasa.EN, d.deteksi("send message to boss please"))
        assertEquals(Bahasa.ID, d.deteksi("saya minta tolong kirim surat"))
        assertEquals(Bahasa.CAMPUR, d.deteksi("saya kirim the letter untuk kamu besok, please ok ya"))
        assertEquals(Bahasa.ID, d.deteksi("   "))
        assertEquals(Bahasa.ID, d.deteksi("?!"))
    }
}
