/*
 * Holds one drawer menu entry: its title, icon, uri and numeric id.
 */
package com.talnotec.app.main.navigation

data class MenuItem(val title: String, val icon: String, val uri: String, val id: Int)
