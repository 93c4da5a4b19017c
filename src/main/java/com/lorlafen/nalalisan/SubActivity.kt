/*
 * Shows the children of one navigation node, reached by a slash-separated path from the root, and
 * lets the user go deeper. Tapping a child that has its own children starts another SubActivity
 * with the path extended by that child's code, so the back stack holds one screen per level.
 * Children with a guide open PanduanActivity with the full path. If the path cannot be resolved,
 * or the node has no children, the screen closes at once.
 */
package com.lorlafen.nalalisan

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlafen.nalalisan.core.NavigasiLoader

import java.util.Locale

class SubActivity : AppCompatActivity() {

    private lateinit var navigasiLoader: NavigasiLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)

        navigasiLoader = NavigasiLoader(this).also { it.load() }

        // Terima kode dari MainActivity maupun rekursi dari SubActivity sendiri
        val kode = intent.getStringExtra("kode_fitur") ?: ""
        // If "jalur" is missing, the code is used alone as a one-segment path. If both extras are
        // missing, the path is the empty string, which splits into a single empty segment.
        val jalurLengkap = intent.getStringExtra("jalur") ?: kode

        val segmen = jalurLengkap.split("/")
        // For example, "a/b" becomes the segments "a" and "b", which are passed to cariJalur as
        // varargs.
        val navItem = navigasiLoader.cariJalur(*segmen.toTypedArray())

        // Returning right after finish() stops the code below from using a missing node. It also
        // lets navItem.sub be used without further null checks.
        if (navItem == null || navItem.sub == null) {
            finish()
            return
        }

        // Judul kategori
        findViewById<TextView>(R.id.tvJudul).text = "${navItem.ikon}  ${navItem.nama.uppercase(Locale.getDefault())}"

        // Tombol kembali
        findViewById<LinearLayout>(R.id.btnKembali).setOnClickListener { finish() }

        // Daftar sub-item
        val recycler = findViewById<RecyclerView>(R.id.rvSub)
        recycler.layoutManager = LinearLayoutManager(this)

        val daftarSub = navItem.sub.values.toList()

        recycler.adapter = SubAdapter(daftarSub) { subItem ->
            val jalurBaru = "$jalurLengkap/${subItem.kode}"
            // A child with neither flag ignores taps.
            when {
                subItem.punyaSub -> {
                    val intent = Intent(this, SubActivity::class.java)
                    intent.putExtra("kode_fitur", subItem.kode)
                    intent.putExtra("jalur", jalurBaru)
                    startActivity(intent)
                }
                subItem.punyaPanduan -> {
                    val intent = Intent(this, PanduanActivity::class.java)
                    intent.putExtra("jalur", jalurBaru)
                    startActivity(intent)
                }
            }
        }
    }
}
