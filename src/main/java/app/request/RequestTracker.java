/*
 * Tracks image-load requests and begins, pauses, restarts or clears them as a group. pauseRequests
 * and resumeRequests flip the shared isPaused flag, which later addRequest and restartRequests
 * calls read to choose between beginning a request and parking it. Requests are held weakly in
 * trackedRequests, while pendingRequests keeps strong references to the ones parked during a
 * pause. Bulk loops walk a snapshot because removeRequest changes the tracked set mid-loop.
 */
package app.request;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;

public class RequestTracker {
    /**
     * Weak keys let a request drop out once nothing else references it, so this set alone never
     * keeps a request alive.
     */
    private final Set<Request> trackedRequests = Collections.newSetFromMap(new WeakHashMap<Request, Boolean>());
    /**
     * Strong references to parked requests keep them reachable until resumeRequests or
     * clearRequests empties the list.
     */
    private final List<Request> pendingRequests = new ArrayList();
    private boolean isPaused;

    public RequestTracker() {
    }

    private boolean removeRequest(Request request, boolean recycle) {
        boolean removed = true;
        if(request == null) {
            return true;
        } else {
            boolean wasTracked = this.trackedRequests.remove(request);
            // Both removals always run because wasTracked is computed first; the result is false
            // only when the request was in neither collection, and then it is neither cleared nor
            // recycled.
            if(!this.pendingRequests.remove(request) && !wasTracked) {
                removed = false;
            }

            if(removed) {
                request.clear();
                if(recycle) {
                    request.recycle();
                }
            }

            return removed;
        }
    }

    public boolean removeAndRecycle(Request request) {
        return this.removeRequest(request, true);
    }

    public void clearRequests() {
        Iterator iterator = Util.getSnapshot(this.trackedRequests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            // Not recycled here; a request held only in pendingRequests is dropped by the clear
            // below without being cleared.
            this.removeRequest(request, false);
        }

        this.pendingRequests.clear();
    }

    public void pauseRequests() {
        this.isPaused = true;
        Iterator iterator = Util.getSnapshot(this.trackedRequests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            if(request.isRunning()) {
                request.clear();
                this.pendingRequests.add(request);
            }
        }

    }

    public void restartRequests() {
        Iterator iterator = Util.getSnapshot(this.trackedRequests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            // Finished or already cleared requests, such as ones parked by pauseRequests, are
            // skipped.
            if(!request.isComplete() && !request.isCleared()) {
                request.clear();
                if(!this.isPaused) {
                    request.begin();
                } else {
                    this.pendingRequests.add(request);
                }
            }
        }

    }

    public void resumeRequests() {
        this.isPaused = false;
        Iterator iterator = Util.getSnapshot(this.trackedRequests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            // Begins any incomplete idle request, parked or not, so the pending list can then be
            // dropped.
            if(!request.isComplete() && !request.isRunning()) {
                request.begin();
            }
        }

        this.pendingRequests.clear();
    }

    public void addRequest(Request request) {
        this.trackedRequests.add(request);
        if(!this.isPaused) {
            request.begin();
        } else {
            request.clear();
            if(Log.isLoggable("RequestTracker", 2)) {
                Log.v("RequestTracker", "Paused, delaying request");
            }

            this.pendingRequests.add(request);
        }

    }

    @Override
    public String toString() {
        return super.toString() + "{numRequests=" + this.trackedRequests.size() + ", isPaused=" + this.isPaused + "}";
    }
}
