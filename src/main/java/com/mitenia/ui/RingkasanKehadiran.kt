/*
 * Immutable value of course, room and schedule text plus counts hadir and totalSesi.
 */
package com.mitenia.ui

data class RingkasanKehadiran(
    val mataKuliah: String,
    val ruang: String,
    val jadwal: String,
    val hadir: Int,
    val totalSesi: Int
)
