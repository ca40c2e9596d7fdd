package com.bridanor.app

import androidx.compose.runtime.DisposableEffectResult

class MainActivityMainScreenLambdaInlinedOnDisposeClosure7x0x1(
    private val listener: MainActivityMainScreenListenerClosure3x1x1
) : DisposableEffectResult {
    override fun dispose() {
        AgonApplication.exoPlayer.removeListener(listener)
    }
}
