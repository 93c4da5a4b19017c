/*
 * Calls Composer directly with atoms parsed by AtomParser, without the screens, and compares the
 * exact output for several Konteks values. Emotion defaults to Emosi() unless a test passes one.
 * composeBridgeNovel is checked separately, with an empty atom list, for the JSON it builds from
 * the raw text.
 */
package com.lorlafen.nalalisan.composer

import com.lorlafen.nalalisan.core.AtomParser
import com.lorlafen.nalalisan.core.Emosi
import com.lorlafen.nalalisan.core.Intensitas
import com.lorlafen.nalalisan.core.Konteks
import com.lorlafen.nalalisan.core.WadahEmosi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComposerTest {

    private val composer = Composer(RuntimeEnvironment.getApplication())
    private val parser = AtomParser()

    /**
     * The text goes in twice, parsed into atoms and raw, and the raw text is the body the
     * templates wrap.
     */
    private fun compose(konteks: Konteks, teks: String, emosi: Emosi = Emosi()) =
        composer.composeTeks(konteks, emosi, parser.parse(teks), teks)

    @Test
    fun proposalAndResensiTakeTheSpeaker() {
        // Unfilled proposal sections read "(belum ada)", and the speaker word "kami" signs it; a
        // review with no speaker word is signed "[nama]".
        assertEquals(
            "📝 PROPOSAL\n\nLatar Belakang:\nkami butuh dana\n\nTujuan:\n(belum ada)\n\nManfaat:\n(belum ada)\n\nkami",
            compose(Konteks.PROPOSAL, "kami butuh dana"))
        assertEquals(
            "⭐ RESENSI\n\nbuku bagus\n\nKelebihan:\n(belum ada)\n\nKekurangan:\n(belum ada)\n\nKesimpulan:\n(belum ada)\n\n[nama]",
            compose(Konteks.RESENSI, "buku bagus"))
    }

    @Test
    fun chatGreetingAndClosingFollowAtomsAndEmotion() {
        // The greeting comes from the addressee word ("kakak" gives "Kak", "guru" is kept as
        // spoken, none gives "Halo"), and SENANG at RENDAH ends the closing with "!" instead of
        // ".".
        assertEquals("Kak, kakak rapat jam 3. Terima kasih!",
            compose(Konteks.CHAT, "kakak rapat jam 3", Emosi(WadahEmosi.SENANG, Intensitas.RENDAH)))
        assertEquals("guru, guru datang. Terima kasih.", compose(Konteks.CHAT, "guru datang"))
        assertEquals("Halo, rapat jam 3. Terima kasih.", compose(Konteks.CHAT, "rapat jam 3"))
    }

    @Test
    fun emailAndCaptionBuildTheirParts() {
        // Both addressee words, "pak" and "dokter", go on the recipient line joined by a comma,
        // and the speaker word "saya" signs the email.
        assertEquals("Kepada Yth.\npak, dokter\ndi tempat\n\nDengan hormat,\n\nsaya ke pak dokter\n\nHormat saya,\nsaya",
            compose(Konteks.EMAIL, "saya ke pak dokter"))
        // Hashtags are made only from "kopi", "enak" and "pagi", not from "di" or "hari"; "ya"
        // gets only the fixed tag.
        assertEquals("Kopi enak di pagi hari\n\n#kopi #enak #pagi #nalalisan", compose(Konteks.CAPTION, "Kopi enak di pagi hari"))
        assertEquals("ya\n\n#nalalisan", compose(Konteks.CAPTION, "ya"))
        assertEquals("apa saja", compose(Konteks.DEFAULT, "apa saja"))
    }

    @Test
    fun bridgeNovelIsJsonOfTheDetectedStory() {
        // With no atoms the story comes from the raw text alone: "naga" gives Fantasi and
        // "kerajaan" gives the Istana setting and the Raja lead, while SEDIH gives the Melankolis
        // mood and narrator voice.
        val json = JSONObject(composer.composeBridgeNovel(Emosi(WadahEmosi.SEDIH, Intensitas.SEDANG),
            emptyList(), "robot naga di kerajaan"))
        assertEquals("Fantasi", json.getJSONArray("genre").getString(0))
        assertEquals("Istana", json.getString("setting"))
        assertEquals("Raja", json.getString("tokoh_utama"))
        assertEquals("Melankolis", json.getString("mood"))
        assertEquals("Melankolis & Puitis", json.getString("suara_narator"))
    }
}
