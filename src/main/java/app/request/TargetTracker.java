/*
 * Holds a weak set of image targets and forwards the lifecycle callbacks onStart, onStop and
 * onDestroy to each one. Each callback loop walks a snapshot, so a target can add or remove
 * targets during its own callback.
 */
package app.request;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public final class TargetTracker implements LifecycleListener {
    /**
     * Weak keys make a target that is no longer referenced elsewhere disappear without a
     * removeTarget call.
     */
    private final Set<Target<?>> targets = Collections.newSetFromMap(new WeakHashMap<Target<?>, Boolean>());

    public TargetTracker() {
    }

    @Override
    public void onStart() {
        Iterator iterator = Util.getSnapshot(this.targets).iterator();

        while(iterator.hasNext()) {
            Target target = (Target)iterator.next();
            target.onStart();
        }

    }

    public void clearTargets() {
        // Only drops the references; no target receives a callback.
        this.targets.clear();
    }

    public List<Target<?>> getTargets() {
        // Returns a snapshot, so callers can change the tracker while walking the result.
        return Util.getSnapshot(this.targets);
    }

    public void addTarget(Target<?> target) {
        this.targets.add(target);
    }

    public void removeTarget(Target<?> target) {
        this.targets.remove(target);
    }

    @Override
    public void onDestroy() {
        Iterator iterator = Util.getSnapshot(this.targets).iterator();

        while(iterator.hasNext()) {
            Target target = (Target)iterator.next();
            target.onDestroy();
        }

    }

    @Override
    public void onStop() {
        Iterator iterator = Util.getSnapshot(this.targets).iterator();

        while(iterator.hasNext()) {
            Target target = (Target)iterator.next();
            target.onStop();
        }

    }
}
