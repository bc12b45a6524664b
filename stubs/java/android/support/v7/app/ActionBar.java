// Stand-in for the support library's ActionBar, wrapping the framework action bar.
package android.support.v7.app;

public class ActionBar {
    public final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the Up affordance. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Makes the home button clickable. */
    public void f() {
        bar.setHomeButtonEnabled(true);
    }

    /** Sets the elevation. */
    public void a(float elevation) {
        bar.setElevation(elevation);
    }

    /** Shows the title. */
    public void b() {
        bar.setDisplayShowTitleEnabled(true);
    }

    /** Sets the standard navigation mode, without tabs or list. */
    public void a() {
        bar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
