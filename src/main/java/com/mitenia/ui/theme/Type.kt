package com.mitenia.ui.theme

import androidx.compose.material3.Typography

/** Tipografi aplikasi: gaya bawaan Material 3. */
val UCTypography = Typography()
