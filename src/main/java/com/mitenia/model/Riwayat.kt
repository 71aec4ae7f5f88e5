/*
 * Converts history records to and from one JSON array string, with four string fields per object;
 * dariTeks reads back what keTeks writes, in the same order.
 */
package com.mitenia.model

import org.json.JSONArray
import org.json.JSONObject

/** Riwayat presensi. */
data class Riwayat(
    val kode: String,
    val tanggal: String,
    val kelas: String,
    val cara: String,
) {
    companion object {
        fun keTeks(daftar: List<Riwayat>): String {
            val arr = JSONArray()
            daftar.forEach { r ->
                arr.put(JSONObject()
                    .put("kode", r.kode).put("tanggal", r.tanggal)
                    .put("kelas", r.kelas).put("cara", r.cara))
            }
            return arr.toString()
        }

        /**
         * Any parse error, such as malformed text or a non-object element, yields an empty list,
         * never a partial one.
         */
        fun dariTeks(teks: String): List<Riwayat> = runCatching {
            val arr = JSONArray(teks)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                Riwayat(o.optString("kode"), o.optString("tanggal"),
                    o.optString("kelas"), o.optString("cara"))
            }
        }.getOrElse { emptyList() }
    }
}
