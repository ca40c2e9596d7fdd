package com.bridanor.app.ui.screens

class PiketScreenPiketScreenLambdaInlinedItemsDefaultClosure32x2x0x3(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
