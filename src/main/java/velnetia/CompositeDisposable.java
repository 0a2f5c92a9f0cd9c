/*
 * Tracks Disposable resources so they can be released together. add stores items in a lazily
 * created list, delete detaches one without disposing it, remove detaches and disposes it, and
 * dispose marks the container done once and then disposes every held item. The volatile disposed
 * flag is checked before the lock and again inside it; once it is set, any later add disposes its
 * argument at once and returns false.
 */
package velnetia;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    List<Disposable> disposables;

    volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> list = disposables;
                    if (list == null) {
                        // The list exists only after the first successful add.
                        list = new LinkedList<Disposable>();
                        disposables = list;
                    }
                    list.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed; the caller's item is disposed here
        // instead of being stored.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> list = disposables;
            if (list == null || !list.remove(disposable)) {
                return false;
            }
        }

        return true;
    }

    void disposeAll(List<Disposable> list) {
        if (list == null) {
            return;
        }

        List<Throwable> errors = null;

        // Keeps going after a failure so every item still gets disposed. Fatal errors are rethrown
        // at once; a single ordinary error is rethrown on its own, and two or more, for example
        // two of three items throwing, become one CompositeException.
        for (Disposable disposable : list) {
            try {
                disposable.dispose();
            } catch (Throwable error) {
                Exceptions.throwIfFatal(error);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(error);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        List<Disposable> list;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            list = disposables;
            this.disposables = null;
        }

        // Runs outside the lock on the detached list, so each item's dispose code runs without
        // holding this container's monitor.
        disposeAll(list);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
