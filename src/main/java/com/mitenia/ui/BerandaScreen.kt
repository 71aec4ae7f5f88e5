/*
 * Lays out a stateless attendance home screen as one vertical column: a title, an instruction
 * line, a bordered card that reserves space for a camera scanner, and a button. It holds no state,
 * and its only output is a call to onBukaPemindai on each button tap, so the caller decides what
 * opening the scanner does.
 */
package com.mitenia.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BerandaScreen(onBukaPemindai: () -> Unit) {
    // Padding is applied after fillMaxSize, so the 16dp inset sits inside the full screen;
    // spacedBy adds 16dp between neighbouring children only, not before the first.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Presensi Kelas",
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = "Arahkan kamera ke QR presensi yang ditampilkan di kelas.",
            style = MaterialTheme.typography.bodyMedium
        )

        PemindaiQrPlaceholder()

        Button(
            onClick = onBukaPemindai,
            content = {
                Text("Buka Pemindai QR")
            }
        )
    }
}

@Composable
private fun PemindaiQrPlaceholder() {
    // heightIn keeps the card at least 280dp tall even though its text needs less, and longer
    // content can still grow it.
    OutlinedCard(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 280.dp),
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.primary),
        content = {
            Text(
                text = "Integrasi kamera & pemindai QR dapat diletakkan di area ini",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(16.dp)
            )
        }
    )
}
