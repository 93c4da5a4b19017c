package com.lorlafen.nalalisan

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @Test
    fun mainMenuShowsRowsInOrder() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvFitur)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        assertEquals(5, rv.adapter!!.itemCount)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Surat", row.findViewById<TextView>(R.id.tvNama).text.toString())
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SubActivity::class.java.name, next.component!!.className)
    }
}
