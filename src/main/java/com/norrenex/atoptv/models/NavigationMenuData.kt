/*
 * Pairs a menu title with an Int icon value; equality compares both.
 */
package com.norrenex.atoptv.models

data class NavigationMenuData(
    val navigationMenuTitle: String,
    val navigationMenuIcon: Int
)
