// Stand-in for the support library's DrawerLayout: a frame whose child with start gravity is the
// drawer, shown over the content when open and hidden (still laid out) when closed.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    /** Whether the drawer's shadow comes from elevation: no, the shadow drawable is drawn. */
    public static boolean c_3 = false;
    /** The shadow drawable, as set; {@link #a()} takes it into use. */
    public Drawable k;
    private Drawable shadow;
    private DrawerListener listener;

    /** Told when a drawer slides, opens or closes. */
    public interface DrawerListener {
        void a(View drawerView, float slideOffset);

        void a(View drawerView);

        void b(View drawerView);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = b(Gravity.START);
        if (drawer != null) {
            drawer.setVisibility(INVISIBLE);
        }
    }

    /** Takes the shadow drawable into use. */
    public void a() {
        shadow = k;
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        listener = drawerListener;
    }

    /** The lock mode of the drawer at the gravity: 0, unlocked, as nothing locks it. */
    public int a(int gravity) {
        return 0;
    }

    /** The drawer laid out with the gravity, or null. */
    public View b(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).gravity == gravity) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** The gravity's name, for messages. */
    public static String c(int gravity) {
        return gravity == Gravity.START ? "START" : Integer.toHexString(gravity);
    }

    /** Opens the start drawer. */
    public void b() {
        e(b(Gravity.START));
    }

    /** Opens the drawer. */
    public void e(View drawer) {
        if (!g(drawer)) {
            drawer.setVisibility(VISIBLE);
            invalidate();
            if (listener != null) {
                listener.a(drawer, 1f);
                listener.a(drawer);
            }
        }
    }

    /** Closes the drawer. */
    public void f(View drawer) {
        if (g(drawer)) {
            drawer.setVisibility(INVISIBLE);
            invalidate();
            if (listener != null) {
                listener.a(drawer, 0f);
                listener.b(drawer);
            }
        }
    }

    /** Whether the drawer is open. */
    public static boolean g(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /** Whether any of the drawer shows: without sliding, whether it is open. */
    public static boolean h(View drawer) {
        return g(drawer);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View drawer = b(Gravity.START);
        if (shadow != null && drawer != null && g(drawer)) {
            shadow.setBounds(drawer.getRight(), drawer.getTop(),
                    drawer.getRight() + shadow.getIntrinsicWidth(), drawer.getBottom());
            shadow.draw(canvas);
        }
    }
}
