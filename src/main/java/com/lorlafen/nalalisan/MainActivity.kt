/*
 * Lists the top-level navigation entries from NavigasiLoader and opens the next screen for the
 * tapped one. Entries with sub-items open SubActivity, and entries with a guide open
 * PanduanActivity.
 */
package com.lorlafen.nalalisan

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlafen.nalalisan.core.NavigasiLoader

class MainActivity : AppCompatActivity() {

    private lateinit var navigasiLoader: NavigasiLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // load() is called here, before semua() is read below.
        navigasiLoader = NavigasiLoader(this).also { it.load() }

        val recycler = findViewById<RecyclerView>(R.id.rvFitur)
        recycler.layoutManager = LinearLayoutManager(this)

        // The row order follows the iteration order of the map returned by semua().
        val daftarFitur = navigasiLoader.semua().values.toList()

        // When both flags are set, punyaSub takes priority. Tapping an entry with neither flag
        // does nothing, because the when has no branch for it.
        recycler.adapter = FiturAdapter(daftarFitur) { item ->
            when {
                item.punyaSub -> {
                    val intent = Intent(this, SubActivity::class.java)
                    intent.putExtra("kode_fitur", item.kode)
                    // At the top level the path is only the entry's own code. SubActivity splits
                    // it on "/" and appends one code for each level.
                    intent.putExtra("jalur", item.kode)
                    startActivity(intent)
                }
                item.punyaPanduan -> {
                    val intent = Intent(this, PanduanActivity::class.java)
                    intent.putExtra("jalur", item.kode)
                    startActivity(intent)
                }
            }
        }
    }
}
