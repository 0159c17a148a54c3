package com.talnotec.app.main.navigation

/**
 * One drawer entry: its title, icon-font glyph, route uri and item id.
 */
data class MenuItem(val title: String, val icon: String, val uri: String, val id: Int)
