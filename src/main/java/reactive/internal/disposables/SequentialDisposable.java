package reactive.internal.disposables;

import java.util.concurrent.atomic.AtomicReference;

import reactive.disposables.Disposable;

/**
 * Holds the current Disposable of a series; once disposed, it disposes the current one and each
 * later replacement.
 */
public final class SequentialDisposable implements Disposable {
    private final AtomicReference<Disposable> current = new AtomicReference<>();
    private volatile boolean disposed;

    public SequentialDisposable() {
    }

    public SequentialDisposable(Disposable initial) {
        current.set(initial);
    }

    public void replace(Disposable next) {
        current.set(next);
        if (disposed && next != null) {
            next.dispose();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        Disposable d = current.get();
        if (d != null) {
            d.dispose();
        }
    }
}
