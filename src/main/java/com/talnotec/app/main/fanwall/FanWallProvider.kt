package com.talnotec.app.main.fanwall

import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.main.wallbase.WallPostsProvider

/**
 * The fan wall's requests, or the premium wall's when the drawer reports the premium wall at
 * construction (the same moment the fragment fixes isPremiumWallBoolean). Its pages go to
 * WallBaseProvider.postsListFanWall or postsListPremiumWall.
 */
class FanWallProvider(presenter: FanWallPresenter) : WallPostsProvider(
    presenter,
    if (NavigationDrawerFragment.isPremiumWall()) "premium" else "fan",
    if (NavigationDrawerFragment.isPremiumWall()) WallBaseProvider.postsListPremiumWall else WallBaseProvider.postsListFanWall
)
