/*
 * Holds one student account as strings, built from a JSON object by the companion's dariJson,
 * which maps each API key onto a field.
 */
package com.mitenia.model

import org.json.JSONObject

/** Data akun mahasiswa. */
data class Akun(
    val token: String,
    val regId: String,
    val nama: String,
    val nim: String,
    val email: String,
    val jurusan: String,
    val fakultas: String,
    val semester: String,
    val ipk: String
) {
    /**
     * A JSON object without "token" makes getString throw a JSONException. Any other absent key
     * becomes an empty string, and the API's "username" value is stored as nim.
     */
    companion object {
        // Baca akun dari object JSON; hanya "token" yang wajib ada.
        fun dariJson(d: JSONObject) = Akun(
            token    = d.getString("token"),
            regId    = d.optString("reg_student_id"),
            nama     = d.optString("name"),
            nim      = d.optString("username"),
            email    = d.optString("email"),
            jurusan  = d.optString("major_ind"),
            fakultas = d.optString("faculty_ind"),
            semester = d.optString("current_semester"),
            ipk      = d.optString("current_cgpa")
        )
    }
}
