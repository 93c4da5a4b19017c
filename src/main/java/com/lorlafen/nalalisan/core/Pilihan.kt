/*
 * Immutable data for one selectable option, where url is optional.
 */
package com.lorlafen.nalalisan.core

data class Pilihan(
    val kode: String,
    val nama: String,
    val ikon: String,
    val deskripsi: String,
    val aksi: String,
    val url: String? = null
)
