/*
 * Wall posts provider for the fan wall that picks its wall name and its shared posts list at
 * construction, from NavigationDrawerFragment's premium flag.
 */
package com.talnotec.app.main.fanwall

import com.talnotec.app.main.navigation.NavigationDrawerFragment.Companion.isPremiumWall
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.main.wallbase.WallPostsProvider

class FanWallProvider(presenter: FanWallPresenter) : WallPostsProvider(
    presenter,
    if (isPremiumWall()) "premium" else "fan",
    if (isPremiumWall()) WallBaseProvider.postsListPremiumWall else WallBaseProvider.postsListFanWall
)
