package com.bridanor.app.ui.screens

object PiketScreenPiketScreenLambdaInlinedItemsDefaultClosure32x2x0x1 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?) = null
}
