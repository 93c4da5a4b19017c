package com.lorlafen.nalalisan.core

/**
 * Kelas data untuk jaringan beserta anggota dan aliasnya.
 */
data class Jaringan(
    val kode: String,
    val nama: String,
    val urusan: String,
    val anggota: List<Anggota>,
    val alias: List<String>
)
