/* Stand-in for android.arch.lifecycle.ViewModelProviders (lifecycle extensions 1.1.x): of(FragmentActivity).
 * Real work: one ViewModel store per activity, dropped when the activity's lifecycle reaches
 * ON_DESTROY. */
package android.arch.lifecycle;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {

    private static final Map<FragmentActivity, Map<String, ViewModel>> STORES = new WeakHashMap<>();

    private ViewModelProviders() {
    }

    @NonNull
    public static ViewModelProvider of(@NonNull final FragmentActivity activity) {
        Map<String, ViewModel> store = STORES.get(activity);
        if (store == null) {
            store = new HashMap<>();
            STORES.put(activity, store);
            activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // The store is dropped at every ON_DESTROY, even for a configuration change,
                    // with no onCleared() call. The library's store outlives configuration
                    // changes.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        STORES.remove(activity);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        return new ViewModelProvider(store);
    }
}
