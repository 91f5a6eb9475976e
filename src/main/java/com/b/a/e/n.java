/*
 * Support fragment that hands its onStart, onStop and onDestroy to an ActivityFragmentLifecycle,
 * and hands onLowMemory to a RequestManager once one has been set. On attach it looks up the
 * fragment that RequestManagerRetriever returns for the activity's support FragmentManager, and it
 * joins that fragment's childFragments set unless the lookup returned itself. On detach it leaves
 * the set again. The set is changed only by other instances of this class, through the private add
 * and remove methods.
 */
package com.b.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;

/**
 * Tracks other instances in childFragments; onAttach(Activity) decides whether this one joins
 * another's set or stays the set's owner.
 */
public class n extends Fragment {
    /**
     * Receives onStart, onStop and onDestroy after the matching super call; the no-argument
     * constructor creates a fresh one.
     */
    private final ActivityFragmentLifecycle lifecycle;
    /**
     * Null before onAttach and after onDetach; it may point to this instance when this one is the
     * root.
     */
    private n rootFragment;
    private final RequestManagerTreeNode treeNode = new FragmentTreeNode();
    /**
     * A HashSet, so a repeated add of the same child keeps one entry and removing an absent child
     * does nothing.
     */
    private final HashSet<n> childFragments = new HashSet<n>();
    private RequestManager requestManager;

    private class FragmentTreeNode implements RequestManagerTreeNode { }

    public n() {
        this(new ActivityFragmentLifecycle());
    }

    @SuppressLint("ValidFragment")
    public n(ActivityFragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    private void addChildFragment(n child) {
        childFragments.add(child);
    }

    private void removeChildFragment(n child) {
        childFragments.remove(child);
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public RequestManagerTreeNode getRequestManagerTreeNode() {
        return treeNode;
    }

    ActivityFragmentLifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Register with the fragment that is shared by the hosting activity.
        rootFragment = RequestManagerRetriever.get().getSupportRequestManagerFragment(getActivity().getSupportFragmentManager());
        // Without this check the root would add itself to its own set.
        if (rootFragment != this) {
            rootFragment.addChildFragment(this);
        }
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the registration from onAttach(Activity); clearing rootFragment makes a repeated
        // call do nothing.
        if (rootFragment != null) {
            // When this instance is the root, the remove finds nothing, since it never added
            // itself.
            rootFragment.removeChildFragment(this);
            rootFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // requestManager stays null until setRequestManager(RequestManager) is called.
        if (requestManager != null) {
            requestManager.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }
}
