/*
 * Holds a nama, its arti and a contoh as one value.
 */
package com.lorlafen.nalalisan.core

data class AsasHukum(
    val nama: String,
    val arti: String,
    val contoh: String
)
