package reactive;

/**
 * Minimal observer with only value and completion callbacks.
 */
public interface Observer <T> {
    void onNext (T data);
    void onComplete ();
}
