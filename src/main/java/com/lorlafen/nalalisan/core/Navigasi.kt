/*
 * One navigation menu entry as an immutable tree node, holding optional guidance, sample text,
 * selectable options and child entries keyed by code; the derived flags tell callers which parts
 * are actually present.
 */
package com.lorlafen.nalalisan.core

/**
 * Satu item menu navigasi.
 *
 * Navigasi bisa bersarang (sub-menu) lewat field [sub].
 */
data class Navigasi(
    val kode: String,
    val nama: String,
    val ikon: String,
    val konteks: String? = null,
    val subJenis: String? = null,
    val panduan: String? = null,
    val contoh: String? = null,
    val punyaPilihan: Boolean = false,
    val pilihan: List<Pilihan> = emptyList(),
    val sub: Map<String, Navigasi>? = null
) {
    val punyaSub: Boolean get() = sub != null && sub.isNotEmpty()
    val punyaPanduan: Boolean get() = !panduan.isNullOrEmpty()
    /**
     * Needs both the flag and a non-empty list, so punyaPilihan true with no options still reads
     * false.
     */
    val punyaPilihanKhusus: Boolean get() = punyaPilihan && pilihan.isNotEmpty()
}
