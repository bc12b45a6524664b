// Stand-in for the support library's ViewPager: a frame that shows the current page's fragment
// from its adapter and tells its page change listeners when the page changes.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.t;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public class ViewPager extends FrameLayout {

    /** Stand-in for ViewPager.OnPageChangeListener. */
    public interface e {
        /** The page is scrolled. */
        void a(int position, float positionOffset);

        /** The page is selected. */
        void a(int position);

        /** The scroll state changed. */
        void b(int state);
    }

    /** The page change listeners. */
    public List<e> d;

    private t adapter;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(t adapter) {
        this.adapter = adapter;
        current = 0;
        show();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        int position = Math.max(0, Math.min(item, adapter.c() - 1));
        if (position != current) {
            current = position;
            show();
            for (e listener : d) {
                listener.a(position);
            }
        }
    }

    private void show() {
        if (adapter.c() > 0) {
            adapter.manager.a().b(getId(), adapter.a(current)).a();
        }
    }
}
