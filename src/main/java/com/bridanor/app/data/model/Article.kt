/*
 * One article entry: text keys for title and description, an icon string and a Long color.
 */
package com.bridanor.app.data.model

data class Article(
    val id: Int,
    val titleKey: String,
    val descKey: String,
    val icon: String,
    val color: Long,
)
