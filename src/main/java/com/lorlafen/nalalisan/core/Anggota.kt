/*
 * Pairs a jabatan with its istilah as one immutable value.
 */
package com.lorlafen.nalalisan.core

data class Anggota(
    val jabatan: String,
    val istilah: String
)
