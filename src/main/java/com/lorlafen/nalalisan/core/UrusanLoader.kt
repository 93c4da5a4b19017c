/*
 * Loads a JSON object of urusan records from the app assets into an in-memory map keyed by code.
 * It then answers lookups either by exact code or by case-insensitive substring search of free
 * text. Call load first, because until then every lookup returns null or an empty map.
 */
package com.lorlafen.nalalisan.core

import android.content.Context
import org.json.JSONObject
import java.util.Locale

class UrusanLoader(private val context: Context) {

    /**
     * Assigned only after parsing succeeds, so a failed load keeps the previous map.
     */
    private var urusanMap: Map<String, Urusan> = emptyMap()

    fun load() {
        val json = context.assets.open("data/urusan.json")
            .bufferedReader().use { it.readText() }
        val obj = JSONObject(json)
        val map = mutableMapOf<String, Urusan>()

        obj.keys().forEach { kode ->
            val u = obj.getJSONObject(kode)

            // A missing key throws JSONException, which aborts the whole load.
            val levels = u.getJSONArray("level")
                .let { arr -> (0 until arr.length()).map { arr.getString(it) } }

            val regulasi = u.getJSONArray("regulasi_utama")
                .let { arr -> (0 until arr.length()).map { arr.getString(it) } }

            val alias = u.getJSONArray("alias")
                .let { arr -> (0 until arr.length()).map { arr.getString(it) } }

            val ruang = u.getJSONArray("ruang_lingkup")
                .let { arr -> (0 until arr.length()).map { arr.getString(it) } }

            map[kode] = Urusan(
                kode,
                u.getString("nama"),
                u.getString("jenis"),
                levels,
                regulasi,
                u.getString("jaringan"),
                alias,
                ruang
            )
        }

        urusanMap = map
    }

    fun get(kode: String): Urusan? = urusanMap[kode]

    // Cari urusan dari teks — scan alias + nama
    fun cariDariTeks(teks: String): Urusan? {
        val lower = teks.lowercase(Locale.getDefault())
        // Returns the first match in map iteration order, checking each entry's alias list before
        // its nama.
        for ((_, urusan) in urusanMap) {
            if (urusan.alias.any { lower.contains(it.lowercase(Locale.getDefault())) }) return urusan
            if (lower.contains(urusan.nama.lowercase(Locale.getDefault()))) return urusan
        }
        return null
    }

    fun semua(): Map<String, Urusan> = urusanMap
}
