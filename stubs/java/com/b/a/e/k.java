// Stand-in for the image library's single retriever, which no registry serves under this name:
// a(FragmentManager) gives the lifecycle fragment n added to that manager under one tag, adding one
// when there is none.
package com.b.a.e;

import android.support.v4.app.FragmentManager;

import java.util.Map;
import java.util.WeakHashMap;

public class k {

    static final String TAG = "com.b.a.e.n";

    private static final k INSTANCE = new k();

    // Fragments whose add is committed but not yet run, so a second call does not add another.
    private final Map<FragmentManager, n> pending = new WeakHashMap<FragmentManager, n>();

    public static k a() {
        return INSTANCE;
    }

    public n a(FragmentManager fragmentManager) {
        n current = (n) fragmentManager.findFragmentByTag(TAG);
        if (current == null) {
            current = pending.get(fragmentManager);
        }
        if (current == null) {
            current = new n();
            pending.put(fragmentManager, current);
            fragmentManager.beginTransaction().add(current, TAG).commitAllowingStateLoss();
        }
        return current;
    }
}
