/*
 * Pairs a WadahEmosi with an Intensitas, defaulting to NETRAL and SEDANG, and deskripsi prints
 * both names.
 */
package com.lorlafen.nalalisan.core

data class Emosi(
    val wadah: WadahEmosi = WadahEmosi.NETRAL,
    val intensitas: Intensitas = Intensitas.SEDANG
) {
    fun deskripsi(): String = "${wadah.nama} (${intensitas.nama})"
}
