package com.mitenia.model

import org.json.JSONObject

/**
 * Representasi ringan satu sesi beserta status presensinya.
 */
data class SesiKehadiran(
    val tanggal: String,
    val jamMulai: String,
    val hadir: Boolean,      // is_attending == "1"
) {
    enum class Status { Hadir, Absen, BelumCheckIn }

    /**
     * Status sesi relatif terhadap waktu sekarang.
     * - Sudah presensi                              → Hadir
     * - Hari ini dan belum lewat jam selesai        → BelumCheckIn
     * - Selain itu                                  → Absen
     */
    fun status(hariIni: String, jamSekarang: String, slotSelesai: String): Status = when {
        // Recorded attendance wins regardless of date.
        hadir -> Status.Hadir
        // Times compare as strings, which follows clock order only when both use the same
        // zero-padded format, e.g. "09:30" < "10:00".
        tanggal == hariIni && jamSekarang < slotSelesai -> Status.BelumCheckIn
        else -> Status.Absen
    }

    companion object {
        fun dariJson(o: JSONObject) = SesiKehadiran(
            tanggal = o.optString("date"),
            jamMulai = o.optString("start_time"),
            hadir = o.optString("is_attending") == "1",
        )
    }
}
