/*
 * Wraps the campus HTTP API in three suspend calls: login, fetching the attendance list, and
 * submitting a QR code. Each call returns a Result instead of throwing. All three go through
 * panggil, which does the blocking HttpURLConnection work on the IO dispatcher and adds a Bearer
 * header when a token is given. panggil passes a 2xx body to the call's own parser; any other
 * status becomes a failed Result holding SesiHabisException for 401 and IOException otherwise.
 */
package com.mitenia.model

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Klien API kampus. Alamat dasarnya diambil dari properti sistem "mitenia.api"
 * (bawaan http://localhost:8080/), jadi dapat diganti tanpa membangun ulang.
 */
object UcApi {
    /** HTTP 401: token tidak dikenal atau kedaluwarsa, atau login ditolak. */
    class SesiHabisException(message: String) : Exception(message)

    /**
     * A getter, so the property is read again on every request and a changed value takes effect
     * from the next call.
     */
    private val alamat: String get() = System.getProperty("mitenia.api", "http://localhost:8080/")

    suspend fun login(username: String, password: String): Result<Akun> =
        panggil("login", null, "username" to username, "password" to password) {
            Akun.dariJson(JSONObject(it))
        }

    suspend fun presensi(token: String): Result<List<KelasPresensi>> =
        panggil("presensi", token) { teks ->
            val arr = JSONArray(teks)
            (0 until arr.length()).map { KelasPresensi.dariJson(arr.getJSONObject(it)) }
        }

    suspend fun kirimPresensi(token: String, kode: String, regId: String): Result<String> =
        panggil("presensi", token, "code" to kode, "regId" to regId) {
            JSONObject(it).optString("message")
        }

    /** GET bila [form] kosong, selain itu POST form; pesan galat diambil dari "message" server. */
    private suspend fun <T> panggil(
        jalur: String,
        token: String?,
        vararg form: Pair<String, String>,
        baca: (String) -> T
    ): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            val c = URL(alamat + jalur).openConnection() as HttpURLConnection
            token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
            if (form.isNotEmpty()) {
                c.requestMethod = "POST"
                c.doOutput = true
                // Only values are URL-encoded and keys go as written; for example ("code" to "A
                // B") is sent as code=A+B.
                val isi = form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
                c.outputStream.use { it.write(isi.toByteArray()) }
            }
            val status = c.responseCode
            // HttpURLConnection gives the body on inputStream below 400 and on errorStream
            // otherwise; a null errorStream leaves the text empty.
            val teks = (if (status < 400) c.inputStream else c.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            if (status in 200..299) return@runCatching baca(teks)
            // A body that isn't JSON or has no "message" falls back to the status, so a plain 500
            // page gives "HTTP 500".
            val pesan = runCatching { JSONObject(teks).getString("message") }.getOrElse { "HTTP $status" }
            throw if (status == 401) SesiHabisException(pesan) else IOException(pesan)
        }
    }
}
