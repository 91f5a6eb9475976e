package com.b.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;

/**
 * Tracks other instances in d; a(Activity) decides whether this one joins another's set or stays
 * the set's owner.
 */
public class n extends android.support.v4.app.Fragment {
    private final com.b.a.e.a_2 b;
    private n e;
    private final l c = new a_2();
    private final HashSet<n> d = new HashSet<n>();
    private RequestManager a;

    private class a_2 implements l { }

    public n() {
        this(new com.b.a.e.a_2());
    }

    @SuppressLint("ValidFragment")
    public n(com.b.a.e.a_2 lifecycle) {
        b = lifecycle;
    }

    private void a(n child) {
        d.add(child);
    }

    private void b(n child) {
        d.remove(child);
    }

    public RequestManager W() {
        return a;
    }

    public l X() {
        return c;
    }

    com.b.a.e.a_2 a() {
        return b;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Register with the fragment that is shared by the hosting activity.
        e = k.a().a(getActivity().getSupportFragmentManager());
        if (e != this) {
            e.a(this);
        }
    }

    public void a(RequestManager requestManager) {
        this.a = requestManager;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the registration from a(Activity); clearing e makes a repeated call do nothing.
        if (e != null) {
            e.b(this);
            e = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        b.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        b.b();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // a stays null until a(RequestManager) is called.
        if (a != null) {
            a.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        b.c();
    }
}
