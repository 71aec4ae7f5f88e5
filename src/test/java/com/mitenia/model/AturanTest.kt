/*
 * JUnit tests of the model rules the screens rely on: session status from date, time and end time,
 * class choice by weekday and time, lenient parsing of server JSON, the Riwayat text round trip,
 * and Akun requiring a token.
 */
package com.mitenia.model

import com.mitenia.model.SesiKehadiran.Status
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules that the screens rest on: session status, class choice and the parsers. */
class AturanTest {
    @Test
    fun statusSesi() {
        val sesi = SesiKehadiran("2026-12-16", "09:00:00", hadir = false)
        assertEquals(Status.Hadir, sesi.copy(hadir = true).status("2026-12-20", "10:00:00", "11:00:00"))
        assertEquals(Status.BelumCheckIn, sesi.status("2026-12-16", "10:59:59", "11:00:00"))
        // At exactly the end time the session is already Absen, so BelumCheckIn holds only while
        // the time is strictly before the end.
        assertEquals(Status.Absen, sesi.status("2026-12-16", "11:00:00", "11:00:00"))
        assertEquals(Status.Absen, sesi.status("2026-12-15", "08:00:00", "11:00:00"))
    }

    @Test
    fun pilihKelasMenurutSlotLaluKelasPertamaHariItu() {
        fun kelas(kode: String, hari: String, mulai: String) =
            KelasPresensi(kode, "", "", "", hari, "$mulai:00:00", "$mulai:40:00", 0, 0, "")
        val daftar = listOf(kelas("A", "Monday", "08"), kelas("B", "Monday", "10"), kelas("C", "Tuesday", "10"))
        assertEquals("B", pilihKelas(daftar, "monday", "10:30:00")?.kode)
        // No slot covers 12:00, so the first class listed for that day is chosen; with no class
        // that day, as for Friday below, the result is null.
        assertEquals("A", pilihKelas(daftar, "Monday", "12:00:00")?.kode)
        assertNull(pilihKelas(daftar, "Friday", "10:30:00"))
    }

    @Test
    fun kelasDariJson() {
        val k = KelasPresensi.dariJson(JSONObject("""{"subject":" Basis Data ","total_attendance":"12","total_session":14}"""))
        // The subject is trimmed, a count sent as the string "12" is parsed, and a missing body
        // gives no sessions.
        assertEquals(listOf("Basis Data", 12, 14, emptyList<SesiKehadiran>()), listOf(k.mataKuliah, k.totalHadir, k.totalSesi, k.sesi))
        val s = KelasPresensi.dariJson(JSONObject("""{"total_attendance":"","body":[{"date":"2026-12-16","is_attending":"1"}]}"""))
        // An empty and a missing count both become 0, "1" in is_attending means attended, and a
        // missing start_time is empty.
        assertEquals(listOf(0, 0, listOf(SesiKehadiran("2026-12-16", "", true))), listOf(s.totalHadir, s.totalSesi, s.sesi))
    }

    @Test
    fun riwayatKeTeksDanKembali() {
        val daftar = listOf(Riwayat("K1", "2026-12-16 08:00", "IF301 - Mobile", "Pindai"), Riwayat("K\"2", "", "", ""))
        assertEquals(daftar, Riwayat.dariTeks(Riwayat.keTeks(daftar)))
        assertEquals(emptyList<Riwayat>(), Riwayat.dariTeks("bukan json"))
        // A JSON array whose items aren't objects, like text that isn't JSON, gives an empty list
        // instead of an exception.
        assertEquals(emptyList<Riwayat>(), Riwayat.dariTeks("[1]"))
    }

    @Test(expected = JSONException::class)
    fun akunTanpaTokenDitolak() {
        Akun.dariJson(JSONObject("""{"name":"Budi"}"""))
    }
}
