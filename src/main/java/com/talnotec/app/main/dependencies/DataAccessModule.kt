/*
 * Dagger module supplying SplashProvider; the provider method is unscoped, so each request gets a
 * new SplashProviderImpl.
 */
package com.talnotec.app.main.dependencies

import com.talnotec.app.authentication.ui.splashscreen.SplashProvider
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderImpl
import dagger.Module
import dagger.Provides

@Module
class DataAccessModule {
    @Provides
    fun provideSplashProvider(): SplashProvider = SplashProviderImpl()
}
