package com.talnotec.app.main.photos;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that ignores an element it already contains, compared with equals.
 */
public class UniqueArrayList<E> extends ArrayList<E> {

    @Override
    public boolean add(E e) {
        return !contains(e) && super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }
}
