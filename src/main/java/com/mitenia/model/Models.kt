package com.mitenia.model

// Pilih kelas pada hari tertentu yang rentang jamnya mencakup `jam`;
// kalau tidak ada, ambil kelas pertama di hari itu.
fun pilihKelas(daftar: List<KelasPresensi>, hari: String, jam: String): KelasPresensi? {
    val hariItu = daftar.filter { it.hari.equals(hari, ignoreCase = true) }
    // String comparison orders times correctly only in zero-padded form like "09:25:00".
    return hariItu.firstOrNull { jam >= it.jamMulai && jam <= it.jamSelesai }
        ?: hariItu.firstOrNull()
}
