/*
 * Draws the whole UI: a Scaffold whose bottom bar has one item per MenuItem and whose body shows
 * the selected tab's screen. The screens read StateFlows from PresensiViewModel, and from
 * AkunViewModel for the typed credentials, through collectAsState. They send user actions back as
 * view-model calls, and nothing here touches the network. PresensiViewModel's error and success
 * texts each open a dialog over whichever tab is showing.
 */
package com.mitenia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.mitenia.viewmodel.AkunViewModel
import com.mitenia.viewmodel.PresensiViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** NavigationBar dengan satu tab per [MenuItem], Beranda lebih dulu; pesan tampil di atas tab mana pun. */
@Composable
fun Aplikasi(
    presensi: PresensiViewModel = viewModel(),
    akun: AkunViewModel = viewModel(),
) {
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation; a first
    // start opens Beranda.
    var tab by rememberSaveable { mutableStateOf(MenuItem.Beranda) }
    Scaffold(bottomBar = {
        NavigationBar {
            // The order of entries sets the order of the bar's items. The when below has no else,
            // so a new MenuItem won't compile until it gets an icon.
            MenuItem.entries.forEach { m ->
                val ikon = when (m) {
                    MenuItem.Beranda -> Icons.Filled.Home
                    MenuItem.Presensi -> Icons.Filled.CheckCircle
                    MenuItem.Kehadiran -> Icons.Filled.DateRange
                    MenuItem.Akun -> Icons.Filled.Person
                }
                NavigationBarItem(
                    selected = tab == m,
                    onClick = { tab = m },
                    icon = { Icon(ikon, contentDescription = null) },
                    label = { Text(m.label) }
                )
            }
        }
    }) { padding ->
        Box(Modifier.padding(padding)) {
            when (tab) {
                // Beranda's callback only sets this same tab state, so the bar and the body can't
                // disagree about which screen is open.
                MenuItem.Beranda -> BerandaScreen(onBukaPemindai = { tab = MenuItem.Presensi })
                MenuItem.Presensi -> PresensiScreen(presensi)
                MenuItem.Kehadiran -> KehadiranScreen(presensi)
                MenuItem.Akun -> AkunScreen(akun, presensi)
            }
        }
    }
    // Each non-null value opens its own dialog, so if both are set, two dialogs show at once.
    val pesan by presensi.pesan.collectAsState()
    val berhasil by presensi.berhasil.collectAsState()
    pesan?.let { Pesan(it, presensi::bersihkanPesan) }
    berhasil?.let { Pesan(it, presensi::tutupBerhasil) }
}

@Composable
private fun Pesan(teks: String, tutup: () -> Unit) {
    // Tapping outside, back and OK all call tutup, which clears the value in the view model;
    // otherwise the dialog would come back on the next recomposition.
    AlertDialog(
        onDismissRequest = tutup,
        confirmButton = { TextButton(onClick = tutup) { Text("OK") } },
        text = { Text(teks) }
    )
}

/** Kolom isi layar tab: penuh, dapat digulir, bertepi 16dp. */
@Composable
private fun Layar(content: @Composable () -> Unit) = Column(
    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp)
) { content() }

/**
 * Uses the device's default time zone. Locale.US keeps the digits ASCII on any device language,
 * giving "09:05:00", and a new formatter per call avoids sharing a SimpleDateFormat between
 * threads.
 */
private fun sekarang(pola: String) = SimpleDateFormat(pola, Locale.US).format(Date())

/**
 * Kolom kode QR (pengganti pemindai kamera, seperti pemindai yang mengetikkan kodenya),
 * daftar kelas dengan kelas yang sedang berlangsung ditandai, dan riwayat presensi.
 */
@Composable
fun PresensiScreen(vm: PresensiViewModel) = Layar {
    val daftarKelas by vm.daftarKelas.collectAsState()
    val riwayat by vm.riwayat.collectAsState()
    val memuat by vm.memuat.collectAsState()
    var kode by rememberSaveable { mutableStateOf("") }
    OutlinedTextField(kode, { kode = it }, label = { Text("Kode QR") }, singleLine = true)
    Button(onClick = { vm.kirimQr(kode) }) { Text("Kirim") }
    if (memuat) LinearProgressIndicator(Modifier.fillMaxWidth())
    // Read once per composition, so the "Sedang berlangsung" mark changes only when the screen
    // recomposes, not as the clock passes a slot's start or end.
    val jam = sekarang("HH:mm:ss")
    daftarKelas.forEach { k ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                Text(k.mataKuliah, style = MaterialTheme.typography.titleMedium)
                Text("${k.kode} · ${k.kelas} · ${k.hari} ${k.jam}")
                Text("Hadir ${k.totalHadir}/${k.totalSesi}")
                if (k.sedangBerlangsung(jam)) Text("Sedang berlangsung", color = MaterialTheme.colorScheme.primary)
            }
        }
    }
    Text("Riwayat", style = MaterialTheme.typography.titleMedium)
    riwayat.forEach { r -> Text("${r.tanggal} · ${r.kelas}\n${r.kode} · ${r.cara}") }
    OutlinedButton(onClick = vm::hapusRiwayat) { Text("Hapus riwayat") }
}

/** Rekap kehadiran tiap kelas beserta status setiap sesinya. */
@Composable
fun KehadiranScreen(vm: PresensiViewModel) = Layar {
    val daftarKelas by vm.daftarKelas.collectAsState()
    // Each session's status is judged from this date, this time and its class's jamSelesai.
    // Example: an unattended session dated today with end 11:00:00 is BelumCheckIn at 10:59:59 and
    // Absen at 11:00:00. An attended session is Hadir at any time.
    val hariIni = sekarang("yyyy-MM-dd")
    val jam = sekarang("HH:mm:ss")
    daftarKelas.forEach { k ->
        Text("${k.mataKuliah} · ${k.totalHadir}/${k.totalSesi}", style = MaterialTheme.typography.titleMedium)
        k.sesi.forEach { s ->
            Text("${s.tanggal} ${s.jamMulai} · ${s.status(hariIni, jam, k.jamSelesai).name}")
        }
    }
}

/** Simpan username/password lalu login; setelah login: nama, NIM, dan tombol Keluar. */
@Composable
fun AkunScreen(akunVm: AkunViewModel, presensi: PresensiViewModel) = Layar {
    val akun by presensi.akun.collectAsState()
    val username by akunVm.username.collectAsState()
    val password by akunVm.password.collectAsState()
    // Logged in means akun is non-null. The let block ends with Button, which returns Unit, so run
    // is reached only when akun is null, never after the profile is drawn.
    akun?.let {
        Text(it.nama, style = MaterialTheme.typography.titleLarge)
        Text("NIM ${it.nim}")
        Button(onClick = presensi::keluar) { Text("Keluar") }
    } ?: run {
        OutlinedTextField(username, akunVm::ubahUsername, label = { Text("Username") })
        OutlinedTextField(password, akunVm::ubahPassword, label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation())
        // Saving comes before login, and login gets the username and password collected in this
        // composition, the same values shown in the fields.
        Button(onClick = {
            akunVm.simpan()
            presensi.login(username, password)
        }) { Text("Simpan & masuk") }
    }
}
