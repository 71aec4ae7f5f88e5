/*
 * Robolectric tests that build PresensiViewModel and AkunViewModel directly on the test
 * Application and check what a fresh view model finds. The cases are a stored token the server
 * rejects, the loading flag after a check-in, and saved history and credentials. Each network test
 * starts its own UcServer and sets mitenia.api to its port.
 */
package com.mitenia.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.mitenia.model.Akun
import com.mitenia.model.Riwayat
import com.mitenia.model.RiwayatStore
import com.mitenia.model.SesiStore
import com.mitenia.stubs.UcServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the screen tests don't reach: re-login, and what is kept across a restart. */
@RunWith(RobolectricTestRunner::class)
class PresensiViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Polls the condition and idles the paused main looper between tries, since work posted to the
     * main thread runs only then. It fails after ten seconds.
     */
    private fun tunggu(syarat: () -> Boolean) {
        val batas = System.currentTimeMillis() + 10_000
        while (!syarat()) {
            check(System.currentTimeMillis() < batas) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun tokenDitolakLoginUlangSekaliDenganKredensialTersimpan() {
        val http = UcServer(3600).mulai(0)
        System.setProperty("mitenia.api", "http://localhost:${http.address.port}/")
        val store = SesiStore(app)
        // The server never issued "usang", so a filled list and a changed stored token can only
        // come from logging in again with the stored username and password.
        val usang = Akun("usang", "REG-1001", "", "", "", "", "", "", "")
        store.simpan(usang, "2301001", "rahasia1")
        val vm = PresensiViewModel(app)
        tunggu { vm.daftarKelas.value.isNotEmpty() }
        assertNotEquals("usang", store.muat()?.token)

        // With a wrong stored password, the re-login also fails. The test expects the /presensi
        // refusal "Sesi habis…" rather than the login's message.
        store.simpan(usang, "2301001", "salah")
        val gagal = PresensiViewModel(app)
        tunggu { gagal.pesan.value != null }
        assertEquals("Sesi habis, silakan login lagi.", gagal.pesan.value)
        http.stop(0)
    }

    @Test
    fun memuatSelesaiSetelahDaftarDimuatUlang() {
        val server = UcServer(3600)
        val http = server.mulai(0)
        System.setProperty("mitenia.api", "http://localhost:${http.address.port}/")
        val vm = PresensiViewModel(app)
        vm.login("2301001", "rahasia1")
        tunggu { !vm.memuat.value }
        assertNotEquals(emptyList<Any>(), vm.daftarKelas.value)
        vm.kirimQr(server.kodeHariIni())
        tunggu { !vm.memuat.value }
        // IF301 starts with one seeded attendance, so after checking in with today's code the
        // reloaded list shows 2.
        assertEquals(2, vm.daftarKelas.value.first { it.kode == "IF301" }.totalHadir)
        http.stop(0)
    }

    @Test
    fun riwayatTersimpanSampaiDihapus() {
        RiwayatStore(app).tambah(Riwayat("K1", "2026-12-16 08:00", "IF301 - Pemrograman Mobile", "Pindai"))
        val vm = PresensiViewModel(app)
        assertEquals("K1", vm.riwayat.value.single().kode)
        vm.hapusRiwayat()
        // A new view model reads from storage, so its empty list shows the clearing was persisted,
        // not just applied in memory.
        assertEquals(emptyList<Riwayat>(), PresensiViewModel(app).riwayat.value)
    }

    @Test
    fun akunTersimpanMunculLagiDiViewModelBaru() {
        AkunViewModel(app).apply {
            ubahUsername("2301001")
            ubahPassword("rahasia1")
            simpan()
        }
        val baru = AkunViewModel(app)
        assertEquals("2301001" to "rahasia1", baru.username.value to baru.password.value)
    }
}
