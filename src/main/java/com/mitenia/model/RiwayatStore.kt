/*
 * Keeps the history list as one JSON string under the key "data" in a private preferences file,
 * rewriting the whole list on each addition.
 */
package com.mitenia.model

import android.content.Context

/** Menyimpan riwayat presensi (SharedPreferences biasa — tidak dienkripsi). */
class RiwayatStore(context: Context) {
    private val prefs =
        context.getSharedPreferences("riwayat_presensi", Context.MODE_PRIVATE)

    fun semua(): List<Riwayat> =
        Riwayat.dariTeks(prefs.getString("data", "[]") ?: "[]")

    fun tambah(r: Riwayat): List<Riwayat> {
        // Newest record goes first.
        val baru = listOf(r) + semua()
        prefs.edit().putString("data", Riwayat.keTeks(baru)).apply()
        return baru
    }

    fun hapusSemua() { prefs.edit().remove("data").apply() }
}
