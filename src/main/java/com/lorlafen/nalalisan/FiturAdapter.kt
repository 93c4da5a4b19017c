/*
 * Shows a list of Navigasi entries as rows inflated from item_fitur. Each row shows the entry's
 * icon, its name and a description picked from its flags. Tapping a row passes that row's entry to
 * the onKlik callback given by the caller.
 */
package com.lorlafen.nalalisan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorlafen.nalalisan.core.Navigasi

class FiturAdapter(
    private val daftar: List<Navigasi>,
    private val onKlik: (Navigasi) -> Unit
) : RecyclerView.Adapter<FiturAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvIkon      : TextView = view.findViewById(R.id.tvIkon)
        val tvNama      : TextView = view.findViewById(R.id.tvNama)
        val tvDeskripsi : TextView = view.findViewById(R.id.tvDeskripsi)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fitur, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = daftar[position]
        holder.tvIkon.text      = item.ikon
        holder.tvNama.text      = item.nama
        holder.tvDeskripsi.text = buatDeskripsi(item)
        // A new listener is set on every bind and captures this position's item, so a recycled row
        // view always reports the entry it currently shows.
        holder.itemView.setOnClickListener { onKlik(item) }
    }

    override fun getItemCount() = daftar.size

    /**
     * punyaSub is checked first, so an entry with both sub-categories and a guide shows "Pilih
     * sub-kategori". An entry with neither flag gets the generic text.
     */
    private fun buatDeskripsi(item: Navigasi): String = when {
        item.punyaSub    -> "Pilih sub-kategori"
        item.punyaPanduan -> "Langsung ke panduan bicara"
        else             -> "Klik untuk lanjut"
    }
}
