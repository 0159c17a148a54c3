/*
 * Application class that sets up process-wide state before any activity runs: image loading,
 * version info, stored credentials and user details, the shared Retrofit ApiService and the
 * dependency component. The ApiService and CurrentContext live in static fields, so screens can
 * reach them without a context. An inner lifecycle tracker keeps CurrentContext on the latest
 * created or resumed activity and falls back to the application. Every request goes through an
 * OkHttp client that adds the stored user hash when the request is sent, so logging in or out
 * needs no client rebuild.
 */
package com.talnotec.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnotec.app.account.AccountCredentials;
import com.talnotec.app.data.models.response.homefeed.Post;
import com.talnotec.app.main.dependencies.DaggerPresentersComponent;
import com.talnotec.app.main.dependencies.PresentersComponent;
import com.talnotec.app.network.ApiService;
import com.talnotec.app.network.CustomHttpInterceptor;
import com.talnotec.app.network.PostsDeserializer;
import com.talnotec.app.sharedpreferences.PersistedPreferences;
import com.talnotec.app.utility.UserDetails;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TalnoTecApp extends Application {

    public static TalnoTecApp instance;

    /**
     * Latest created or resumed activity, or the application before any activity starts or after
     * the current one is destroyed.
     */
    public static Context CurrentContext;

    public static ApiService apiServiceInstance;

    /**
     * Kept so cancelAllNetworkRequests can reach the dispatcher; it is null until createApiService
     * runs.
     */
    private static OkHttpClient okHttpClient;

    public String os = "android";
    public int versionCode;
    public String versionName = "";
    public boolean isLoginUriUsed = false;

    private PresentersComponent presentersComponent;

    public static TalnoTecApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of the setup, so getInstance and isDebug work while that setup
        // runs.
        instance = this;
        CurrentContext = this;
        Fresco.initialize(this);
        readVersion();
        // Loads the persisted token into memory, then restores the cached user details.
        AccountCredentials.loadAccountCredentials(this);
        UserDetails.getInstance().updateUserData(PersistedPreferences.getInstance().getUserDetails(this));
        apiServiceInstance = createApiService();
        presentersComponent = DaggerPresentersComponent.create();
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
    }

    public PresentersComponent getPresentersComponent() {
        return presentersComponent;
    }

    public String getBaseUrl() {
        // A JVM system property overrides the packaged base_url resource; Retrofit requires the
        // chosen URL to end with a slash.
        String baseUrl = System.getProperty("talnotec.baseUrl");
        return baseUrl != null ? baseUrl : getString(R.string.base_url);
    }

    public static void cancelAllNetworkRequests() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    private void readVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure versionCode falls back to 0, and versionName keeps its empty
            // default.
            versionCode = 0;
        }
    }

    private ApiService createApiService() {
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    String userHash = AccountCredentials.getUserHash();
                    Request request = chain.request();
                    if (userHash != null && !userHash.isEmpty()) {
                        request = request.newBuilder().header("X-User-Hash", userHash).build();
                    }
                    return chain.proceed(request);
                })
                .addInterceptor(new CustomHttpInterceptor())
                .build();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Post.class, new PostsDeserializer())
                .create();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            CurrentContext = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            CurrentContext = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Reset only when the destroyed activity is still current, so an activity that has
            // resumed since then is not replaced.
            if (CurrentContext == activity) {
                CurrentContext = TalnoTecApp.this;
            }
        }
    }
}
