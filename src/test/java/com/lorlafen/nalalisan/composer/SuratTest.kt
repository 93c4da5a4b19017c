/*
 * Checks the Surat Edaran letter reached through Surat, Surat Dinas and Surat Edaran, and the
 * Notulen Rapat Dinas minutes. Letters are tested for their subject line, recipient block,
 * regulation quotes, numbered pointers and closing directive. A known matter brings four quoted
 * articles and default pointers and directive, spoken ones take their place, and an unknown matter
 * brings none. The minutes tests check how marker words split the spoken text into fields.
 */
package com.lorlafen.nalalisan.composer

import com.lorlafen.nalalisan.Layar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuratTest {

    private fun surat(teks: String) = Layar.susun(teks, "Surat", "Surat Dinas", "Surat Edaran")

    @Test
    fun letterOnAKnownMatterQuotesItsRegulationWithPointersAndDirective() {
        val hasil = surat("buat surat dinas kepada para camat se-solok selatan tentang pengelolaan sampah")
        val baris = hasil.lines()
        // The subject is the second line of the letter.
        assertEquals("Hal: Pengelolaan sampah", baris[1])
        // The recipient is capitalised word by word, while the "se-" region part has only its
        // first letter raised.
        assertTrue(hasil.contains("Yth.\nPara Camat\nse-Solok selatan\n"))
        assertTrue(hasil.contains("Sesuai Undang-Undang Nomor 18 Tahun 2008 tentang Pengelolaan Sampah, pada Pasal 12 ayat (1) " +
            "dijelaskan bahwa: \"Setiap orang dalam pengelolaan sampah rumah tangga"))
        // Four articles of the first lex specialis regulation, not the fifth.
        assertEquals(4, baris.count { it.startsWith("Sesuai ") })
        // Only the first four articles are quoted, so an article of the regulation past the fourth
        // never appears.
        assertFalse(hasil.contains("Pasal 28 ayat (1)"))
        // The default pointers are numbered from 1, each ending in ";", and are followed by the
        // default directive.
        assertTrue(hasil.contains("\n1. Setiap orang wajib mengurangi dan menangani sampah"))
        assertTrue(hasil.contains("\n5. Masyarakat berperan aktif dalam pengelolaan sampah melalui bank sampah dan komposting;\n"))
        assertTrue(hasil.contains("\nMaka diminta kepada seluruh pihak terkait untuk memahami dan melaksanakan tata cara pengelolaan sampah"))
        assertTrue(hasil.endsWith("[Nama Pejabat]\nNIP. [NIP]"))
    }

    @Test
    fun subjectLineDropsWholeRecipientPhrases() {
        // The subject takes the words after "tentang" with a capital first letter; a recipient
        // phrase before it, such as "untuk seluruh camat", is dropped whole.
        assertEquals("Hal: Jadwal upacara", surat("buat surat dinas untuk seluruh camat tentang jadwal upacara").lines()[1])
        assertEquals("Hal: Pilkades", surat("surat kepada seluruh walinagari se-kabupaten solok selatan tentang pilkades").lines()[1])
    }

    @Test
    fun spokenPointersAndDirectiveWinOverTheDefaults() {
        // The matter "pemilihan wali nagari" picks its own opening sentence and regulation. The
        // list after "dengan fokus", split at "," and ";", becomes capitalised pointers, and the
        // "maka diminta" phrase is both the third pointer and the directive.
        val hasil = surat("surat kepada camat tentang pemilihan wali nagari dengan fokus jadwal, pengawasan; maka diminta hadir")
        assertTrue(hasil.contains("Sehubungan dengan akan dilaksanakannya pemilihan wali nagari secara serentak"))
        assertTrue(hasil.contains("Sesuai Undang-Undang Nomor 6 Tahun 2014 tentang Desa, pada Pasal 31 ayat (1)"))
        assertTrue(hasil.contains("\n1. Jadwal;\n2. Pengawasan;\n3. Maka diminta hadir;\n"))
        assertTrue(hasil.contains("\nMaka diminta hadir\n"))
    }

    @Test
    fun letterOnAnUnknownMatterHasNoQuotePointersOrDirective() {
        val hasil = surat("buat surat dinas kepada para camat tentang jadwal upacara")
        // With an unknown matter there is no "Sesuai" line and no list, so the opening runs
        // straight into the closing sentence.
        assertFalse(hasil.contains("Sesuai "))
        assertFalse(hasil.contains("\n1. "))
        assertTrue(hasil.contains("Maka disampaikan kepada Saudara, sebagai berikut:\n\nDemikian surat ini kami sampaikan."))
    }

    @Test
    fun notulenItemComposesTheMinutes() {
        val hasil = Layar.susun("notulen rapat koordinasi pada hari rabu 12 juni di aula kantor bupati dipimpin oleh " +
            "sekretaris daerah dengan peserta para camat untuk evaluasi", "Surat", "Surat Dinas", "Notulen Rapat Dinas")
        // The word after "rapat" is the title line in capitals and the first agenda item. Each
        // field is filled from its marker ("pada" the date, "di" the place, "dipimpin oleh" the
        // leader, "dengan peserta" the participants) with a capital first letter, and unspoken
        // fields keep bracketed placeholders.
        assertTrue(hasil, hasil.startsWith("NOTULEN RAPAT\nKOORDINASI\n\n" +
            "Hari/Tanggal    : Hari rabu 12 juni\n" +
            "Waktu           : [Jam Mulai] - [Jam Selesai]\n" +
            "Tempat          : Aula kantor bupati\n" +
            "Pemimpin Rapat  : Sekretaris daerah\n" +
            "Notulis         : [Nama Pejabat]\n" +
            "Peserta         : Para camat\n\n" +
            "AGENDA RAPAT:\n1. Koordinasi\n"))
        // The signing place stays a "[Kota]" placeholder.
        assertTrue(hasil.contains("\n[Kota], "))
    }

    @Test
    fun minutesFieldsMayEndTheTextOrHoldWordsThatBeginWithAStopWord() {
        fun notulen(teks: String) = Layar.susun(teks, "Surat", "Surat Dinas", "Notulen Rapat Dinas")
        // The title may run to the end of the text, and "dinas" is not cut at its leading "di".
        assertTrue(notulen("notulen rapat koordinasi dinas pendidikan").startsWith("NOTULEN RAPAT\nKOORDINASI DINAS PENDIDIKAN\n"))
        // A date field at the end of the text takes "jam 10" after a comma as "Jam 10", and the
        // time line keeps its placeholders.
        val waktu = notulen("notulen di aula kantor bupati pada hari rabu 12 juni jam 10")
        assertTrue(waktu, waktu.contains("Hari/Tanggal    : Hari rabu 12 juni, Jam 10\nWaktu           : [Jam Mulai] - [Jam Selesai]\n" +
            "Tempat          : Aula kantor bupati\n"))
        // The participants field ends at the "di" marker, so the place is still found, while
        // "kepala dinas" stays whole.
        val tempat = notulen("notulen pada hari rabu 12 juni dengan peserta kepala dinas di aula kantor bupati")
        assertTrue(tempat, tempat.contains("Tempat          : Aula kantor bupati\n"))
        assertTrue(tempat, tempat.contains("Peserta         : Kepala dinas\n"))
    }
}
