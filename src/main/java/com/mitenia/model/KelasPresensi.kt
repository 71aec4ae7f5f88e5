package com.mitenia.model

import org.json.JSONObject

/**
 * Ringkasan kelas + daftar sesi kehadirannya.
 * Field mentah API diterjemahkan di [dariJson].
 */
data class KelasPresensi(
    val kode: String,                         // kode kelas
    val mataKuliah: String,                   // nama mata kuliah
    val kelas: String,                        // kode kelas paralel
    val tipe: String,                         // tipe kelas
    val hari: String,                         // nama hari
    val jamMulai: String,                     // "09:25:00"
    val jamSelesai: String,                   // "11:15:00"
    val totalHadir: Int,                      // berapa sesi sudah hadir
    val totalSesi: Int,                       // jumlah sesi
    val regId: String,                        // id registrasi
    val sesi: List<SesiKehadiran> = emptyList() // riwayat sesi
) {
    // Rentang waktu kelas dalam format singkat, mis. "09:25–11:15".
    val jam: String get() = jamMulai.take(5) + "–" + jamSelesai.take(5)

    // Apakah kelas berlangsung pada jam tertentu (pembanding string HH:mm:ss).
    fun sedangBerlangsung(jam: String): Boolean =
        jamMulai.isNotBlank() && jamSelesai.isNotBlank() &&
            jam >= jamMulai && jam <= jamSelesai

    companion object {
        // Terjemahkan object JSON kelas: ringkasan kelas + array "body" berisi sesi.
        fun dariJson(o: JSONObject): KelasPresensi {
            // A missing or non-array "body" gives null here, which yields an empty session list
            // instead of an error.
            val body = o.optJSONArray("body")
            val sesi = (0 until (body?.length() ?: 0)).map {
                // The !! cannot fail: the range is empty whenever body is null, so this only runs
                // on a real array.
                SesiKehadiran.dariJson(body!!.getJSONObject(it))
            }
            // optString accepts both string and numeric counts; a missing or unparsable count
            // becomes 0 rather than throwing, e.g. "12" gives 12 and "" gives 0.
            return KelasPresensi(
                kode       = o.optString("code"),
                // nama mata kuliah dibersihkan dari spasi di tepi
                mataKuliah = o.optString("subject").trim(),
                kelas      = o.optString("class"),
                tipe       = o.optString("class_type"),
                hari       = o.optString("day"),
                jamMulai   = o.optString("slot_start"),
                jamSelesai = o.optString("slot_end"),
                totalHadir = o.optString("total_attendance").toIntOrNull() ?: 0,
                totalSesi  = o.optString("total_session").toIntOrNull() ?: 0,
                regId      = o.optString("regId"),
                sesi       = sesi
            )
        }
    }
}
