/*
 * Checks menu navigation: the main list's rows and their order, the intents rows start
 * (SubActivity for items with children, PanduanActivity for leaf items), and the "jalur" extra, a
 * lowercase key per level joined by "/". It also checks that screens close on a bad path, the
 * guide screen's texts and permission request, and the mode dialog some items show. Layar binds
 * and taps the rows; Robolectric shadows report started intents, toasts and dialogs.
 */
package com.lorlafen.nalalisan

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private fun teks(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun mainMenuShowsRowsInOrder() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf("Surat", "Pidato", "Chat", "Tulisan", "Kreatif", "Dikte Bebas"), Layar.baris(main))

        // Surat has children, so its tap opens SubActivity; Chat opens PanduanActivity directly.
        // The extra holds the lowercase key, not the shown row name. Because each klik pops the
        // intent it reads, the second call gets Chat's intent, not Surat's again.
        val keSub = Layar.klik(main, "Surat")!!
        assertEquals(SubActivity::class.java.name, keSub.component!!.className)
        assertEquals("surat", keSub.getStringExtra("jalur"))
        val kePanduan = Layar.klik(main, "Chat")!!
        assertEquals(PanduanActivity::class.java.name, kePanduan.component!!.className)
        assertEquals("chat", kePanduan.getStringExtra("jalur"))
    }

    @Test
    fun subMenuGoesTwoLevelsDownToTheGuide() {
        val surat = Layar.buka("Surat")
        assertEquals("✉️  SURAT", teks(surat, R.id.tvJudul))
        assertEquals(listOf("Surat Dinas", "Surat Perusahaan", "Surat Organisasi"), Layar.baris(surat))

        // mulai hands the intent's extras to the new screen, and each level appends its key:
        // "surat" then "surat/dinas" then "surat/dinas/edaran".
        val dinas = Layar.mulai(Layar.klik(surat, "Surat Dinas")!!)
        assertEquals("surat/dinas", dinas.intent.getStringExtra("jalur"))
        assertEquals(listOf("Surat Edaran", "Notulen Rapat Dinas"), Layar.baris(dinas))

        val edaran = Layar.klik(dinas, "Surat Edaran")!!
        assertEquals(PanduanActivity::class.java.name, edaran.component!!.className)
        assertEquals("surat/dinas/edaran", edaran.getStringExtra("jalur"))

        dinas.findViewById<View>(R.id.btnKembali).performClick()
        assertTrue(dinas.isFinishing)
    }

    @Test
    fun subMenuClosesOnAnUnknownPathOrAnItemWithoutSub() {
        // Two ways to fail: a segment no item matches, and a leaf item with no sub list; both
        // finish during setup.
        for (jalur in listOf("surat/tidak_ada", "chat")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), SubActivity::class.java).putExtra("jalur", jalur)
            assertTrue(Robolectric.buildActivity(SubActivity::class.java, intent).setup().get().isFinishing)
        }
    }

    @Test
    fun guideShowsItsTextsAsksForTheMicAndGoesBack() {
        val panduan = Layar.buka("Chat")
        assertEquals("💬  CHAT", teks(panduan, R.id.tvJudul))
        assertEquals("Sebutkan kepada siapa pesan ditujukan dan apa isinya.", teks(panduan, R.id.tvPanduan))
        assertEquals("kakak rapat jam 3 sore", teks(panduan, R.id.tvContoh))
        assertEquals("Tekan mic untuk bicara", teks(panduan, R.id.tvStatus))
        // Save stays hidden until edit mode is entered.
        assertEquals(View.GONE, panduan.findViewById<View>(R.id.btnSave).visibility)
        // RECORD_AUDIO is requested as the guide opens, before any mic tap.
        assertArrayEquals(arrayOf(android.Manifest.permission.RECORD_AUDIO),
            shadowOf(panduan).lastRequestedPermission.requestedPermissions)

        panduan.findViewById<View>(R.id.btnKembali).performClick()
        assertTrue(panduan.isFinishing)
    }

    @Test
    fun guideClosesWithAToastOnAnUnknownPathOrNoGuide() {
        // An unknown segment and a known item that has children but no guide text each give their
        // own toast before the screen finishes.
        val pesan = mapOf("surat/tidak_ada" to "Navigasi tidak ditemukan.", "surat" to "Jenis ini belum punya panduan.")
        for ((jalur, toast) in pesan) {
            val intent = Intent(RuntimeEnvironment.getApplication(), PanduanActivity::class.java).putExtra("jalur", jalur)
            val activity = Robolectric.buildActivity(PanduanActivity::class.java, intent).setup().get()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun modeDialogOpensTheLinkOrShowsTheGenericToast() {
        val novel = Layar.buka("Kreatif", "Novel")
        // The Novel item shows its dialog as the guide opens, so the latest dialog belongs to this
        // screen.
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Pilih Mode", dialog.title.toString())
        assertEquals(listOf("Baca tentang novel", "Mode Generik"), dialog.items.map { it.toString() })
        dialog.clickOnItem(0)
        val link = shadowOf(novel).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://id.wikipedia.org/wiki/Novel", link.dataString)

        // A second screen is opened because the first one's dialog has already been answered.
        val lagi = Layar.buka("Kreatif", "Novel")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Mode Generik: tekan mic untuk bicara", ShadowToast.getTextOfLatestToast())
        // Choosing generic mode keeps the screen open; Robolectric records the permission request
        // as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(lagi).nextStartedActivity.action)
        assertFalse(lagi.isFinishing)
    }
}
