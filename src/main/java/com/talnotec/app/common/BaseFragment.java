/*
 * Common fragment base. It passes an assetId argument to handleAssetId once, ties a
 * NetworkStateObserver to the started state, and turns authentication errors into a logout through
 * NavigationRouter. Subclasses override only the empty hooks they need.
 */
package com.talnotec.app.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.network.NetworkStateObserver;

public abstract class BaseFragment extends Fragment implements NetworkStateObserver.NetworkStateListener {

    public static final String ARGUMENT_ASSET_ID = "assetId";

    private final NetworkStateObserver networkStateObserver = new NetworkStateObserver(this);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Skipped when state is being restored, so recreating the fragment does not handle the
        // same asset twice; null or empty ids are ignored.
        if (savedInstanceState == null && arguments != null) {
            String assetId = arguments.getString(ARGUMENT_ASSET_ID);
            if (!TextUtils.isEmpty(assetId)) {
                handleAssetId(assetId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        networkStateObserver.start(requireContext());
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop, the mirror of starting after super.onStart.
        networkStateObserver.stop();
        super.onStop();
    }

    public void handleAssetId(String assetId) {
    }

    @Override
    public void onNetworkAlive() {
    }

    @Override
    public void onNetworkDown() {
    }

    public void onAuthenticationError(String error) {
        // The error text is ignored; any authentication error logs the user out.
        logout();
    }

    public void logout() {
        // Does nothing while the fragment is detached, because there is no activity to navigate
        // from.
        if (getActivity() != null) {
            NavigationRouter.Companion.logOut(getActivity(), null);
        }
    }
}
