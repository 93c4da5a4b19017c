/*
 * Builds an in-memory tree of navigation entries from JSON assets and answers lookups on it. load
 * reads a list of codes from data/navigasi.json, then reads data/fitur/<code>.json for each one
 * and passes it to the recursive parseNavigasi, which turns "pilihan" arrays into Pilihan items
 * and "sub" objects into child entries. The finished map sits in one field that semua, get and
 * cariJalur only read. load must run first, because until then every lookup sees an empty map.
 */
package com.lorlafen.nalalisan.core

import android.content.Context
import org.json.JSONObject

class NavigasiLoader(private val context: Context) {

    /**
     * Replaced as a whole at the end of load and never changed in place.
     */
    private var petaFitur: Map<String, Navigasi> = emptyMap()

    fun load() {
        val jsonNavigasi = context.assets.open("data/navigasi.json")
            .bufferedReader().use { it.readText() }

        val root = JSONObject(jsonNavigasi)
        // If the index is missing or malformed, this throws out of load and leaves the previous
        // map in place.
        val fiturKodeArray = root.getJSONArray("fitur")

        val peta = mutableMapOf<String, Navigasi>()

        for (i in 0 until fiturKodeArray.length()) {
            val kode = fiturKodeArray.getString(i)

            // Any failure for one code, such as a missing asset or a Pilihan without a required
            // field, drops only that code while the rest still load.
            try {
                val jsonFitur = context.assets.open("data/fitur/$kode.json")
                    .bufferedReader().use { it.readText() }

                val obj = JSONObject(jsonFitur)
                peta[kode] = parseNavigasi(kode, obj)
            } catch (_: Exception) {
                // File fitur gagal dibaca atau diurai -> abaikan
            }
        }

        petaFitur = peta
    }

    private fun parseNavigasi(kode: String, obj: JSONObject): Navigasi {
        val pilihan = mutableListOf<Pilihan>()

        if (obj.has("pilihan")) {
            val pilihanArray = obj.getJSONArray("pilihan")
            for (j in 0 until pilihanArray.length()) {
                val p = pilihanArray.getJSONObject(j)
                pilihan.add(
                    Pilihan(
                        kode = p.getString("kode"),
                        nama = p.getString("nama"),
                        ikon = p.getString("ikon"),
                        deskripsi = p.getString("deskripsi"),
                        aksi = p.getString("aksi"),
                        url = p.optString("url", null)
                    )
                )
            }
        }

        // Each key of "sub" becomes that child's code and is parsed by the same rules, so nesting
        // can go to any depth.
        val sub = if (obj.has("sub")) {
            val subObj = obj.getJSONObject("sub")
            val subMap = mutableMapOf<String, Navigasi>()
            val keys = subObj.keys()
            while (keys.hasNext()) {
                val subKode = keys.next()
                val subNavObj = subObj.getJSONObject(subKode)
                subMap[subKode] = parseNavigasi(subKode, subNavObj)
            }
            subMap
        } else null

        return Navigasi(
            kode = kode,
            nama = obj.optString("nama", kode),
            ikon = obj.optString("ikon", "\uD83D\uDCC4"),
            konteks = obj.optString("konteks", null).takeIf { !it.isNullOrEmpty() },
            subJenis = obj.optString("subJenis", null).takeIf { !it.isNullOrEmpty() },
            panduan = obj.optString("panduan", null).takeIf { !it.isNullOrEmpty() },
            contoh = obj.optString("contoh", null).takeIf { !it.isNullOrEmpty() },
            punyaPilihan = obj.optBoolean("punyaPilihan", false),
            pilihan = pilihan,
            sub = sub
        )
    }

    fun semua(): Map<String, Navigasi> = petaFitur

    operator fun get(kode: String): Navigasi? = petaFitur[kode]

    /**
     * Mengambil navigasi bersarang sesuai jalur kode.
     */
    fun cariJalur(vararg kode: String): Navigasi? {
        if (kode.isEmpty()) return null
        // Each further code steps one level down through sub, so ("a", "b") gives child "b" of
        // top-level "a". A missing step at any level makes the result null.
        var hasil: Navigasi? = petaFitur[kode[0]]
        for (i in 1 until kode.size) {
            hasil = hasil?.sub?.get(kode[i])
        }
        return hasil
    }
}
