// Stand-in for the image library's single retriever, whose own one hands out the library's own
// fragment: getSupportRequestManagerFragment(FragmentManager) gives the lifecycle fragment n added
// to that manager under one tag, adding one when there is none.
package com.b.a.e;

import android.support.v4.app.FragmentManager;

import java.util.Map;
import java.util.WeakHashMap;

public class RequestManagerRetriever {

    static final String TAG = "com.b.a.e.n";

    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    // Fragments whose add is committed but not yet run, so a second call does not add another.
    private final Map<FragmentManager, n> pending = new WeakHashMap<FragmentManager, n>();

    public static RequestManagerRetriever get() {
        return INSTANCE;
    }

    public n getSupportRequestManagerFragment(FragmentManager fragmentManager) {
        n current = (n) fragmentManager.findFragmentByTag(TAG);
        if (current == null) {
            current = pending.get(fragmentManager);
        }
        if (current == null) {
            current = new n();
            // Never removed here, unlike Glide's retriever, which drops the entry once the add has
            // run.
            pending.put(fragmentManager, current);
            fragmentManager.beginTransaction().add(current, TAG).commitAllowingStateLoss();
        }
        return current;
    }
}
