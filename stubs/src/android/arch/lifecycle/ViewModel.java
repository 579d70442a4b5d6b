/* Stand-in for android.arch.lifecycle.ViewModel (lifecycle viewmodel 1.1.x).
 * Plain base class; ViewModelProviders keeps the instances per activity. */
package android.arch.lifecycle;

/**
 * No onCleared() hook in this stub, unlike the lifecycle ViewModel.
 */
public abstract class ViewModel {
}
