package com.bridanor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ComposableSingletons.appContent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            AgonApplication.exoPlayer.stop()
        }
    }
}
