/*
 * Immutable value for one entry built by RegulasiLoader; mengubah and menggantikan default to
 * empty.
 */
package com.lorlafen.nalalisan.core

data class Regulasi(
    val kode: String,
    val judul: String,
    val jenis: String,
    val sifat: String,
    val urusan: List<String>,
    val pasalKunci: Map<String, String>,
    val mengubah: List<String> = emptyList(),
    val menggantikan: List<String> = emptyList()
)
