// Stand-in for the support library's ListFragment, on the Fragment stand-in: a list, its empty text and a progress indicator.
package android.support.v4.app;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class w extends j {
    private ListView list;
    private TextView emptyText;
    private ProgressBar progress;
    private View listContainer;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        progress = new ProgressBar(context);
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        FrameLayout lists = new FrameLayout(context);
        list = new ListView(context);
        list.setId(android.R.id.list);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        lists.addView(list);
        lists.addView(emptyText);
        list.setEmptyView(emptyText);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                a((ListView) parent, view, position, id);
            }
        });
        root.addView(lists);
        listContainer = lists;
        return root;
    }

    /** The list view. */
    public final ListView w() {
        return list;
    }

    /** Shows the list, or the progress indicator; no animation is played. */
    public final void a(boolean shown, boolean animate) {
        listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        progress.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /** Sets the text shown when the list is empty. */
    public final void a(CharSequence text) {
        emptyText.setText(text);
    }

    public final void a(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    /** An item was clicked. */
    public void a(ListView listView, View view, int position, long id) {
    }

    /** The loader manager. */
    public final x h() {
        return new x(getLoaderManager());
    }
}
