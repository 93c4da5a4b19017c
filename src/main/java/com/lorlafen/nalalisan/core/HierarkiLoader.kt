package com.lorlafen.nalalisan.core

import android.content.Context
import org.json.JSONObject

/**
 * Pemuat dan pemroses hierarki.json.
 * Hierarki mendefinisikan tingkat aturan beserta asas hukum.
 */
class HierarkiLoader(private val context: Context) {

    /**
     * Stays null until load() finishes, so get() and asas() return null and levelUntukJenis()
     * returns 99 before loading.
     */
    private var hierarki: Hierarki? = null

    /** Muat hierarki.json dari assets. */
    fun load() {
        val raw = context.assets.open("data/hierarki.json")
            .bufferedReader().use { it.readText() }

        val root = JSONObject(raw)

        // Parse tingkat, disimpan berurutan
        val tingkatList = mutableListOf<TingkatHierarki>()
        val tingkatArray = root.getJSONArray("tingkat")
        for (i in 0 until tingkatArray.length()) {
            val obj = tingkatArray.getJSONObject(i)
            tingkatList.add(TingkatHierarki(
                level = obj.getInt("level"),
                nama = obj.getString("nama"),
                jenis = obj.getString("jenis"),
                kekuatan = obj.getString("kekuatan")
            ))
        }

        // Parse asas-asas hukum
        val asasMap = mutableMapOf<String, AsasHukum>()
        val asasObj = root.getJSONObject("asas")
        // Each JSON key becomes the lookup code used by asas(kode).
        for (kunci in asasObj.keys()) {
            val entry = asasObj.getJSONObject(kunci)
            asasMap[kunci] = AsasHukum(
                nama = entry.getString("nama"),
                arti = entry.getString("arti"),
                contoh = entry.getString("contoh")
            )
        }

        // Set only after every entry parses, so a missing field throws JSONException and keeps the
        // earlier hierarchy.
        hierarki = Hierarki(tingkat = tingkatList, asas = asasMap)
    }

    /** Dapatkan seluruh hierarki. */
    fun get(): Hierarki? = hierarki

    /** Ambil asas berdasarkan kode. */
    fun asas(kode: String): AsasHukum? = hierarki?.asas?.get(kode)

    /**
     * Cari level aturan berdasarkan jenis penandatangan.
     * Mengembalikan 99 bila jenis tidak ditemukan.
     */
    fun levelUntukJenis(jenis: String): Int {
        // With duplicate jenis, the first tier in file order wins.
        return hierarki?.tingkat?.find { it.jenis == jenis }?.level ?: 99
    }
}
