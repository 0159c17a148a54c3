/*
 * Lists the route names that routeTo accepts; each rawValue is the uri text before the first
 * slash.
 */
package com.talnotec.app.main.navigation

enum class Routes(val rawValue: String) {
    wall("wall"),
    fanwall("fanwall"),
    premiumwall("premiumwall"),
    notifications("notifications"),
    liveVideo("live"),
    liveArchives("livearchives"),
    photos("photos"),
    videos("videos"),
    music("music"),
    settings("settings"),
    logout("logout")
}
