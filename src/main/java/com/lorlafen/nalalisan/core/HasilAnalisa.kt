/*
 * Bundles a required flag with a nullable string and a string list, both defaulted.
 */
package com.lorlafen.nalalisan.core

data class HasilAnalisa(
    val cukup: Boolean,
    val pertanyaanBerikut: String? = null,
    val fieldKritisKurang: List<String> = emptyList()
)
