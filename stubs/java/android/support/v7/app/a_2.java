// Stand-in for the support library's ActionBarDrawerToggle: the drawer's listener, which shows the
// drawer indicator on the action bar's home button.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class a_2 implements DrawerLayout.DrawerListener {
    public final DrawerLayout a;
    /** The home indicator. */
    public Drawable b;
    /** Whether the home button toggles the drawer. */
    public boolean c = true;
    /** Whether the app set its own indicator instead of the theme's. */
    public boolean d;
    private final Activity activity;

    public a_2(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        a = drawerLayout;
        b = b();
    }

    /** The theme's home indicator. */
    public Drawable b() {
        TypedArray values = activity.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        Drawable indicator = values.getDrawable(0);
        values.recycle();
        return indicator;
    }

    /** Puts the indicator on the action bar's home button. */
    public void a() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null && c) {
            bar.setHomeAsUpIndicator(b);
        }
    }

    /** The indicator does not slide: opening, closing and sliding leave it as it is. */
    @Override
    public void a(View drawerView) {
    }

    @Override
    public void b(View drawerView) {
    }

    @Override
    public void a(View drawerView, float slideOffset) {
    }
}
