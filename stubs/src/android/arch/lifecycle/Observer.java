/* Stand-in for android.arch.lifecycle.Observer (lifecycle livedata-core 1.1.x): LiveData's callback.
 * A plain interface; LiveData does the real work. */
package android.arch.lifecycle;

import android.support.annotation.Nullable;

public interface Observer<T> {
    void onChanged(@Nullable T t);
}
