package com.talnotec.app.main.navigation

/**
 * The in-app routes. A route uri is the raw value, optionally followed by "/<assetId>"
 * (see NavigationRouter.routeTo); the drawer's uri_item_* strings use these raw values.
 */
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
