/*
 * Reads data/regulasi.json from the app assets into an in-memory map of Regulasi, keyed by each
 * top-level JSON key. Lookups by kode, by urusan code and by pasal key then run against that map.
 * load must run before any query. Until it does, every lookup returns null, an empty list or an
 * empty string. load reads and parses the file on the calling thread.
 */
package com.lorlafen.nalalisan.core

import android.content.Context
import org.json.JSONObject

class RegulasiLoader(private val context: Context) {

    /**
     * Replaced as a whole by load; it starts empty, so queries made before load find nothing
     * instead of failing.
     */
    private var regulasiMap: Map<String, Regulasi> = emptyMap()

    /**
     * A missing judul, jenis, sifat or urusan makes getString or getJSONArray throw JSONException,
     * which stops the whole load and keeps the previous map, because regulasiMap is assigned only
     * at the end; pasal_kunci, mengubah and menggantikan are optional.
     */
    fun load() {
        val json = context.assets.open("data/regulasi.json")
            .bufferedReader().use { it.readText() }
        val root = JSONObject(json)
        val map = mutableMapOf<String, Regulasi>()
        // The top-level key, not a field inside the object, becomes kode.
        for (kode in root.keys()) {
            val obj = root.getJSONObject(kode)
            val urusanList = mutableListOf<String>()
            val urusanArr = obj.getJSONArray("urusan")
            for (i in 0 until urusanArr.length()) urusanList.add(urusanArr.getString(i))

            val pasalMap = mutableMapOf<String, String>()
            if (obj.has("pasal_kunci")) {
                val pk = obj.getJSONObject("pasal_kunci")
                for (key in pk.keys()) pasalMap[key] = pk.getString(key)
            }

            val mengubahList = mutableListOf<String>()
            if (obj.has("mengubah")) {
                val arr = obj.getJSONArray("mengubah")
                for (i in 0 until arr.length()) mengubahList.add(arr.getString(i))
            }

            val mengganti = mutableListOf<String>()
            if (obj.has("menggantikan")) {
                val arr = obj.getJSONArray("menggantikan")
                for (i in 0 until arr.length()) mengganti.add(arr.getString(i))
            }

            map[kode] = Regulasi(
                kode = kode,
                judul = obj.getString("judul"),
                jenis = obj.getString("jenis"),
                sifat = obj.getString("sifat"),
                urusan = urusanList,
                pasalKunci = pasalMap,
                mengubah = mengubahList,
                menggantikan = mengganti
            )
        }
        regulasiMap = map
    }

    fun get(kode: String): Regulasi? = regulasiMap[kode]

    /**
     * An entry whose urusan list contains the literal "semua" matches any kodeUrusan; results keep
     * the order in which load inserted the entries.
     */
    fun cariUntukUrusan(kodeUrusan: String): List<Regulasi> =
        regulasiMap.values.filter { it.urusan.contains(kodeUrusan) || it.urusan.contains("semua") }

    /**
     * Returns an empty string both for an unknown kodeRegulasi and for a missing pasal, so callers
     * cannot tell the two cases apart.
     */
    fun pasalTeks(kodeRegulasi: String, pasal: String): String {
        val reg = regulasiMap[kodeRegulasi] ?: return ""
        return reg.pasalKunci[pasal] ?: ""
    }
}
