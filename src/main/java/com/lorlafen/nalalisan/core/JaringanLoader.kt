/*
 * Reads the jaringan.json asset into a map of networks keyed by their JSON key, then serves
 * lookups by exact code or by matching free text against aliases and names. load must run first;
 * until then every lookup returns null because the map starts empty.
 */
package com.lorlafen.nalalisan.core

import android.content.Context
import java.util.Locale
import org.json.JSONObject

/**
 * Pemuat dan pembaca jaringan.json.
 */
class JaringanLoader(private val context: Context) {

    /**
     * Replaced in one assignment at the end of load, so a parse failure midway leaves the previous
     * map untouched.
     */
    private var jaringanMap: Map<String, Jaringan> = emptyMap()

    fun load() {
        val raw = context.assets.open("data/jaringan.json")
            .bufferedReader().use { it.readText() }

        val json = JSONObject(raw)
        val map = mutableMapOf<String, Jaringan>()
        // Each top-level key becomes both the map key and the network's kode; a missing anggota,
        // alias, nama or urusan field makes the org.json getters throw, aborting the whole load.
        for (key in json.keys()) {
            val obj = json.getJSONObject(key)
            val anggota = mutableListOf<Anggota>()
            val anggotaArr = obj.getJSONArray("anggota")
            for (i in 0 until anggotaArr.length()) {
                val a = anggotaArr.getJSONObject(i)
                anggota.add(Anggota(
                    jabatan = a.getString("jabatan"),
                    istilah = a.getString("istilah")
                ))
            }
            val alias = mutableListOf<String>()
            val aliasArr = obj.getJSONArray("alias")
            for (i in 0 until aliasArr.length()) {
                alias.add(aliasArr.getString(i))
            }
            map[key] = Jaringan(
                kode = key,
                nama = obj.getString("nama"),
                urusan = obj.getString("urusan"),
                anggota = anggota,
                alias = alias
            )
        }
        jaringanMap = map
    }

    /**
     * Ambil jaringan berdasarkan kode internal.
     */
    fun get(kode: String): Jaringan? = jaringanMap[kode]

    /**
     * Cari jaringan yang cocok berdasarkan teks pesan,
     * lewat alias lalu nama jaringan.
     */
    fun cariDariTeks(teks: String): Jaringan? {
        val teksLower = teks.lowercase(Locale.getDefault())
        // Matching is plain substring containment, so an alias "bank" also hits "bankir"; aliases
        // are tried before the name, and the first network in map iteration order that matches
        // wins.
        for (jaringan in jaringanMap.values) {
            for (alias in jaringan.alias) {
                if (teksLower.contains(alias.lowercase(Locale.getDefault()))) return jaringan
            }
            if (teksLower.contains(jaringan.nama.lowercase(Locale.getDefault()))) return jaringan
        }
        return null
    }
}
