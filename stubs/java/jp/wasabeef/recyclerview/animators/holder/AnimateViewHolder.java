package jp.wasabeef.recyclerview.animators.holder;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for recyclerview-animators' AnimateViewHolder (jp.wasabeef:recyclerview-animators 2.x),
 * an abstract view holder whose add and remove animations that library's item animators run. No
 * served release has this class with androidx types, so only the members the app's view holders
 * override are here. The app's walls run no such item animator, so nothing calls them.
 */
public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Sets the row's state before its add animation starts.
     */
    public void preAnimateAddImpl() {
    }

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
}
