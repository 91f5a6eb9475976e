// Stand-in for the image library's lifecycle of its lifecycle fragment n, which no registry serves
// under this name: a Glide Lifecycle that passes start (a), stop (b) and destroy (c) to its
// listeners.
package com.b.a.e;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public class a_2 implements Lifecycle {

    private final List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    void a() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStart();
        }
    }

    void b() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStop();
        }
    }

    void c() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onDestroy();
        }
    }
}
