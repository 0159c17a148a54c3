/*
 * An ArrayList whose addAll skips elements already present by equals, including repeats within the
 * same batch, and returns true if anything was appended.
 */
package com.talnotec.app.main.photos;

import java.util.ArrayList;
import java.util.Collection;

public class UniqueArrayList<E> extends ArrayList<E> {

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            if (!contains(e)) {
                changed |= add(e);
            }
        }
        return changed;
    }
}
