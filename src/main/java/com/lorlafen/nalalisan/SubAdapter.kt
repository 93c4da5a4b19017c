/*
 * Shows a node's child Navigasi entries as item_fitur rows, each with icon, name and a two-way
 * description. A tapped row's entry is passed to onKlik.
 */
package com.lorlafen.nalalisan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorlafen.nalalisan.core.Navigasi

class SubAdapter(
    private val daftar: List<Navigasi>,
    private val onKlik: (Navigasi) -> Unit
) : RecyclerView.Adapter<SubAdapter.ViewHolder>() {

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
        // Only punyaSub is checked, so any entry without it reads "Siap dipandu", even if it has
        // no guide.
        holder.tvDeskripsi.text = if (item.punyaSub) "Pilih jenis" else "Siap dipandu"
        // The listener is reset on every bind, so a recycled row reports its current item.
        holder.itemView.setOnClickListener { onKlik(item) }
    }

    override fun getItemCount() = daftar.size
}
