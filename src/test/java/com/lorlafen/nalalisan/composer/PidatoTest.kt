/*
 * Checks the environment speech reached through Pidato and Pidato Lingkungan Hidup, and the
 * generic Pidato Umum body, composed through the screens by Layar.susun so the screen's own
 * cleaning of the text counts too. A named region brings its greeting and regional paragraphs,
 * while a speech without one takes the national texts. Both kinds carry the cited regulation, the
 * shared story and the numbered points.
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
class PidatoTest {

    private fun pidato(teks: String) = Layar.susun(teks, "Pidato", "Pidato Lingkungan Hidup")

    /**
     * The story paragraph is expected in both environment speeches but not in the generic body.
     */
    private val cerita = "Izinkan saya bercerita tentang Bank Sampah Gemah Ripah di Bantul. "

    @Test
    fun speechNamingARegionGreetsItAndFillsItsTemplates() {
        val hasil = pidato("buat pidato bupati solok selatan tentang pengelolaan sampah")
        // The spoken role and a named region give a "SAMBUTAN" title; in the next test, with no
        // region, the title is "PIDATO" and names the national movement.
        assertEquals("SAMBUTAN BUPATI PADA GERAKAN BERSIH SAMPAH", hasil.lines()[0])
        assertTrue(hasil.contains("Yang terhormat seluruh rakyat Solok Selatan,\nYang saya banggakan"))
        assertTrue(hasil.contains("Kita mewarisi semangat Rajo Alam Surambi Sungai Pagu. Orang tua kita berpesan: " +
            "alam takambang jadi guru. Solok Selatan, dengan Kawasan Saribu Rumah Gadang, kebun teh Liki, panas bumi Muara Laboh,"))
        assertTrue(hasil.contains("Mari kita jaga Solok Selatan, Nagari Saribu Rumah Gadang. " +
            "Mulailah dari rumah: pilah sampah, hidupkan bank sampah, dan bersama kita atasi sampah di sungai, banjir."))
        assertTrue(hasil.contains("Sebagaimana termaktub dalam Undang-Undang Nomor 18 Tahun 2008 tentang Pengelolaan Sampah, Pasal 12 ayat (1)"))
        assertTrue(hasil.contains(cerita))
        assertTrue(hasil.contains("Pertama, perubahan besar"))
        assertTrue(hasil.contains("Keempat, dukung bank sampah"))
        // The closing place line uses a shorter place name than the greeting.
        assertTrue(hasil.contains("\nSolok, "))
        // No "{" may be left, so every template placeholder was filled.
        assertFalse(hasil.contains("{"))
    }

    @Test
    fun speechWithoutARegionTakesTheNationalTexts() {
        val hasil = pidato("buat pidato presiden tentang pengelolaan sampah")
        assertEquals("PIDATO PRESIDEN PADA GERAKAN NASIONAL PENGELOLAAN SAMPAH", hasil.lines()[0])
        assertTrue(hasil.contains("Yang terhormat seluruh hadirin yang berbahagia,"))
        assertTrue(hasil.contains("Indonesia adalah negeri kepulauan yang indah"))
        assertTrue(hasil.contains("Mari kita mulai dari rumah masing-masing"))
        assertTrue(hasil.contains(cerita))
        assertTrue(hasil.contains("Lingkungan yang bersih adalah warisan terbaik bagi anak cucu kita. Mohon maaf"))
    }

    @Test
    fun itemWithoutSubJenisGetsTheGenericBody() {
        val hasil = Layar.susun("buat pidato untuk kepala sekolah, guru pada acara wisuda tentang semangat belajar",
            "Pidato", "Pidato Umum")
        // The generic title is just "PIDATO"; each guest between "untuk" and "pada" gets a
        // greeting line of their own.
        assertEquals("PIDATO", hasil.lines()[0])
        assertTrue(hasil.contains("Yang terhormat kepala sekolah,\nYang terhormat guru,\n"))
        assertTrue(hasil.contains("Pertama, pendidikan adalah fondasi utama dalam membangun generasi yang cerdas\n\n" +
            "Kedua, belajar tidak mengenal usia"))
        // The graduation event adds its own wish, and the body ends with placeholders for the
        // speaker's name and post.
        assertTrue(hasil.contains("Selamat menempuh pendidikan, raih cita-citamu setinggi langit."))
        assertFalse(hasil.contains("Izinkan saya bercerita"))
        assertTrue(hasil.endsWith("[Nama Pembicara]\n[Jabatan]"))
        // "dinas" is no stop word "di".
        assertTrue(Layar.susun("buat pidato untuk kepala dinas, guru pada acara wisuda", "Pidato", "Pidato Umum")
            .contains("Yang terhormat kepala dinas,\nYang terhormat guru,\n"))
        // The screen drops "tentang", so guests do not run on into the theme.
        val tema = Layar.susun("pidato untuk warga solok selatan tentang semangat gotong royong", "Pidato", "Pidato Umum")
        assertTrue(tema.contains("Yang terhormat seluruh rakyat Solok Selatan,"))
        // No greeting line may carry the theme words.
        assertFalse(tema.lines().any { it.startsWith("Yang terhormat") && it.contains("semangat") })
    }
}
