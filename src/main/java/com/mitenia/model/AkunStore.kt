/*
 * Stores one username and password pair in the preferences that prefsTerenkripsi opens as
 * "akun_uc". simpan writes both keys in a single edit, and muat returns them with an absent or
 * null value read as empty.
 */
package com.mitenia.model

import android.content.Context

/** Username dan password akun UC Cloud — dienkripsi seperti [SesiStore]. */
class AkunStore(context: Context) {
    private val prefs = prefsTerenkripsi(context, "akun_uc")

    /** ("", "") bila belum ada yang disimpan. */
    fun muat(): Pair<String, String> =
        (prefs.getString("username", "") ?: "") to (prefs.getString("password", "") ?: "")

    fun simpan(username: String, password: String) {
        prefs.edit().putString("username", username).putString("password", password).apply()
    }
}
