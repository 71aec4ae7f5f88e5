/*
 * Keeps the account, its token and the login credentials in one encrypted SharedPreferences file,
 * with one string key per field. simpan writes all of them in one edit, perbaruiToken replaces
 * only the token, and hapus empties the file.
 */
package com.mitenia.model

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** SharedPreferences terenkripsi bernama [nama], dipakai juga oleh [AkunStore]. */
fun prefsTerenkripsi(context: Context, nama: String): SharedPreferences = EncryptedSharedPreferences.create(
        context,
        nama,
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

/** Penyimpanan sesi akun — dienkripsi dengan kunci dari Keystore Android. */
class SesiStore(context: Context) {
    private val prefs = prefsTerenkripsi(context, "sesi_uc")

    // Blank tokens count as no session, yet muat still returns an Akun for a blank, non-null
    // token.
    fun adaSesi(): Boolean = !prefs.getString("token", null).isNullOrBlank()

    fun muat(): Akun? {
        // Missing optional fields load as empty strings, so an Akun exists whenever a token is
        // stored.
        val token = prefs.getString("token", null) ?: return null
        return Akun(
            token = token,
            regId = prefs.getString("regId", "") ?: "",
            nama = prefs.getString("nama", "") ?: "",
            nim = prefs.getString("nim", "") ?: "",
            email = prefs.getString("email", "") ?: "",
            jurusan = prefs.getString("jurusan", "") ?: "",
            fakultas = prefs.getString("fakultas", "") ?: "",
            semester = prefs.getString("semester", "") ?: "",
            ipk = prefs.getString("ipk", "") ?: "",
        )
    }

    /** Kredensial login yang tersimpan, atau null bila belum ada. */
    fun kredensial(): Pair<String, String>? {
        // Both values must be present; a stored username without a password gives null.
        val u = prefs.getString("username", null) ?: return null
        val p = prefs.getString("password", null) ?: return null
        return u to p
    }

    fun simpan(akun: Akun, username: String, password: String) {
        // apply makes the values visible to this prefs instance at once but writes them to disk
        // asynchronously.
        prefs.edit()
            .putString("token", akun.token)
            .putString("regId", akun.regId)
            .putString("nama", akun.nama)
            .putString("nim", akun.nim)
            .putString("email", akun.email)
            .putString("jurusan", akun.jurusan)
            .putString("fakultas", akun.fakultas)
            .putString("semester", akun.semester)
            .putString("ipk", akun.ipk)
            .putString("username", username)
            .putString("password", password)
            .apply()
    }

    fun perbaruiToken(token: String) { prefs.edit().putString("token", token).apply() }

    // clear removes every key, including username and password, so kredensial returns null
    // afterwards.
    fun hapus() { prefs.edit().clear().apply() }
}
