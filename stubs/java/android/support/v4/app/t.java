// Stand-in for the support library's FragmentPagerAdapter: gives the pager its pages as fragments.
package android.support.v4.app;

public abstract class t {
    /** The manager that shows the pages. */
    public final o manager;

    public t(o manager) {
        this.manager = manager;
    }

    /** The fragment of a page. */
    public abstract j a(int position);

    /** The number of pages. */
    public abstract int c();
}
