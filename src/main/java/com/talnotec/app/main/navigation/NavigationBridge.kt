package com.talnotec.app.main.navigation

/**
 * Implemented by every activity that hosts the NavigationDrawerFragment.
 */
interface NavigationBridge
