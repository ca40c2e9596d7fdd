package com.bridanor.app.ui.screens

class PiketScreenPiketScreenLambdaInlinedItemsDefaultClosure32x2x0x2(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
