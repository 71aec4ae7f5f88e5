/*
 * Immutable value of three strings: course, time and room, compared by value.
 */
package com.mitenia.ui

data class SesiKelas(
    val mataKuliah: String,
    val jam: String,
    val ruang: String
)
