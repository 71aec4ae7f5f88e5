/*
 * Four menu entries, each with a label equal to its name.
 */
package com.mitenia.ui

enum class MenuItem(val label: String) {
    Beranda("Beranda"),
    Presensi("Presensi"),
    Kehadiran("Kehadiran"),
    Akun("Akun")
}
