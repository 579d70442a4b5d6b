/* Stand-in for android.arch.lifecycle.LiveData (lifecycle livedata-core 1.1.x), on the served lifecycle
 * common/runtime 1.0.3 (Lifecycle, LifecycleOwner, GenericLifecycleObserver).
 * Real work: a value holder whose observers are told of each new value while their owner is STARTED or
 * RESUMED (a value set while inactive is given on becoming active), removed when the owner is
 * DESTROYED; postValue hands the value to the main thread. */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {

    private static final Object NOT_SET = new Object();
    private static volatile Handler sMainHandler;

    private final Map<Observer<T>, ObserverWrapper> mObservers = new LinkedHashMap<>();
    private Object mData = NOT_SET;
    private int mVersion = -1;
    private int mActiveCount;
    private boolean mDispatching;
    private boolean mInvalidated;

    private final Object mPendingLock = new Object();
    private Object mPendingData = NOT_SET;
    private final Runnable mPostValueRunnable = new Runnable() {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            Object value;
            synchronized (mPendingLock) {
                value = mPendingData;
                mPendingData = NOT_SET;
            }
            setValue((T) value);
        }
    };

    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        // A repeated observer returns here whatever its owner is. Real LiveData throws
        // IllegalArgumentException when the same observer comes with a different owner.
        if (mObservers.containsKey(observer)) return;
        LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
        mObservers.put(observer, wrapper);
        // the registry brings the wrapper up to the owner's state at once (onStateChanged)
        owner.getLifecycle().addObserver(wrapper);
    }

    /** Observer that is always active (used by Transformations). */
    void observeForever(Observer<T> observer) {
        // This method and removeObserver are package-private here, while the library's are public.
        // The library also throws IllegalArgumentException when this observer is already bound to
        // an owner.
        if (mObservers.containsKey(observer)) return;
        ObserverWrapper wrapper = new ObserverWrapper(observer);
        mObservers.put(observer, wrapper);
        wrapper.activeStateChanged(true);
    }

    void removeObserver(Observer<T> observer) {
        ObserverWrapper wrapper = mObservers.remove(observer);
        if (wrapper == null) return;
        wrapper.detach();
        wrapper.activeStateChanged(false);
    }

    protected void postValue(T value) {
        boolean post;
        synchronized (mPendingLock) {
            post = mPendingData == NOT_SET;
            mPendingData = value;
        }
        if (!post) return;
        Handler handler = sMainHandler;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            sMainHandler = handler;
        }
        handler.post(mPostValueRunnable);
    }

    /**
     * There is no thread check here. Real LiveData's setValue throws IllegalStateException when it
     * is called off the main thread.
     */
    protected void setValue(T value) {
        mVersion++;
        mData = value;
        dispatchingValue(null);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public T getValue() {
        return mData == NOT_SET ? null : (T) mData;
    }

    int getVersion() {
        return mVersion;
    }

    /**
     * The library's hasActiveObservers is public, and its onActive and onInactive are protected.
     * Here all three are package-private, so only classes in this package can call or override
     * them.
     */
    boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    /** Called when the number of active observers goes from 0 to 1. */
    void onActive() {
    }

    /** Called when the number of active observers goes from 1 to 0. */
    void onInactive() {
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(ObserverWrapper wrapper) {
        if (!wrapper.active) return;
        if (!wrapper.shouldBeActive()) {
            wrapper.activeStateChanged(false);
            return;
        }
        if (wrapper.lastVersion >= mVersion) return;
        wrapper.lastVersion = mVersion;
        wrapper.observer.onChanged((T) mData);
    }

    private void dispatchingValue(ObserverWrapper initiator) {
        if (mDispatching) {
            mInvalidated = true;
            return;
        }
        mDispatching = true;
        do {
            mInvalidated = false;
            if (initiator != null) {
                considerNotify(initiator);
                initiator = null;
            } else {
                for (ObserverWrapper wrapper : new ArrayList<>(mObservers.values())) {
                    if (mObservers.get(wrapper.observer) != wrapper) continue;
                    considerNotify(wrapper);
                    if (mInvalidated) break;
                }
            }
        } while (mInvalidated);
        mDispatching = false;
    }

    private class ObserverWrapper {
        final Observer<T> observer;
        boolean active;
        int lastVersion = -1;

        ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        boolean shouldBeActive() {
            return true;
        }

        void detach() {
        }

        void activeStateChanged(boolean newActive) {
            if (newActive == active) return;
            active = newActive;
            boolean wasInactive = mActiveCount == 0;
            mActiveCount += active ? 1 : -1;
            if (wasInactive && active) onActive();
            if (mActiveCount == 0 && !active) onInactive();
            if (active) dispatchingValue(this);
        }
    }

    private class LifecycleBoundObserver extends ObserverWrapper implements GenericLifecycleObserver {
        final LifecycleOwner owner;

        LifecycleBoundObserver(LifecycleOwner owner, Observer<T> observer) {
            super(observer);
            this.owner = owner;
        }

        @Override
        boolean shouldBeActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        void detach() {
            owner.getLifecycle().removeObserver(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            activeStateChanged(shouldBeActive());
        }
    }
}
