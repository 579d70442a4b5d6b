/* Stand-in for android.arch.lifecycle.MutableLiveData (lifecycle livedata-core 1.1.x).
 * Real work: LiveData with public postValue / setValue. */
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
