/*
 * Exercises the guide screen's dictation through the shadow speech recognizer. Partial results are
 * shown live after the kept text, final results are appended and listening restarts, a no-match
 * error also restarts, and a second mic tap stops, shows processing and composes the text for the
 * path's context. Further tests cover taps during processing, a missing permission, empty speech,
 * each context's template, edit and save mode, copy to the clipboard and the Ulangi reset. Status
 * texts are compared exactly, so any change to the screen's strings must be made here too.
 */
package com.lorlafen.nalalisan

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanduanTest {

    private fun teks(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun dictationShowsPartialsAddsUpResultsRestartsAndComposes() {
        val chat = Layar.buka("Chat")
        Layar.izinkanMic()
        tap(chat, R.id.btnMic)
        assertEquals("🔴 Mendengarkan... (tap mic untuk stop)", teks(chat, R.id.tvStatus))
        val pengenal = Layar.pengenal()
        val pertama = pengenal.lastRecognizerIntent
        // The recognizer is asked for Indonesian.
        assertEquals("id-ID", pertama.getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE))

        // A partial result is only shown; it is not kept, and the later final result is what gets
        // appended.
        pengenal.triggerOnPartialResults(Layar.hasil("kakak"))
        assertEquals("kakak", teks(chat, R.id.tvHasil))
        pengenal.triggerOnResults(Layar.hasil("kakak rapat"))
        // After a final result the screen restarts listening after a delay; running that delay
        // gives a new recognizer intent, which proves the restart.
        Layar.tunggu(100)
        val kedua = pengenal.lastRecognizerIntent
        assertNotSame(pertama, kedua)
        pengenal.triggerOnPartialResults(Layar.hasil("jam"))
        // The partial is shown after the kept text with one space: "kakak rapat" plus "jam".
        assertEquals("kakak rapat jam", teks(chat, R.id.tvHasil))
        // ERROR_NO_MATCH does not end the session: listening restarts and the kept text stays.
        pengenal.triggerOnError(android.speech.SpeechRecognizer.ERROR_NO_MATCH)
        Layar.tunggu(100)
        assertNotSame(kedua, pengenal.lastRecognizerIntent)
        pengenal.triggerOnResults(Layar.hasil("jam 3"))
        // The final "jam 3" replaces the shown partial "jam" instead of following it, giving
        // "kakak rapat jam 3".
        assertEquals("kakak rapat jam 3", teks(chat, R.id.tvHasil))

        tap(chat, R.id.btnMic)
        assertEquals("⏳ Memproses...", teks(chat, R.id.tvStatus))
        val terakhir = pengenal.lastRecognizerIntent
        Layar.tunggu(500)
        // After the stop, listening does not restart: the recognizer intent is unchanged after 500
        // ms.
        assertSame(terakhir, pengenal.lastRecognizerIntent)
        // The "kakak" addressee gives the "Kak" greeting, and with neutral emotion the closing
        // ends in a full stop.
        assertEquals("Kak, kakak rapat jam 3. Terima kasih.", teks(chat, R.id.tvHasil))
        // The context line reports the detected emotion with its intensity and the detected
        // language.
        assertEquals("Konteks: Chat  |  Emosi: Netral (Sedang)  |  Bahasa: Indonesia", teks(chat, R.id.tvKonteks))
        assertEquals("✅ Selesai. Tap ✏️ EDIT untuk ubah, atau tap mic untuk ulangi.", teks(chat, R.id.tvStatus))
    }

    @Test
    fun tapsWhileTheStopIsProcessedLoseNoDictation() {
        val chat = Layar.buka("Chat")
        Layar.izinkanMic()
        tap(chat, R.id.btnMic)
        // The final result is given without idling, and the second tap lands while the stop is
        // still processing; neither may restart listening or drop "rapat jam 3". With no addressee
        // word the greeting is "Halo".
        Layar.pengenal().triggerOnResults(Layar.hasil("rapat jam 3"))
        tap(chat, R.id.btnMic)
        tap(chat, R.id.btnMic)
        Layar.tunggu(500)
        assertEquals("Halo, rapat jam 3. Terima kasih.", teks(chat, R.id.tvHasil))

        // Ulangi drops the pending text and keeps listening.
        tap(chat, R.id.btnMic)
        Layar.pengenal().triggerOnResults(Layar.hasil("pulang cepat"))
        tap(chat, R.id.btnMic)
        // Ulangi while processing clears the text, listening resumes, and the pending composition
        // never lands in the field.
        tap(chat, R.id.btnUlangi)
        Layar.tunggu(500)
        assertEquals("", teks(chat, R.id.tvHasil))
        assertEquals("🔴 Mendengarkan... (tap mic untuk stop)", teks(chat, R.id.tvStatus))
    }

    @Test
    fun micWithoutPermissionOnlyToasts() {
        val chat = Layar.buka("Chat")
        // With no permission the recognizer is never started and the status keeps its starting
        // text.
        tap(chat, R.id.btnMic)
        assertEquals("Izin mic belum diberikan", ShadowToast.getTextOfLatestToast())
        assertEquals("Tekan mic untuk bicara", teks(chat, R.id.tvStatus))
    }

    @Test
    fun emptySpeechResetsTheStatus() {
        val chat = Layar.buka("Chat")
        // Mic on and off with no result: the field stays empty and the status returns to its
        // starting text instead of the finished one.
        assertEquals("", Layar.dikte(chat))
        assertEquals("Tekan mic untuk bicara", teks(chat, R.id.tvStatus))
    }

    @Test
    fun eachKonteksComposesItsOwnTemplate() {
        // Each menu path maps to the text its result must start with; for Artikel the title line
        // is expected to read "Saya menulis" from the spoken "saya menulis kabar".
        val awal = mapOf(
            arrayOf("Tulisan", "Artikel") to "📰 ARTIKEL\n\nJudul: Saya menulis",
            arrayOf("Tulisan", "Laporan") to "📊 LAPORAN\n\n",
            arrayOf("Tulisan", "Notulen") to "📋 NOTULEN RAPAT\n\n",
            arrayOf("Tulisan", "Email") to "Kepada Yth.\n",
            arrayOf("Tulisan", "Iklan") to "📢 IKLAN 📢\n\n",
            arrayOf("Kreatif", "Puisi") to "🌸 PUISI\n\n",
            arrayOf("Kreatif", "Skrip") to "🎬 SKRIP\n\n"
        )
        for ((jalur, kepala) in awal) {
            val hasil = Layar.susun("saya menulis kabar", *jalur)
            // The result is the failure message, so a failing run shows the composed text.
            assertTrue(hasil, hasil.startsWith(kepala) && hasil.contains("saya menulis kabar"))
        }
        // Caption adds a hashtag per word plus a fixed tag; Dikte Bebas returns the spoken text
        // unchanged.
        assertEquals("kopi enak pagi\n\n#kopi #enak #pagi #nalalisan", Layar.susun("kopi enak pagi", "Tulisan", "Caption"))
        assertEquals("besok kita bertemu", Layar.susun("besok kita bertemu", "Dikte Bebas"))

        // The Novel item composes JSON: "naga" gives the Fantasi genre and "hutan" the Hutan
        // setting.
        val novel = JSONObject(Layar.susun("seorang anak menemukan naga di hutan", "Kreatif", "Novel"))
        assertEquals("Fantasi", novel.getJSONArray("genre").getString(0))
        assertEquals("Hutan", novel.getString("setting"))
    }

    @Test
    fun editThenSaveKeepsTheEditedTextAndRefusesTheMic() {
        val chat = Layar.buka("Chat")
        Layar.dikte(chat, "rapat jam 3")
        val hasil = chat.findViewById<EditText>(R.id.tvHasil)

        // Edit mode makes the result focusable, swaps Edit for Save, and the mic only answers with
        // a toast.
        tap(chat, R.id.btnEdit)
        assertTrue(hasil.isFocusable)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.btnSave).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.btnEdit).visibility)
        tap(chat, R.id.btnMic)
        assertEquals("Selesai edit dulu sebelum bicara lagi", ShadowToast.getTextOfLatestToast())
        hasil.setText("Halo, rapat diundur.")

        // Saving keeps the typed text, makes the field non-focusable again, and the status drops
        // the edit hint.
        tap(chat, R.id.btnSave)
        assertEquals("✅ Perubahan tersimpan", ShadowToast.getTextOfLatestToast())
        assertEquals("✅ Selesai. Tap mic untuk ulangi.", teks(chat, R.id.tvStatus))
        assertFalse(hasil.isFocusable)
        assertEquals("Halo, rapat diundur.", hasil.text.toString())
    }

    @Test
    fun copyPutsTheResultOnTheClipboardAndEmptyTextNothing() {
        val chat = Layar.buka("Chat")
        val papan = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // With an empty result, copying sets no clip and shows no toast.
        tap(chat, R.id.btnCopy)
        assertNull(papan.primaryClip)
        assertNull(ShadowToast.getTextOfLatestToast())

        val hasil = Layar.dikte(chat, "rapat jam 3")
        tap(chat, R.id.btnCopy)
        // The clip holds exactly the composed text shown on screen.
        assertEquals(hasil, papan.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("✅ Tersalin!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ulangiResetsAndListensAgain() {
        val chat = Layar.buka("Chat")
        Layar.dikte(chat, "rapat jam 3")
        tap(chat, R.id.btnEdit)
        // Ulangi works even from edit mode: it clears the text, cuts the context line back to the
        // context name, hides Save and starts listening.
        tap(chat, R.id.btnUlangi)
        assertEquals("", teks(chat, R.id.tvHasil))
        assertEquals("Konteks: Chat", teks(chat, R.id.tvKonteks))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.btnSave).visibility)
        assertEquals("🔴 Mendengarkan... (tap mic untuk stop)", teks(chat, R.id.tvStatus))

        Layar.pengenal().triggerOnResults(Layar.hasil("pulang cepat"))
        // The first result after the reset is not joined to the earlier text.
        assertEquals("pulang cepat", teks(chat, R.id.tvHasil))
    }
}
