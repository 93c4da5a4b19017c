/*
 * Drives the app's screens in Robolectric tests the way a user would. Lists are read and tapped by
 * binding rows through their own adapters, and the intent each tap starts is built as the next
 * activity, so buka walks from MainActivity down a menu path. dikte grants the mic, taps it, feeds
 * one final result per text to the shadow speech recognizer, taps again and idles the main looper
 * so delayed work runs; susun chains buka and dikte. pengenal looks up the latest recognizer on
 * every call rather than keeping one.
 */
package com.lorlafen.nalalisan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.time.Duration

/** Test helper: goes through the app's screens as a user taps them, and dictates on the guide screen. */
object Layar {

    /**
     * MainActivity's list is rvFitur; every other activity is expected to have rvSub.
     */
    private fun daftar(activity: Activity) = activity.findViewById<RecyclerView>(if (activity is MainActivity) R.id.rvFitur else R.id.rvSub)

    /** Row i of the screen's list, bound by its adapter as the list would bind it. */
    private fun barisKe(activity: Activity, i: Int): android.view.View {
        val rv = daftar(activity)
        // A fresh holder of view type 0 is bound rather than reading laid-out children, so every
        // row is reachable without a layout pass and all rows are treated as one view type.
        val holder = rv.adapter!!.createViewHolder(rv, 0)
        rv.adapter!!.bindViewHolder(holder, i)
        return holder.itemView
    }

    /** The rows that the screen's list shows, by name. */
    fun baris(activity: Activity): List<String> {
        val jumlah = daftar(activity).adapter!!.itemCount
        return (0 until jumlah).map { barisKe(activity, it).findViewById<TextView>(R.id.tvNama).text.toString() }
    }

    /** Taps the row of that name and returns the intent that it starts. */
    fun klik(activity: Activity, nama: String): Intent? {
        // The click reaches whatever listener the adapter set while binding. nextStartedActivity
        // is null when nothing was started, and it removes the intent it returns, so two taps on
        // one screen each see only their own intent.
        barisKe(activity, baris(activity).indexOf(nama)).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    fun mulai(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val kelas = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(kelas, intent).setup().get()
    }

    /** Starts MainActivity and taps the named rows, one screen after another. */
    fun buka(vararg nama: String): Activity {
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (n in nama) activity = mulai(klik(activity, n)!!)
        return activity
    }

    /**
     * Granting on the application shadow covers every activity started afterwards.
     */
    fun izinkanMic() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

    fun hasil(teks: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(teks))
    }

    fun pengenal() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    /**
     * idleFor advances the main looper clock and runs every task posted to run within that time,
     * which is how delayed restarts and composing happen in tests.
     */
    fun tunggu(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps the mic, speaks each text as one final result, taps again and waits for the result. */
    fun dikte(activity: Activity, vararg ucapan: String): String {
        izinkanMic()
        activity.findViewById<android.view.View>(R.id.btnMic).performClick()
        for (u in ucapan) {
            pengenal().triggerOnResults(hasil(u))
            // The 100 ms lets the screen run its delayed restart of listening before the next text
            // is given.
            tunggu(100)
        }
        activity.findViewById<android.view.View>(R.id.btnMic).performClick()
        // The second tap stops listening; 500 ms is enough for the delayed composing to put its
        // text in tvHasil.
        tunggu(500)
        return activity.findViewById<EditText>(R.id.tvHasil).text.toString()
    }

    /** Opens the guide screen of the menu path and returns what dictating the text composes. */
    fun susun(teks: String, vararg nama: String): String = dikte(buka(*nama), teks)
}
