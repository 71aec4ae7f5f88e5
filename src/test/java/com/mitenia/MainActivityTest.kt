/*
 * Robolectric UI tests that drive MainActivity tab by tab against a UcServer started in-process.
 * Each test gets a new server and its own port, set as mitenia.api before any request. Helpers
 * wait for text, click by label and fill a field found by its label.
 */
package com.mitenia

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.mitenia.stubs.UcServer
import com.mitenia.ui.MenuItem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each screen job through MainActivity, against the campus server's stand-in on a free port. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()
    private val server = UcServer(3600)
    /**
     * Port 0 makes the OS choose a free port. Setting the property here works because UcApi reads
     * it on every request.
     */
    private val http = server.mulai(0).also {
        System.setProperty("mitenia.api", "http://localhost:${it.address.port}/")
    }

    @After
    fun henti() = http.stop(0)

    /**
     * Requests finish off the UI thread, so the helper waits up to ten seconds for the text to
     * appear instead of asserting at once. With substring set, it matches part of a node's text.
     */
    private fun tampil(teks: String, substring: Boolean = false) = ui.waitUntil(timeoutMillis = 10_000) {
        ui.onAllNodesWithText(teks, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun klik(teks: String) = ui.onNodeWithText(teks).performClick()

    private fun isi(kolom: String, teks: String) = ui.onNodeWithText(kolom).performTextReplacement(teks)

    private fun masuk(password: String) {
        klik("Akun")
        isi("Username", "2301001")
        isi("Password", password)
        klik("Simpan & masuk")
    }

    @Test
    fun empatTabDanBerandaMembukaPresensi() {
        MenuItem.entries.forEach { ui.onNodeWithText(it.label).assertExists() }
        klik("Buka Pemindai QR")
        ui.onNodeWithText("Kode QR").assertExists()
    }

    @Test
    fun loginSalahLaluBenarLaluKeluar() {
        masuk("salah")
        tampil("Username atau password salah.")
        klik("OK")
        masuk("rahasia1")
        tampil("NIM 2301001")
        ui.onNodeWithText("Budi Santoso").assertExists()
        klik("Presensi")
        tampil("Pemrograman Mobile")
        klik("Akun")
        klik("Keluar")
        klik("Presensi")
        ui.onNodeWithText("Pemrograman Mobile").assertDoesNotExist()
    }

    @Test
    fun presensiDenganKodeLaluRiwayatDihapus() {
        masuk("rahasia1")
        klik("Presensi")
        // Shows only because the server builds IF301's slot as the hour before and after the
        // moment it was created.
        tampil("Sedang berlangsung")
        isi("Kode QR", "TIDAKADA")
        klik("Kirim")
        tampil("Kode QR tidak dikenal.")
        klik("OK")
        isi("Kode QR", server.kodeHariIni())
        klik("Kirim")
        tampil("Presensi berhasil: IF301 - Pemrograman Mobile")
        klik("OK")
        tampil("IF301 - Pemrograman Mobile\n${server.kodeHariIni()} · Pindai", substring = true)
        // The server seeds IF301's oldest of three sessions as attended, so this check-in raises
        // the count from 1/3 to 2/3.
        tampil("Hadir 2/3")
        klik("Hapus riwayat")
        ui.onNodeWithText("· Pindai", substring = true).assertDoesNotExist()
    }

    @Test
    fun kehadiranMenampilkanStatusSesi() {
        masuk("rahasia1")
        tampil("NIM 2301001")
        klik("Kehadiran")
        // Today's unattended IF301 session is still before its slot end, older unattended ones are
        // past, and the seeded one is attended.
        listOf("· BelumCheckIn", "· Absen", "· Hadir").forEach { tampil(it, substring = true) }
    }
}
