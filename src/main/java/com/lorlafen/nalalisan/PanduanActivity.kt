/*
 * Shows the guide for one navigation entry chosen by the "jalur" extra, records Indonesian speech,
 * and turns the collected transcript into composed text for that entry's context. onCreate
 * resolves the entry, maps its konteks string to a Konteks, and then wires up the recognizer and
 * the buttons. A mic tap toggles mulaiDengar and stopDengar. While isListening is set, each final
 * result is appended to teksAkumulatif, and the recognizer is restarted 100 ms after every result
 * or error, so one session spans many recognizer runs. stopDengar hands off to proses, which runs
 * the detectors, AtomParser and Composer. The flags isListening, isMemproses and isModeEdit
 * together decide what a mic tap does.
 */
package com.lorlafen.nalalisan

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lorlafen.nalalisan.composer.Composer
import com.lorlafen.nalalisan.core.AtomParser
import com.lorlafen.nalalisan.core.Bahasa
import com.lorlafen.nalalisan.core.BahasaDetector
import com.lorlafen.nalalisan.core.Emosi
import com.lorlafen.nalalisan.core.EmosiDetector
import com.lorlafen.nalalisan.core.Konteks
import com.lorlafen.nalalisan.core.Navigasi
import com.lorlafen.nalalisan.core.NavigasiLoader

import java.util.Locale

class PanduanActivity : AppCompatActivity() {

    private lateinit var tvHasil: EditText
    private lateinit var tvStatus: TextView
    private lateinit var tvKonteks: TextView
    private lateinit var btnMic: ImageView
    private lateinit var btnCopy: Button
    private lateinit var btnUlangi: Button
    private lateinit var btnEdit: Button
    private lateinit var btnSave: Button

    private val parser = AtomParser()
    private val composer by lazy { Composer(this) }
    /**
     * NavigasiLoader loads on first use in onCreate. The detectors load only on the first proses
     * call, so that call also pays their loading cost.
     */
    private val navigasiLoader by lazy { NavigasiLoader(this).also { it.load() } }
    private val emosiDetector by lazy { EmosiDetector(this).also { it.load() } }
    private val bahasaDetector by lazy { BahasaDetector(this).also { it.load() } }
    /**
     * Holds the final results of the current session, each preceded by a space. It is cleared in
     * mulaiDengar, in resetSemua and at the end of proses.
     */
    private val teksAkumulatif = StringBuilder()
    private var isListening = false
    private var isMemproses = false
    private var isModeEdit = false
    private var konteksTerpilih: Konteks = Konteks.DEFAULT
    private var subJenisTerpilih: String? = null
    private var navigasiSkrg: Navigasi? = null
    private lateinit var speechRecognizer: SpeechRecognizer
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keeps the last posted restart so that it can be removed before a new one is posted, and also
     * on stop or destroy.
     */
    private var restartRunnable: Runnable? = null

    companion object {
        private const val REQ_MIC = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panduan)

        tvHasil   = findViewById(R.id.tvHasil)
        tvStatus  = findViewById(R.id.tvStatus)
        tvKonteks = findViewById(R.id.tvKonteks)
        btnMic    = findViewById(R.id.btnMic)
        btnCopy   = findViewById(R.id.btnCopy)
        btnUlangi = findViewById(R.id.btnUlangi)
        btnEdit   = findViewById(R.id.btnEdit)
        btnSave   = findViewById(R.id.btnSave)
        val tvJudul   = findViewById<TextView>(R.id.tvJudul)
        val tvPanduan = findViewById<TextView>(R.id.tvPanduan)
        val tvContoh  = findViewById<TextView>(R.id.tvContoh)

        tvHasil.movementMethod = ScrollingMovementMethod()

        // A missing extra becomes an empty string. A value such as "a/b/c" is split into three
        // segments and passed to cariJalur as varargs.
        val jalurStr = intent.getStringExtra("jalur") ?: ""
        val jalur = jalurStr.split("/").toTypedArray()
        val navigasi = navigasiLoader.cariJalur(*jalur)

        if (navigasi == null) {
            Toast.makeText(this, "Navigasi tidak ditemukan.", Toast.LENGTH_SHORT).show()
            finish(); return
        }

        navigasiSkrg       = navigasi
        tvJudul.text       = "${navigasi.ikon}  ${navigasi.nama.uppercase(Locale.getDefault())}"
        tvPanduan.text     = navigasi.panduan ?: "Ucapkan sesuai kebutuhan."
        tvContoh.text      = navigasi.contoh ?: ""
        // Any konteks string not listed here, including null, falls back to Konteks.DEFAULT.
        konteksTerpilih    = when (navigasi.konteks) {
            "PIDATO"           -> Konteks.PIDATO
            "NOTULEN"          -> Konteks.NOTULEN
            "ARTIKEL"          -> Konteks.ARTIKEL
            "SURAT_BISNIS"     -> Konteks.SURAT_BISNIS
            "CHAT"             -> Konteks.CHAT
            "EMAIL"            -> Konteks.EMAIL
            "IKLAN"            -> Konteks.IKLAN
            "NOVEL"            -> Konteks.NOVEL
            "PUISI"            -> Konteks.PUISI
            "SKRIP"            -> Konteks.SKRIP
            "LAPORAN"          -> Konteks.LAPORAN
            "SURAT_DINAS"      -> Konteks.SURAT_DINAS
            "CAPTION"          -> Konteks.CAPTION
            "SURAT_ORGANISASI" -> Konteks.SURAT_ORGANISASI
            else               -> Konteks.DEFAULT
        }
        subJenisTerpilih   = navigasi.subJenis

        // konteksTerpilih and subJenisTerpilih are assigned before this check, but the activity
        // finishes anyway when the entry has no guide.
        if (!navigasi.punyaPanduan) {
            Toast.makeText(this, "Jenis ini belum punya panduan.", Toast.LENGTH_SHORT).show()
            finish(); return
        }
        // The dialog cannot be cancelled, so the user must pick an item. "link" opens the URL on
        // top of this activity, "generik" only shows a toast, and any other aksi value simply
        // closes the dialog.
        if (navigasi.punyaPilihanKhusus) tampilkanDialogPilihan(navigasi)

        findViewById<LinearLayout>(R.id.btnKembali).setOnClickListener { finish() }

        // The permission is requested once here, but mulaiDengar checks it again at every start,
        // so a denial only surfaces as a toast when the mic is tapped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.RECORD_AUDIO), REQ_MIC)
        }

        setupSpeechRecognizer()
        setupButtons()
    }

    private fun tampilkanDialogPilihan(nav: Navigasi) {
        val nama = nav.pilihan.map { it.nama }.toTypedArray()
        AlertDialog.Builder(this).setTitle("Pilih Mode")
            .setItems(nama) { _, i ->
                val p = nav.pilihan[i]
                when (p.aksi) {
                    "link"    -> { p.url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
                    "generik" -> Toast.makeText(this, "Mode Generik: tekan mic untuk bicara", Toast.LENGTH_SHORT).show()
                }
            }
            .setCancelable(false)
            .show()
    }

    private fun setupSpeechRecognizer() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(p: Bundle?) {
                // The status updates are guarded by isListening so that callbacks arriving after
                // stopDengar do not overwrite the "Memproses" status.
                if (isListening) tvStatus.text = "🎤 Siap mendengar..."
            }
            override fun onBeginningOfSpeech() {
                if (isListening) tvStatus.text = "🔴 Mendengarkan..."
            }
            override fun onRmsChanged(v: Float) {}
            override fun onBufferReceived(b: ByteArray?) {}
            override fun onEndOfSpeech() {
                if (isListening) tvStatus.text = "🔴 Masih mendengar..."
            }

            // While listening, every error (for example a recognizer timeout) leads to a restart,
            // so silence does not end the session. Errors after a stop are ignored.
            override fun onError(error: Int) {
                if (isListening) restartDengar()
            }

            // Only the top hypothesis, hasil[0], is kept. It is appended whether or not
            // isListening is set, so a result that arrives after stopListening still reaches
            // proses.
            override fun onResults(r: Bundle?) {
                val hasil = r?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!hasil.isNullOrEmpty()) {
                    teksAkumulatif.append(" ").append(hasil[0])
                    tvHasil.setText(teksAkumulatif.toString().trim())
                }
                if (isListening) restartDengar()
            }

            // The partial text is shown but never stored. For example, a buffer " halo" with the
            // partial "apa kabar" displays "halo apa kabar", and the next final result replaces
            // it.
            override fun onPartialResults(partial: Bundle?) {
                if (!isListening) return
                val hasil = partial?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!hasil.isNullOrEmpty()) {
                    tvHasil.setText((teksAkumulatif.toString() + " " + hasil[0]).trim())
                }
            }

            override fun onEvent(t: Int, p: Bundle?) {}
        })
    }

    private fun setupButtons() {
        // Taps are ignored while processing, and they are refused with a toast in edit mode.
        // Otherwise the tap toggles listening.
        btnMic.setOnClickListener {
            if (isMemproses) return@setOnClickListener
            if (isModeEdit) {
                Toast.makeText(this, "Selesai edit dulu sebelum bicara lagi", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!isListening) mulaiDengar() else stopDengar()
        }

        btnEdit.setOnClickListener { aktifkanModeEdit() }

        // Save only leaves edit mode. The edited text lives in tvHasil alone, and copy reads it
        // from there.
        btnSave.setOnClickListener {
            matikanModeEdit()
            Toast.makeText(this, "✅ Perubahan tersimpan", Toast.LENGTH_SHORT).show()
        }

        // Copy reads the field rather than teksAkumulatif, so it includes manual edits and any
        // partial text on screen. An empty field does nothing.
        btnCopy.setOnClickListener {
            val txt = tvHasil.text.toString()
            if (txt.isNotEmpty()) {
                val cb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                cb.setPrimaryClip(ClipData.newPlainText("Nalalisan", txt))
                Toast.makeText(this, "✅ Tersalin!", Toast.LENGTH_SHORT).show()
            }
        }

        // The buffer and flags are reset first, so the new session starts from empty text.
        btnUlangi.setOnClickListener { resetSemua(); mulaiDengar() }
    }

    /**
     * The EditText is normally not focusable. Enabling focus and the cursor lets the user type
     * into it, and the Edit and Save buttons swap visibility.
     */
    private fun aktifkanModeEdit() {
        isModeEdit = true
        tvHasil.isFocusable = true
        tvHasil.isFocusableInTouchMode = true
        tvHasil.isCursorVisible = true
        tvHasil.requestFocus()
        btnEdit.visibility = View.GONE
        btnSave.visibility = View.VISIBLE
        tvStatus.text = "✏️ Mode Edit — ubah teks langsung"
    }

    private fun matikanModeEdit() {
        isModeEdit = false
        tvHasil.isFocusable = false
        tvHasil.isFocusableInTouchMode = false
        tvHasil.isCursorVisible = false
        btnEdit.visibility = View.VISIBLE
        btnSave.visibility = View.GONE
        tvStatus.text = "✅ Selesai. Tap mic untuk ulangi."
    }

    private fun resetSemua() {
        isListening = false
        isMemproses = false
        isModeEdit = false

        // cancel rather than stopListening, so the recognizer delivers no further result that
        // would refill the buffer just cleared. A pending restart or proses is dropped too.
        handler.removeCallbacksAndMessages(null)
        // Hard cancel - pastikan benar-benar berhenti
        speechRecognizer.cancel()

        teksAkumulatif.clear()
        tvHasil.setText("")
        tvHasil.isFocusable = false
        tvHasil.isFocusableInTouchMode = false
        tvHasil.isCursorVisible = false
        btnEdit.visibility = View.VISIBLE
        btnSave.visibility = View.GONE
        // The label goes back to showing only the context, dropping the emotion and language info
        // from the last proses.
        tvKonteks.text = "Konteks: ${konteksTerpilih.nama}"
        tvStatus.text  = "Tekan mic untuk bicara"
    }

    private fun mulaiDengar() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Izin mic belum diberikan", Toast.LENGTH_SHORT).show()
            return
        }
        // Each session starts with an empty buffer, so text from an earlier run is not carried
        // over.
        teksAkumulatif.clear()
        isListening = true
        tvHasil.setText("")
        tvStatus.text = "🔴 Mendengarkan... (tap mic untuk stop)"
        startListeningInternal()
    }

    private fun startListeningInternal() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "id-ID")
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            // These silence and length extras are hints to the recognition service. The restart
            // loop in onResults and onError keeps the session going whatever length the service
            // actually uses.
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 30000L)
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 30000L)
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 30000L)
        }
        speechRecognizer.startListening(intent)
    }

    private fun restartDengar() {
        // The pending restart is removed before a new one is posted, so a result and an error
        // arriving close together start only one new run. The runnable checks isListening again
        // because a stop can land within the 100 ms.
        if (!isListening) return
        restartRunnable?.let { handler.removeCallbacks(it) }
        restartRunnable = Runnable { if (isListening) startListeningInternal() }
        handler.postDelayed(restartRunnable!!, 100)
    }

    /**
     * isListening is cleared first so the final onResults or onError after stopListening does not
     * restart. proses runs 500 ms later so that last final result can still be appended to
     * teksAkumulatif; isMemproses is set meanwhile, so a mic tap in those 500 ms is ignored.
     */
    private fun stopDengar() {
        isListening = false
        restartRunnable?.let { handler.removeCallbacks(it) }
        speechRecognizer.stopListening()
        tvStatus.text = "⏳ Memproses..."
        isMemproses = true
        // isMemproses is cleared inside the runnable just before proses is called, because proses
        // returns at once while that flag is true.
        handler.postDelayed({ isMemproses = false; proses() }, 500)
    }

    private fun proses() {
        // This guard makes proses run once at a time. The flag is cleared again on both exit
        // paths.
        if (isMemproses) return
        isMemproses = true

        val input = teksAkumulatif.toString().trim()
        // This happens, for example, when the user stops before any final result arrived; the
        // screen simply returns to idle.
        if (input.isEmpty()) {
            tvStatus.text = "Tekan mic untuk bicara"
            isMemproses = false
            return
        }

        // A failing detector falls back to a default Emosi() or to Bahasa.ID, so composition still
        // proceeds.
        val emosi = try { emosiDetector.deteksi(input) } catch (e: Exception) { Emosi() }
        val bahasa = try { bahasaDetector.deteksi(input) } catch (e: Exception) { Bahasa.ID }
        tvKonteks.text = "Konteks: ${konteksTerpilih.nama}  |  Emosi: ${emosi.deskripsi()}  |  Bahasa: ${bahasa.nama}"

        // Atoms are parsed from the raw input, while data is the cleaned text; the composer
        // receives both.
        val atoms = parser.parse(input)
        val data  = parser.bersihkanTeks(input)

        // NOVEL uses a separate compose method that takes no sub-type. Every other context goes
        // through composeTeks together with subJenisTerpilih.
        val teks = if (konteksTerpilih == Konteks.NOVEL)
            composer.composeBridgeNovel(emosi, atoms, data)
        else
            composer.composeTeks(konteksTerpilih, emosi, atoms, data, subJenisTerpilih)

        tvHasil.setText(teks)
        tvStatus.text = "✅ Selesai. Tap ✏️ EDIT untuk ubah, atau tap mic untuk ulangi."
        // After this the composed output exists only in tvHasil.
        teksAkumulatif.clear()
        isMemproses = false
    }

    override fun onDestroy() {
        super.onDestroy()
        restartRunnable?.let { handler.removeCallbacks(it) }
        // The isInitialized check covers activities that finished in onCreate before
        // setupSpeechRecognizer ran, for example when no navigation entry was found.
        if (::speechRecognizer.isInitialized) speechRecognizer.destroy()
    }
}
