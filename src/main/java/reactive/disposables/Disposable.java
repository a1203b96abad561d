package reactive.disposables;

/**
 * A task or resource that can be cancelled.
 */
public interface Disposable {
    void dispose();
}
