/*
 * Turns an index into a key by applying key to items[index].
 */
package com.bridanor.app.ui.screens

class PiketScreenItemsKeyByIndex(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
