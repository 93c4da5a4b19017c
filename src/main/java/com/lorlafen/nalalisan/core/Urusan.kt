/*
 * Immutable record; level, regulasiUtama, alias and ruangLingkup are lists, while jaringan is a
 * single string.
 */
package com.lorlafen.nalalisan.core

data class Urusan(
    val kode: String,
    val nama: String,
    val jenis: String,
    val level: List<String>,
    val regulasiUtama: List<String>,
    val jaringan: String,
    val alias: List<String>,
    val ruangLingkup: List<String>
)
