/*
 * Turns free-form request text into ten keyword-tagged Atom slots, strips command phrases from it,
 * judges whether enough slots are filled, and picks a Konteks for the output. parse lowercases the
 * text once and tests every keyword of every atom code in kamus as a whole word, so a word listed
 * under several codes, such as "kantor" or "rapat", lands in each of them. cekUtuh works on the
 * list that parse returns, reading each Atom's ada flag. bersihkanTeks and deteksiKonteks work
 * straight on raw text, independent of parse, and no state is carried between calls.
 */
package com.lorlafen.nalalisan.core

/**
 * AtomParser
 *
 * Tugas:
 * 1. Terima teks bebas
 * 2. Cari keyword yang cocok dengan kamus di setiap atom
 * 3. Kembalikan daftar semua atom beserta keyword yang ditemukan
 */
class AtomParser {

    // ────────────────────────────────────────────────────
    // KAMUS PER ATOM
    // ────────────────────────────────────────────────────
    private val kamus: Map<String, List<String>> = mapOf(

        "A1" to listOf(
            "aku", "saya", "kami", "kita", "gue", "gua",
            "kamu", "anda", "kalian", "dia", "mereka",
            "ambo", "awak", "kito"
        ),

        "A2" to listOf(
            "bos", "atasan", "pak", "bu", "bapak", "ibu",
            "ayah", "mama", "papa", "kakek", "nenek",
            "teman", "sahabat", "bro", "sis", "dik",
            "adik", "kakak", "guru", "dokter", "camat",
            "pimpinan", "kominfo", "dinas", "instansi", "kementerian"
        ),

        "A3" to listOf(
            "minta", "mohon", "tolong", "bantu", "kirim",
            "bayar", "pergi", "datang", "kabari", "beri",
            "buat", "bikin", "ambil", "bawa", "tanya",
            "bicarakan", "sampaikan", "lapor",
            "izin", "hadir", "rapat", "bertemu", "ketemu", "undang"
        ),

        "A4" to listOf(
            "rumah", "kantor", "uang", "dokumen", "file",
            "rapat", "acara", "pesan", "surat", "email",
            "hadiah", "barang", "makanan", "minuman",
            "pekerjaan", "tugas", "proyek", "laporan",
            "teknis", "koordinasi", "kominfo"
        ),

        "A5" to listOf(
            "besok", "hari ini", "kemarin", "sekarang",
            "nanti", "pagi", "siang", "sore", "malam",
            "minggu depan", "bulan depan", "tahun depan", "tadi"
        ),

        "A6" to listOf(
            "kantor", "rumah", "sekolah", "pasar",
            "mall", "kafe", "restoran", "hotel",
            "sini", "sana", "situ"
        ),

        "A7" to listOf(
            "karena", "sebab", "akibat", "sakit",
            "sibuk", "capek", "lelah", "urusan",
            "alasan", "demam", "sedih", "senang",
            "bahagia", "butuh", "perlu"
        ),

        "A8" to listOf(
            "minta", "meminta", "mohon", "informasi",
            "kabari", "curhat", "cerita", "mengajak", "ajak", "undang"
        ),

        "A9" to listOf(
            "sopan", "santai", "formal", "tegas",
            "lembut", "halus", "kasar", "ramah"
        ),

        "A10" to listOf(
            "laki-laki", "perempuan", "cowok", "cewek",
            "pria", "wanita", "mas", "mbak"
        )
    )

    /**
     * Display names per atom code; parse falls back to the code itself when a code has no entry
     * here.
     */
    private val namaAtom: Map<String, String> = mapOf(
        "A1"  to "Siapa",
        "A2"  to "Ke Siapa",
        "A3"  to "Aksi",
        "A4"  to "Objek",
        "A5"  to "Waktu",
        "A6"  to "Tempat",
        "A7"  to "Sebab",
        "A8"  to "Niat",
        "A9"  to "Tone",
        "A10" to "Gender"
    )

    // ────────────────────────────────────────────────────
    // DAFTAR KATA PERINTAH
    // Frasa panjang diletakkan sebelum frasa pendek yang dikandungnya
    // ────────────────────────────────────────────────────
    private val kataPerintah = listOf(
        "bikin surat resmi", "buat surat resmi",
        "bikin surat dinas", "buat surat dinas",
        "bikin surat", "buat surat", "kirim surat",
        "bikin pesan pada", "buat pesan pada", "kirim pesan pada",
        "bikin pesan ke", "buat pesan ke", "kirim pesan ke",
        "bikin pesan untuk", "buat pesan untuk",
        "bikin pesan", "buat pesan", "kirim pesan",
        "pesan pada", "pesan ke", "pesan untuk",
        "pada bos", "ke bos", "untuk bos",
        "pada atasan", "ke atasan", "untuk atasan",
        "pada teman", "ke teman", "untuk teman",
        "pada ayah", "ke ayah", "untuk ayah",
        "pada ibu", "ke ibu", "untuk ibu",
        "pada kakak", "ke kakak", "untuk kakak",
        "pada adik", "ke adik", "untuk adik",
        "bikin notulen", "buat notulen",
        "bikin laporan", "buat laporan",
        "bikin artikel", "buat artikel",
        "bikin skrip", "buat skrip",
        "bikin script", "buat script",
        "bikin pidato", "buat pidato",
        "bikin puisi", "buat puisi",
        "bikin caption", "buat caption",
        "bikin iklan", "buat iklan",
        "bikin proposal", "buat proposal",
        "bikin resensi", "buat resensi",
        "bikin email", "buat email",
        "bikin cerita", "buat cerita",
        "bikin novel", "buat novel",
        "bahwa", "tentang"
    )

    // ────────────────────────────────────────────────────
    // PARSE
    // ────────────────────────────────────────────────────
    fun parse(teks: String): List<Atom> {
        // Lowercased once here, and each keyword is lowercased before matching, so matching
        // ignores case.
        val teksLower = teks.lowercase()
        val hasil = mutableListOf<Atom>()

        // mapOf keeps insertion order, so the result runs A1 to A10, and every code yields an Atom
        // even when none of its keywords match.
        for ((kode, daftarKeyword) in kamus) {
            val atom = Atom(kode = kode, nama = namaAtom[kode] ?: kode)
            for (keyword in daftarKeyword) {
                // Whole-word matching keeps short keywords from firing inside longer words, e.g.
                // "bu" does not match "buat" and "dia" does not match "media".
                if (teksLower.mengandungKataUtuh(keyword.lowercase())) {
                    // Guards against adding the same keyword twice to one atom.
                    if (!atom.keywordDitemukan.contains(keyword)) {
                        atom.keywordDitemukan.add(keyword)
                    }
                }
            }
            hasil.add(atom)
        }
        return hasil
    }

    /**
     * The keyword is escaped and wrapped in \b boundaries; multi-word keywords such as "hari ini"
     * only match with exactly one space between the words.
     */
    private fun String.mengandungKataUtuh(kata: String): Boolean {
        val pattern = "\\b${Regex.escape(kata)}\\b"
        return Regex(pattern).containsMatchIn(this)
    }

    // ────────────────────────────────────────────────────
    // BERSIHKAN TEKS DARI KATA PERINTAH
    // ────────────────────────────────────────────────────
    fun bersihkanTeks(teks: String): String {
        var hasil = teks
        for (perintah in kataPerintah) {
            // (?i) makes removal case-insensitive while the rest of the text keeps its case. The
            // list order matters: for "Tolong bikin surat resmi ke bos", "bikin surat resmi" is
            // removed whole before "bikin surat" could leave "resmi" behind, and later "ke bos"
            // goes too, leaving "Tolong".
            val pattern = "(?i)\\b${Regex.escape(perintah)}\\b"
            hasil = hasil.replace(Regex(pattern), " ")
        }
        // Each removal leaves a space, so runs of whitespace are collapsed and the ends trimmed.
        return hasil.replace(Regex("\\s+"), " ").trim()
    }

    // Sama dengan bersihkanTeks
    fun ekstrakFrasa(teks: String): String = bersihkanTeks(teks)

    // ────────────────────────────────────────────────────
    // CEK UTUH
    // A1 + A3 ada, dan minimal 3 atom ada
    // ────────────────────────────────────────────────────
    fun cekUtuh(atoms: List<Atom>): Boolean {
        // A missing atom counts as absent. The text is complete only when A1 and A3 are both
        // present and at least one other atom is too, because A1 and A3 count toward the three.
        val punyaA1 = atoms.find { it.kode == "A1" }?.ada ?: false
        val punyaA3 = atoms.find { it.kode == "A3" }?.ada ?: false
        val jumlahAtomAda = atoms.count { it.ada }
        return punyaA1 && punyaA3 && jumlahAtomAda >= 3
    }

    // ────────────────────────────────────────────────────
    // DETEKSI KONTEKS
    // ────────────────────────────────────────────────────
    fun deteksiKonteks(teks: String): Konteks {
        val t = teks.lowercase()

        // 0. PILIHAN MANUAL BERDASARKAN ANGKA AKHIR PROMPT
        val kataAkhir = t.trim().split(Regex("\\s+")).lastOrNull() ?: ""
        // A trailing standalone number 1 to 4 overrides every keyword rule, e.g. "buat surat 2"
        // gives SURAT_BISNIS. Empty text splits to a single empty token, which matches no case.
        when (kataAkhir) {
            "1" -> return Konteks.SURAT_DINAS
            "2" -> return Konteks.SURAT_BISNIS
            "3" -> return Konteks.SURAT_ORGANISASI
            "4" -> return Konteks.CHAT
        }

        // 1. SURAT DINAS (Pemerintahan)
        val kataKunciSurat = listOf("surat resmi", "surat dinas", "nota dinas", "surat tugas", "surat edaran", "surat undangan", "surat rekomendasi", "surat keterangan")
        // These are plain substring checks, and the groups are tried in order, so "surat undangan
        // perusahaan" returns SURAT_DINAS because group 1 is checked before the business group.
        if (kataKunciSurat.any { t.contains(it) }) return Konteks.SURAT_DINAS

        // 2. SURAT BISNIS (Korporat / Perusahaan)
        val kataKunciBisnis = listOf("surat bisnis", "surat perusahaan", "surat penawaran", "surat lamaran", "surat tagihan", "surat pesanan", "surat peringatan", "surat kontrak")
        if (kataKunciBisnis.any { t.contains(it) }) return Konteks.SURAT_BISNIS

        // 3. SURAT ORGANISASI (Ormas, RT/RW, Yayasan)
        val kataKunciOrganisasi = listOf("surat organisasi", "surat ormas", "surat yayasan", "surat rt", "surat rw")
        if (kataKunciOrganisasi.any { t.contains(it) }) return Konteks.SURAT_ORGANISASI

        // 4. KATA "surat" SAJA: tentukan jenis dari lembaga yang disebut
        if (t.contains("surat")) {
            // Any text containing "surat" is decided inside this block, so it never reaches the
            // chat or other rules below. Including "kantor" means "surat ke kantor" becomes
            // SURAT_DINAS.
            val kataKunciPemerintah = listOf("camat", "lurah", "kades", "bupati", "gubernur", "walikota", "jajaran", "pemkab", "pemda", "dinas", "kantor", "instansi")
            if (kataKunciPemerintah.any { t.contains(it) }) return Konteks.SURAT_DINAS
            val kataKunciPerusahaan = listOf("perusahaan", "pt ", "cv ", "direktur", "manager", "hrd")
            if (kataKunciPerusahaan.any { t.contains(it) }) return Konteks.SURAT_BISNIS
            val kataKunciLembaga = listOf("organisasi", "ormas", "yayasan", "ketua rt")
            if (kataKunciLembaga.any { t.contains(it) }) return Konteks.SURAT_ORGANISASI
            // Reached for "surat" with no recognised institution, e.g. "kirim surat ke teman"
            // gives DEFAULT rather than CHAT.
            return Konteks.DEFAULT
        }

        // 5. KONTEKS NON-SURAT LAINNYA
        if (t.contains("bikin pesan") || t.contains("buat pesan") || 
            t.contains("kirim pesan") || t.contains("pesan pada") || 
            t.contains("pesan ke") || t.contains("kabari")) {
            // Message phrasing wins over every later genre, e.g. "kirim pesan cerita lucu" gives
            // CHAT, not NOVEL.
            return Konteks.CHAT
        }
        if (t.contains("chat") || t.contains("whatsapp")) return Konteks.CHAT
        // The first matching rule wins, so "email berisi cerita" gives NOVEL because the novel
        // rule is checked before the email rule.
        if (t.contains("cerita") || t.contains("novel") || t.contains("dongeng")) return Konteks.NOVEL
        if (t.contains("email")) return Konteks.EMAIL
        if (t.contains("notulen")) return Konteks.NOTULEN
        if (t.contains("laporan")) return Konteks.LAPORAN
        if (t.contains("artikel")) return Konteks.ARTIKEL
        if (t.contains("skrip") || t.contains("script") || t.contains("naskah")) return Konteks.SKRIP
        if (t.contains("pidato") || t.contains("sambutan")) return Konteks.PIDATO
        if (t.contains("puisi") || t.contains("sajak")) return Konteks.PUISI
        if (t.contains("caption") || t.contains("sosmed")) return Konteks.CAPTION
        if (t.contains("iklan") || t.contains("promosi")) return Konteks.IKLAN
        if (t.contains("proposal")) return Konteks.PROPOSAL
        if (t.contains("resensi") || t.contains("ulasan")) return Konteks.RESENSI

        // 6. DEFAULT (Jika tidak ada keyword khusus di atas)
        return Konteks.DEFAULT
    }
}
