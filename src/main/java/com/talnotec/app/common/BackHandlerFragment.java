package com.talnotec.app.common;

/**
 * A screen that handles Back itself: its host activity asks it first.
 */
public abstract class BackHandlerFragment extends BaseFragment {

    /**
     * @return true when the fragment handled Back, false to let the activity handle it
     */
    public abstract boolean onBackPressed();
}
