/*
 * Exercises the urusan, regulation, hierarchy and network loaders and the regulation analyser
 * against the app's bundled data under Robolectric. Each test builds its loaders from the
 * Robolectric application context, and AnalisaRegulasi combines a loaded regulation loader with a
 * loaded hierarchy loader. The tests pin down case-insensitive text matching, the order of
 * returned lists and the fallback each lookup gives on a miss or before load(): null, an empty
 * string or 99.
 */
package com.lorlafen.nalalisan.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoaderTest {

    /**
     * A getter, so the application is fetched on each use rather than stored when the test
     * instance is built.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the loader is built and loaded only in tests that touch it; JUnit creates a new
     * instance per test method, so each such test loads again.
     */
    private val regulasi by lazy { RegulasiLoader(context).also { it.load() } }
    private val hierarki by lazy { HierarkiLoader(context).also { it.load() } }

    @Test
    fun urusanFoundByAliasOrName() {
        val loader = UrusanLoader(context)
        // Calling it before load() shows that an unloaded loader returns null instead of failing.
        assertNull(loader.cariDariTeks("pengelolaan sampah"))
        loader.load()
        // Asserting the key order requires semua() to keep a stable order.
        assertEquals(listOf("lingkungan", "pemdes", "pendidikan"), loader.semua().keys.toList())
        assertEquals("lingkungan", loader.cariDariTeks("Pengelolaan SAMPAH pasar")!!.kode)
        assertEquals("pemdes", loader.cariDariTeks("jadwal pemilihan wali nagari")!!.kode)
        assertEquals("pendidikan", loader.cariDariTeks("urusan pendidikan dasar")!!.kode)
        assertEquals("dlh", loader.get("lingkungan")!!.jaringan)
        assertNull(loader.cariDariTeks("jadwal upacara"))
        assertNull(loader.get("tidak_ada"))
    }

    @Test
    fun regulasiLookUpsByUrusanAndPasal() {
        assertEquals(listOf("uu_18_2008", "pp_81_2012", "uu_23_2014"), regulasi.cariUntukUrusan("lingkungan").map { it.kode })
        // An unknown urusan still yields uu_23_2014, which also ends the lingkungan list above.
        assertEquals(listOf("uu_23_2014"), regulasi.cariUntukUrusan("tidak_ada").map { it.kode })
        assertEquals("Kepala Desa dipilih langsung oleh penduduk Desa.", regulasi.pasalTeks("uu_6_2014", "34 ayat (1)"))
        // A missing pasal and a missing regulation both give an empty string, not null.
        assertEquals("", regulasi.pasalTeks("uu_6_2014", "99"))
        assertEquals("", regulasi.pasalTeks("tidak_ada", "1"))
        assertEquals(listOf("uu_6_2014"), regulasi.get("uu_3_2024")!!.mengubah)
        assertEquals(emptyMap<String, String>(), regulasi.get("pp_81_2012")!!.pasalKunci)
        assertNull(regulasi.get("tidak_ada"))
    }

    @Test
    fun hierarkiLevelsAndAsas() {
        // An unloaded loader returns 99, the same fallback an unknown jenis gets.
        assertEquals(99, HierarkiLoader(context).levelUntukJenis("UU"))
        assertEquals(3, hierarki.levelUntukJenis("UU"))
        assertEquals(4, hierarki.levelUntukJenis("PP"))
        assertEquals(99, hierarki.levelUntukJenis("SURAT_EDARAN"))
        assertEquals(7, hierarki.get()!!.tingkat.size)
        assertEquals("Lex specialis derogat legi generali", hierarki.asas("lex_specialis")!!.nama)
        assertNull(hierarki.asas("tidak_ada"))
    }

    @Test
    fun jaringanFoundByAliasThenName() {
        val loader = JaringanLoader(context).also { it.load() }
        assertEquals("pemerintahan_nagari", loader.cariDariTeks("undangan untuk Wali Nagari")!!.kode)
        assertEquals("dlh", loader.cariDariTeks("rapat di dinas lingkungan hidup")!!.kode)
        assertEquals(Anggota("Kepala Desa", "Wali Nagari"), loader.get("pemerintahan_nagari")!!.anggota[0])
        assertNull(loader.cariDariTeks("rapat keluarga"))
        assertNull(loader.get("tidak_ada"))
    }

    @Test
    fun analisaRegulasiRecommendsTheLexSpecialis() {
        val analisa = AnalisaRegulasi(regulasi, hierarki)
        // Compared with cariUntukUrusan for lingkungan, uu_23_2014 is dropped and the two specific
        // acts remain.
        assertEquals(listOf("uu_18_2008", "pp_81_2012"), analisa.cariRegulasiTepat("lingkungan").map { it.kode })
        // The newer amending act is lex posterior, not lex specialis, and the general act is for "semua".
        assertEquals(listOf("uu_6_2014"), analisa.cariRegulasiTepat("pemdes").map { it.kode })

        // single() also asserts that exactly one regulation is recommended.
        val (reg, pasal) = analisa.rekomendasiMultiPasal("lingkungan").single()
        assertEquals(listOf("5", "12 ayat (1)", "19", "20 ayat (1)", "28 ayat (1)"), pasal)
        // rekomendasi keeps only the first pasal of that list, "5".
        assertEquals(Pair(reg, "5"), analisa.rekomendasi("lingkungan").single())
        assertEquals("Sesuai Undang-Undang Nomor 6 Tahun 2014 tentang Desa, pada Pasal 31 ayat (1) dijelaskan bahwa: " +
            "\"Pemilihan Kepala Desa dilaksanakan secara serentak di seluruh wilayah Kabupaten/Kota.\"",
            analisa.susunKutipan(regulasi.get("uu_6_2014")!!, "31 ayat (1)"))
        // An unknown pasal gives an empty quotation, not a sentence wrapped around empty text.
        assertEquals("", analisa.susunKutipan(reg, "99"))
        assertEquals("", analisa.ambilPasal(reg, "99"))
        assertEquals(listOf("uu_2_1989"), analisa.cekKeterkaitan(regulasi.get("uu_20_2003")!!))
        assertTrue(analisa.rekomendasi("tidak_ada").isEmpty())
        assertTrue(analisa.rekomendasiMultiPasal("tidak_ada").isEmpty())
    }
}
