// Stand-in for the image library's lifecycle of its lifecycle fragment n, which the library keeps
// to its own package: a Glide Lifecycle that passes start, stop and destroy to its listeners.
package com.b.a.e;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragmentLifecycle implements Lifecycle {

    private final List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    @Override
    public void addListener(LifecycleListener listener) {
        // No state is kept, so a listener added after start is not told of it, unlike Glide's
        // lifecycle, which calls onStart or onDestroy at once for the current state.
        listeners.add(listener);
    }

    void onStart() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStart();
        }
    }

    void onStop() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStop();
        }
    }

    void onDestroy() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onDestroy();
        }
    }
}
