/*
 * Starts the Compose UI when the activity is created: the content is Aplikasi inside MiteNiaTheme,
 * and Aplikasi gets its view models from its default parameters.
 */
package com.mitenia

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.mitenia.ui.Aplikasi
import com.mitenia.ui.theme.MiteNiaTheme

/** Aktivitas utama (launcher): tema aplikasi dan empat tab menu. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MiteNiaTheme { Aplikasi() } }
    }
}
