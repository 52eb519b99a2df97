/*
 * Lists contacts by display name using a CursorLoader driven by ContactsQuery's URI, projection,
 * selection and sort order. The adapter is made with no cursor in onCreate and attached in
 * onActivityCreated, where the loader starts. It receives the loader's cursor when loading
 * finishes.
 */
package com.torvolin.ttylmessenger.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;

import com.torvolin.ttylmessenger.interfaces.ContactsQuery;

/**
 * A fragment that lists the phone's contacts that have a phone number, by name
 */
public class ContactsListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ContactsListFragment";

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags of 0 keep the adapter from observing the cursor itself, since the loader delivers
        // each new cursor.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[] { ContactsQuery.PROJECTION[ContactsQuery.DISPLAY_NAME] },
                new int[] { android.R.id.text1 }, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(mAdapter);
        getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,
                ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close, so the list never reads a closed cursor.
        mAdapter.swapCursor(null);
    }
}
