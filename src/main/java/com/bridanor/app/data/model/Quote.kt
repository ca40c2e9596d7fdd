/*
 * A quote's text paired with the author it is attributed to.
 */
package com.bridanor.app.data.model

data class Quote(val text: String, val author: String)
