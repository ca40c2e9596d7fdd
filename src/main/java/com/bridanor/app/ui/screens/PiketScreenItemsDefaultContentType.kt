package com.bridanor.app.ui.screens

object PiketScreenItemsDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
