package com.valdabex.ccrcellsstatus.divelog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.w;
import android.support.v4.app.x;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;

import java.util.List;

/**
 * A list fragment representing a list of Dive Items. This fragment also
 * allows list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link DiveDetailFragment}. <p /> Activities
 * containing this fragment MUST implement the {@link DiveSelectedListener}
 * interface.
 */
public final class DiveListFragment extends w implements x.a_2
{
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final String PARAM_COMPUTER_KEY = "computer_key";
    /**
     * A no-op listener is used while detached, so item clicks never need a null check on
     * callbacks.
     */
    private static DiveSelectedListener emptyCallback = new DiveSelectedListener()
    {

        @Override
        public final void onDiveSelected(final long diveId)
        {

        }
    };
    DiveListAdapter adapter;
    private DiveSelectedListener callbacks = emptyCallback;
    private int activatedPosition = ListView.INVALID_POSITION;
    private String computerKey;

    @Override
    public final void a(final Object data)
    {
        // Replaces every adapter item with the loaded list.
        final List<Dive> dives = (List<Dive>) data;
        adapter.clear();
        adapter.addAll(dives);
        // The list should now be shown.
        if (b >= 5) {
            super.a(true, true);
        } else {
            super.a(true, false);
        }
    }

    @Override
    public final void b(final Bundle savedInstanceState)
    {
        super.b(savedInstanceState);

        // Null when the argument bundle has no "computer_key". The loader receives it unchanged.
        computerKey = i_2.getString(PARAM_COMPUTER_KEY);

    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface DiveSelectedListener
    {
        /**
         * Callback for when an item has been selected.
         */
        void onDiveSelected(long diveId);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DiveListFragment()
    {
    }

    @Override
    public final void d(final Bundle savedInstanceState)
    {
        Log.d("DiveListFragment","onActivityCreated");
        super.d(savedInstanceState);

        // Give some text to display if there is no data.
        a(b().getString(
                R.string.DiveListItemFragment_EmptyListMessage));

        // The adapter must exist before the loader starts, because the result handler clears and
        // refills it.
        adapter = new DiveListAdapter(b());
        a(adapter);

        // Start out with a progress indicator.
        super.a(false, true);


        // Prepare the loader. Either re-connect with an existing one, or start
        // a new one.
        h().a(1, this).f();
    }

    @Override
    public final void a(final View view, final Bundle savedInstanceState)
    {
        super.a(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
        {
            // A saved invalid position unchecks the current activatedPosition; any other position
            // is checked. In both cases it becomes the new activatedPosition.
            final int pos = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            if (pos == ListView.INVALID_POSITION) {

                w().setItemChecked(activatedPosition, false);
            } else {
                w().setItemChecked(pos, true);
            }

            activatedPosition = pos;
        }
    }

    @Override
    public final void a(final Context context)
    {
        super.a(context);

        // Activities containing this fragment must implement its callbacks.
        if (!(context instanceof DiveSelectedListener)) {
            // Attaching to a context that is not a DiveSelectedListener fails at once with
            // IllegalStateException.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        callbacks = (DiveSelectedListener) context;
    }

    @Override
    public final void s() {
        super.s();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = emptyCallback;
    }

    @Override
    public final void a(final ListView listView, final View view, final int position, final long id)
    {
        super.a(listView, view, position, id);
        activatedPosition = position;

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        final Dive item = (Dive) listView.getItemAtPosition(position);
        // Passes the dive's id field, not its list position.
        callbacks.onDiveSelected(item.id);
    }

    @Override
    public final void e(final Bundle outState) {
        super.e(outState);
        // Only a real selection is saved. When nothing was selected, the restore step skips the
        // block entirely.
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    @Override
    public final android.support.v4.b.d<List<Dive>> a_() {
        return new DiveListLoader(b(), computerKey);
    }

    public static final class DiveListLoader extends android.support.v4.b.a_2 {

        private String computerKey;

        public DiveListLoader(final Context context, final String computerKey) {
            super(context);
            this.computerKey = computerKey;
        }

        @Override
        public final List<Dive> d() {
            // Each load opens its own DiveDatasource and closes it once the list has been
            // read.
            final DiveDatasource diveDataSource = new DiveDatasource(i);
            final List<Dive> result = diveDataSource.getDives(false, computerKey);
            diveDataSource.close();

            return result;
        }
    }
}
