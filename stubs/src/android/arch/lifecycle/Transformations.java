/* Stand-in for android.arch.lifecycle.Transformations (lifecycle livedata 1.1.x): switchMap only.
 * Real work: the returned LiveData follows the LiveData that the function gives for the trigger's latest
 * value; it listens to the trigger and the current source only while it has active observers. */
package android.arch.lifecycle;

import android.arch.core.util.Function;
import android.support.annotation.NonNull;

public class Transformations {

    private Transformations() {
    }

    public static <X, Y> LiveData<Y> switchMap(@NonNull LiveData<X> trigger,
                                               @NonNull Function<X, LiveData<Y>> func) {
        return new SwitchMapLiveData<>(trigger, func);
    }

    private static class SwitchMapLiveData<X, Y> extends LiveData<Y> {
        private final LiveData<X> trigger;
        private final Function<X, LiveData<Y>> func;
        private LiveData<Y> source;
        private int triggerVersion = -1;
        private int sourceVersion = -1;

        private final Observer<X> triggerObserver = new Observer<X>() {
            @Override
            public void onChanged(X x) {
                if (trigger.getVersion() == triggerVersion) return;
                triggerVersion = trigger.getVersion();
                LiveData<Y> newSource = func.apply(x);
                if (newSource == source) return;
                if (source != null) source.removeObserver(sourceObserver);
                source = newSource;
                sourceVersion = -1;
                if (source != null && hasActiveObservers()) source.observeForever(sourceObserver);
            }
        };

        private final Observer<Y> sourceObserver = new Observer<Y>() {
            @Override
            public void onChanged(Y y) {
                if (source.getVersion() == sourceVersion) return;
                sourceVersion = source.getVersion();
                setValue(y);
            }
        };

        SwitchMapLiveData(LiveData<X> trigger, Function<X, LiveData<Y>> func) {
            this.trigger = trigger;
            this.func = func;
        }

        @Override
        void onActive() {
            trigger.observeForever(triggerObserver);
            if (source != null) source.observeForever(sourceObserver);
        }

        @Override
        void onInactive() {
            trigger.removeObserver(triggerObserver);
            if (source != null) source.removeObserver(sourceObserver);
        }
    }
}
