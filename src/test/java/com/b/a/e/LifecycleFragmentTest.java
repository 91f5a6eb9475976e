/*
 * Checks under Robolectric, with a real FragmentActivity, how n fragments join the root fragment
 * that RequestManagerRetriever gives for a FragmentManager. It reads the root's private
 * childFragments set by reflection, counts low-memory calls on a RequestManager set on the first
 * fragment, and records the lifecycle listener's calls through pause, stop and destroy.
 */
package com.b.a.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.LifecycleListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentTest {

    /**
     * childFragments is private, so it is read through reflection; the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static Set<n> joined(n root) throws Exception {
        Field set = n.class.getDeclaredField("childFragments");
        set.setAccessible(true);
        return (Set<n>) set.get(root);
    }

    @Test
    public void joinsTheRootOfItsActivityAndPassesOnItsLifecycle() throws Exception {
        // setup() takes the activity through create, start and resume before any fragment is
        // added.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // Records the order in which the lifecycle passes calls on to the listener.
        final List<String> calls = new ArrayList<>();
        ActivityFragmentLifecycle lifecycle = new ActivityFragmentLifecycle();
        lifecycle.addListener(new LifecycleListener() {
            public void onStart() { calls.add("start"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
        });
        n first = new n(lifecycle);
        n second = new n();
        manager.beginTransaction().add(first, "first").commitNow();
        manager.beginTransaction().add(second, "second").commitNow();
        // Runs any work still queued on the main looper after the two commits, so both fragments
        // have finished joining before the root is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The root must be a different fragment from first while holding both added fragments, and
        // removing second must leave a set of one.
        n root = RequestManagerRetriever.get().getSupportRequestManagerFragment(manager);
        assertNotSame(first, root);
        assertTrue(joined(root).contains(first) && joined(root).contains(second));
        manager.beginTransaction().remove(second).commitNow();
        assertEquals(1, joined(root).size());

        final int[] lowMemory = {0};
        // This first call comes before a RequestManager is set, so it must not reach the counter.
        controller.get().onLowMemory();
        first.setRequestManager(new RequestManager(controller.get(), lifecycle, Collections::emptySet) {
            @Override
            public void onLowMemory() {
                lowMemory[0]++;
            }
        });
        // Only this call is counted, which gives the expected total of 1.
        controller.get().onLowMemory();
        assertEquals(1, lowMemory[0]);

        // The listener must see start, stop and destroy in that order and nothing else.
        controller.pause().stop().destroy();
        assertEquals(List.of("start", "stop", "destroy"), calls);
    }
}
