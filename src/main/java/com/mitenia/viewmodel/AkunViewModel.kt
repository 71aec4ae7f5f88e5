/*
 * Keeps the account username and password as StateFlows, loads them from AkunStore once when
 * constructed, and writes them back only when simpan is called. Each edit also clears tersimpan,
 * so the UI can tell a finished save from unsaved changes.
 */
package com.mitenia.viewmodel

import android.app.Application
import com.mitenia.model.AkunStore
import java.io.IOException
import java.security.GeneralSecurityException
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mengelola akun UC Cloud: muat/simpan username dan password.
 * Konstruktor dapat melempar IOException/GeneralSecurityException saat membuat AkunStore.
 */
class AkunViewModel @Throws(IOException::class, GeneralSecurityException::class) constructor(
    application: Application,
) : AndroidViewModel(application) {

    private val store = AkunStore(application)

    private val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    /** Penanda bahwa akun baru saja disimpan. */
    private val _tersimpan = MutableStateFlow(false)
    val tersimpan: StateFlow<Boolean> = _tersimpan.asStateFlow()

    /**
     * This runs after store is assigned, because initializers run in declaration order. muat
     * returns a pair that is split into username and password.
     */
    init {
        val (u, p) = store.muat()
        _username.value = u
        _password.value = p
    }

    fun ubahUsername(v: String) { _username.value = v; _tersimpan.value = false }
    fun ubahPassword(v: String) { _password.value = v; _tersimpan.value = false }

    /**
     * tersimpan becomes true only if store.simpan returns without throwing.
     */
    fun simpan() {
        store.simpan(_username.value, _password.value)
        _tersimpan.value = true
    }
}
