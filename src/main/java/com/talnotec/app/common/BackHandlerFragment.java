/*
 * Subclasses of BaseFragment must also answer onBackPressed with a boolean.
 */
package com.talnotec.app.common;

public abstract class BackHandlerFragment extends BaseFragment {

    public abstract boolean onBackPressed();
}
