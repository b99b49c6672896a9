/*
 * Holds a category's id and display name as listed by the panel.
 */
package com.brarario.ultra

data class Category(val id: String, val name: String)
