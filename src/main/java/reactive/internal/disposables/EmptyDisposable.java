package reactive.internal.disposables;

import reactive.disposables.Disposable;

/**
 * Stands for a task that was never scheduled, so there is nothing to cancel.
 */
public enum EmptyDisposable implements Disposable {
    INSTANCE;

    @Override
    public void dispose() {
    }
}
