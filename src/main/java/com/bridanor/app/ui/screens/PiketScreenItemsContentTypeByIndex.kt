/*
 * Turns an index into a content type by applying contentType to items[index].
 */
package com.bridanor.app.ui.screens

class PiketScreenItemsContentTypeByIndex(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
