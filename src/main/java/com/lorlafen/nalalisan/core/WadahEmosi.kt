/*
 * A fixed set of nine emotion categories, each with a display label.
 */
package com.lorlafen.nalalisan.core

enum class WadahEmosi(val nama: String) {
    SENANG("Senang"), SEDIH("Sedih"), MARAH("Marah"),
    TAKUT("Takut"), JEMU("Jemu"), KAGET("Kaget"),
    ANTISIPASI("Antisipasi"), PERCAYA("Percaya"), NETRAL("Netral")
}
