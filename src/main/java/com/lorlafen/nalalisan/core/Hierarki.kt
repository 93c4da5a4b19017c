/*
 * Groups TingkatHierarki levels with AsasHukum entries keyed by string.
 */
package com.lorlafen.nalalisan.core

data class Hierarki(
    val tingkat: List<TingkatHierarki>,
    val asas: Map<String, AsasHukum>
)
