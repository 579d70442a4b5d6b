/* Stand-in for android.arch.lifecycle.ViewModelProvider (lifecycle viewmodel 1.1.x).
 * Real work: get(Class) returns the store's instance of that class, making it (no-arg constructor)
 * the first time. */
package android.arch.lifecycle;

import android.support.annotation.NonNull;

import java.util.Map;

public class ViewModelProvider {

    private final Map<String, ViewModel> store;

    ViewModelProvider(Map<String, ViewModel> store) {
        this.store = store;
    }

    @NonNull
    public <T extends ViewModel> T get(@NonNull Class<T> modelClass) {
        String key = modelClass.getName();
        ViewModel model = store.get(key);
        if (modelClass.isInstance(model)) return modelClass.cast(model);
        T created;
        try {
            created = modelClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("cannot create an instance of " + modelClass, e);
        }
        store.put(key, created);
        return created;
    }
}
