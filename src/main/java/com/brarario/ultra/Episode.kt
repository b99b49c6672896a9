/*
 * Holds one episode's id, number, title and ext, all as strings.
 */
package com.brarario.ultra

data class Episode(
    val id: String,
    val num: String,
    val title: String,
    val ext: String
)
