/*
 * Seventeen writing contexts, each with a display label kept apart from the constant name, so
 * SURAT_BISNIS shows as "Surat Perusahaan" and labels can change without renaming constants.
 */
package com.lorlafen.nalalisan.core

/**
 * Konteks tulisan.
 */
enum class Konteks(val nama: String) {
    DEFAULT("Default"),
    SURAT_DINAS("Surat Dinas"),
    SURAT_BISNIS("Surat Perusahaan"),
    SURAT_ORGANISASI("Surat Organisasi"),
    ARTIKEL("Artikel"),
    IKLAN("Iklan"),
    CAPTION("Caption"),
    SKRIP("Skrip"),
    NOVEL("Novel (Bridge Storyverse)"),
    PUISI("Puisi"),
    NOTULEN("Notulen"),
    LAPORAN("Laporan"),
    PIDATO("Pidato"),
    EMAIL("Email"),
    CHAT("Chat"),
    PROPOSAL("Proposal"),
    RESENSI("Resensi")
}
