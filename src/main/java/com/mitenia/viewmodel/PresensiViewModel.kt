/*
 * Holds the attendance screen state as StateFlows, backed by a stored session and a local history
 * store. Login saves the account with its username and password, then loads the class list.
 * Loading and QR submission each retry once through relogin when the API reports an expired
 * session, using the stored credentials to get a fresh token. A successful submission adds a
 * history entry and reloads the class list.
 */
package com.mitenia.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitenia.model.Akun
import com.mitenia.model.KelasPresensi
import com.mitenia.model.Riwayat
import com.mitenia.model.RiwayatStore
import com.mitenia.model.SesiStore
import com.mitenia.model.UcApi
import com.mitenia.model.pilihKelas
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * State screen Presensi: daftar kelas presensi dan riwayat presensi sukses lokal.
 * Kode QR dikirim lewat UcApi.kirimPresensi.
 */
class PresensiViewModel(application: Application) : AndroidViewModel(application) {

    private val store = SesiStore(application)
    private val riwayatStore = RiwayatStore(application)

    /**
     * History is read from the store once, at construction. After that it changes only through the
     * list returned by tambah, or when hapusRiwayat clears it.
     */
    private val _riwayat = MutableStateFlow(riwayatStore.semua())
    val riwayat: StateFlow<List<Riwayat>> = _riwayat.asStateFlow()

    private val _daftarKelas = MutableStateFlow<List<KelasPresensi>>(emptyList())
    val daftarKelas: StateFlow<List<KelasPresensi>> = _daftarKelas.asStateFlow()

    private val _memuat = MutableStateFlow(false)
    val memuat: StateFlow<Boolean> = _memuat.asStateFlow()

    private val _pesan = MutableStateFlow<String?>(null)
    val pesan: StateFlow<String?> = _pesan.asStateFlow()

    private val _berhasil = MutableStateFlow<String?>(null)
    val berhasil: StateFlow<String?> = _berhasil.asStateFlow()

    /**
     * This starts from the saved session and is null when nobody is logged in. In that case the
     * init call to muatPresensi returns without doing anything.
     */
    private val _akun = MutableStateFlow(store.muat())
    val akun: StateFlow<Akun?> = _akun.asStateFlow()

    init {
        muatPresensi()
    }

    /** Login ke UC, simpan sesi beserta kredensial, lalu muat presensi. */
    fun login(username: String, password: String) {
        _memuat.value = true
        _pesan.value = null
        viewModelScope.launch {
            val hasil = UcApi.login(username, password)
            // The loading flag is cleared before the result is handled. On success, muatPresensi
            // sets it to true again while the list reloads.
            _memuat.value = false
            hasil
                .onSuccess { akun ->
                    store.simpan(akun, username, password)
                    _akun.value = akun
                    muatPresensi()
                }
                .onFailure { _pesan.value = it.message ?: "Login gagal." }
        }
    }

    fun keluar() {
        // Only the session and the class list are cleared; the local history is kept.
        store.hapus()
        _akun.value = null
        _daftarKelas.value = emptyList()
    }

    fun muatPresensi() {
        // The account is read from the store rather than from _akun, so a token saved by relogin
        // is the one used.
        val akun = store.muat() ?: return
        _memuat.value = true
        viewModelScope.launch {
            var hasil = UcApi.presensi(akun.token)
            // Only SesiHabisException triggers the single retry; any other failure goes straight
            // to pesan. If relogin returns no token, coba turns the result into a
            // SesiHabisException asking the user to log in again.
            if (hasil.exceptionOrNull() is UcApi.SesiHabisException) {
                hasil = coba(::relogin) { token -> UcApi.presensi(token) }
            }
            hasil
                .onSuccess { _daftarKelas.value = it }
                .onFailure { _pesan.value = it.message ?: "Gagal memuat presensi." }
            _memuat.value = false
        }
    }

    /** Kirim hasil scan QR, tampilkan pesan sukses/gagal, dan catat riwayat. */
    fun kirimQr(kode: String, kelas: KelasPresensi? = null, cara: String = "Pindai") {
        if (kode.isBlank()) return
        // A blank code or a missing session returns silently, without changing memuat or pesan.
        val akun = store.muat() ?: return
        _memuat.value = true
        _pesan.value = null
        viewModelScope.launch {
            var hasil = UcApi.kirimPresensi(akun.token, kode, akun.regId)
            if (hasil.exceptionOrNull() is UcApi.SesiHabisException) {
                // The retry sends the same kode and regId, with only the token replaced.
                hasil = coba(::relogin) { token ->
                    UcApi.kirimPresensi(token, kode, akun.regId)
                }
            }
            _memuat.value = false
            hasil
                .onSuccess { pesan ->
                    _berhasil.value = pesan
                    // The entry is recorded before the list is reloaded. When no kelas was passed,
                    // pilihKelas picks from the list as it stood at submission.
                    catatRiwayat(kode, kelas, cara)
                    muatPresensi()
                }
                .onFailure { _pesan.value = it.message ?: "Presensi gagal." }
        }
    }

    fun hapusRiwayat() {
        riwayatStore.hapusSemua()
        _riwayat.value = emptyList()
    }

    private fun catatRiwayat(kode: String, kelas: KelasPresensi?, cara: String) {
        val sekarang = Date()
        // Without an explicit class, one is picked from the loaded list by the current English
        // weekday name and time; if none matches, kelas is stored as an empty string.
        val dipakai = kelas ?: pilihKelas(
            _daftarKelas.value,
            SimpleDateFormat("EEEE", Locale.ENGLISH).format(sekarang),
            SimpleDateFormat("HH:mm:ss", Locale.US).format(sekarang)
        )
        // The store returns the updated list, which replaces the flow value directly.
        _riwayat.value = riwayatStore.tambah(
            Riwayat(
                kode = kode,
                tanggal = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(sekarang),
                kelas = dipakai?.let { "${it.kode} - ${it.mataKuliah}" } ?: "",
                cara = cara
            )
        )
    }

    fun bersihkanPesan() { _pesan.value = null }
    fun tutupBerhasil() { _berhasil.value = null }
    /** Tampilkan pesan tanpa menyimpan/mengirim apa pun. */
    fun tampilkanPesan(msg: String) { _pesan.value = msg }

    private suspend fun relogin(): String? {
        // This returns null when no credentials are stored or the login fails, and the reason for
        // the failure is dropped. The new token is saved so that later store.muat calls use it.
        val (u, p) = store.kredensial() ?: return null
        val baru = UcApi.login(u, p).getOrNull() ?: return null
        store.perbaruiToken(baru.token)
        return baru.token
    }

    /** Login ulang, lalu jalankan aksi lagi dengan token baru. */
    private suspend fun <T> coba(
        reAuth: suspend () -> String?,
        aksi: suspend (String) -> Result<T>
    ): Result<T> {
        // A null token from reAuth becomes a SesiHabisException, so the caller's onFailure shows
        // that message.
        val token = reAuth() ?: return Result.failure(
            UcApi.SesiHabisException("Sesi habis, silakan login lagi.")
        )
        return aksi(token)
    }
}
