/*
 * Holds one item's id, name, icon and ext; fav is mutable and defaults to false.
 */
package com.brarario.ultra

data class Item(
    val id: String,
    val name: String,
    val icon: String,
    val ext: String,
    var fav: Boolean = false
)
