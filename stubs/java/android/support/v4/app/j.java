// Stand-in for the support library's Fragment, built on the framework Fragment: each framework
// callback hands on to the obfuscated member the app overrides.
package android.support.v4.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {
    /** The arguments. */
    public Bundle i_2;
    /** The root view, once created. */
    public View J;
    /** The lifecycle state: 5 once resumed. */
    public int b;

    public void a(Bundle args) {
        setArguments(args);
    }

    public final k b() {
        return (k) getActivity();
    }

    public final Resources c() {
        return getResources();
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    /** A string resource. */
    public final String a(int resId) {
        return getString(resId);
    }

    /** Whether the fragment is added to its activity. */
    public final boolean e() {
        return isAdded();
    }

    public final void g() {
        setHasOptionsMenu(true);
    }

    public void a(Context context) {
    }

    public void b(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public void d(Bundle savedInstanceState) {
    }

    public void o() {
    }

    public void p() {
    }

    public void r() {
    }

    public void s() {
    }

    public void e(Bundle outState) {
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    public boolean a(MenuItem item) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // i_2 is filled only here, so it stays null between a(args) and onCreate; the support
        // library's Fragment keeps its arguments from setArguments on.
        i_2 = getArguments();
        b(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The savedInstanceState given here is dropped, so the app's view builder never sees saved
        // state, unlike the support library's, which passes it on.
        return a(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        J = view;
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        b = 5;
        o();
    }

    @Override
    public void onPause() {
        super.onPause();
        b = 4;
        p();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        r();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        s();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }
}
