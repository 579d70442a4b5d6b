/* Stand-in for Fragmentation 1.x (me.yokeyword.fragmentation), written from the app's calls: the type of a
 * fragment that SupportActivity / SupportFragment load, start and pop. */
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    void onLazyInitView(android.os.Bundle savedInstanceState);

    void onSupportVisible();

    boolean isSupportVisible();
}
