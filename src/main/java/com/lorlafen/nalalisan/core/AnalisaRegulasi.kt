/*
 * Narrows the loader's regulations for a urusan code to lex_specialis ones and turns them into
 * citations or article picks. cariRegulasiTepat is the first step of both rekomendasi methods, and
 * each of them uses only its first result.
 */
package com.lorlafen.nalalisan.core

class AnalisaRegulasi(
    private val regulasiLoader: RegulasiLoader,
    private val hierarkiLoader: HierarkiLoader
) {

    fun cariRegulasiTepat(kodeUrusan: String): List<Regulasi> {
        val zona = regulasiLoader.cariUntukUrusan(kodeUrusan)

        // Both conditions must hold. distinctBy then keeps the first regulation for each kode, and
        // the result is empty when none qualify.
        val khusus = zona.filter {
            it.sifat == "lex_specialis" && it.urusan.contains(kodeUrusan)
        }

        return khusus.distinctBy { it.kode }
    }

    fun ambilPasal(regulasi: Regulasi, kodePasal: String): String {
        return regulasi.pasalKunci[kodePasal] ?: ""
    }

    fun susunKutipan(regulasi: Regulasi, kodePasal: String): String {
        val isi = ambilPasal(regulasi, kodePasal)
        // A missing pasal, or one with empty text, gives "" instead of a citation with empty
        // quotes.
        if (isi.isEmpty()) return ""
        return "Sesuai ${regulasi.judul}, pada Pasal $kodePasal dijelaskan bahwa: \"$isi\""
    }

    fun cekKeterkaitan(regulasi: Regulasi): List<String> {
        val kait = mutableListOf<String>()
        // mengubah entries come before menggantikan entries, and duplicates are kept.
        kait.addAll(regulasi.mengubah)
        kait.addAll(regulasi.menggantikan)
        return kait
    }

    fun rekomendasi(kodeUrusan: String): List<Pair<Regulasi, String>> {
        val hasilCari = cariRegulasiTepat(kodeUrusan)
        val hasil = mutableListOf<Pair<Regulasi, String>>()

        for (reg in hasilCari.take(1)) {
            // This takes the first key in the map's iteration order. A regulation with no pasal is
            // skipped, which leaves the result empty.
            val pasalAwal = reg.pasalKunci.keys.firstOrNull() ?: continue
            hasil.add(Pair(reg, pasalAwal))
        }

        return hasil
    }

    fun rekomendasiMultiPasal(kodeUrusan: String): List<Pair<Regulasi, List<String>>> {
        val hasilCari = cariRegulasiTepat(kodeUrusan)
        val hasil = mutableListOf<Pair<Regulasi, List<String>>>()

        for (reg in hasilCari.take(1)) {
            // Unlike rekomendasi, a regulation with no pasal still produces a pair, with an empty
            // list.
            val pasals = reg.pasalKunci.keys.toList()
            hasil.add(Pair(reg, pasals))
        }

        return hasil
    }
}
