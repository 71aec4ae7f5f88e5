package com.mitenia

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import com.mitenia.stubs.KeystoreStandIn
import java.security.Security

/** The tests' Application (robolectric.properties): a fresh Keystore stand-in for each test. */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Security.removeProvider("AndroidKeyStore")
        KeystoreStandIn.keys.clear()
        Security.addProvider(KeystoreStandIn())
        // lifecycle keeps the first test's Application in a static factory; drop it.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}
