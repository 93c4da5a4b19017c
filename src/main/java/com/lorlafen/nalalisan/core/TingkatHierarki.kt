/*
 * Immutable record pairing a numeric level with nama, jenis and kekuatan.
 */
package com.lorlafen.nalalisan.core

data class TingkatHierarki(
    val level: Int,
    val nama: String,
    val jenis: String,
    val kekuatan: String
)
