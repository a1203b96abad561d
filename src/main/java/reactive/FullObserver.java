package reactive;

import reactive.disposables.Disposable;

/**
 * Observer contract that also includes error and subscription callbacks.
 */
public interface FullObserver<T> {
    void onError(Throwable e);

    void onNext(T maybe);

    void onSubscribe(Disposable data);

    void onComplete();
}
