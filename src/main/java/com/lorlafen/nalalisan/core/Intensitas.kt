/*
 * Three intensity levels, each with a readable display name.
 */
package com.lorlafen.nalalisan.core

/**
 * Tingkat intensitas.
 */
enum class Intensitas(val nama: String) {
    RENDAH("Rendah"),
    SEDANG("Sedang"),
    TINGGI("Tinggi")
}
