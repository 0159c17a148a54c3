/*
 * Declares an empty interface in the navigation package, with no members.
 */
package com.talnotec.app.main.navigation

interface NavigationBridge
