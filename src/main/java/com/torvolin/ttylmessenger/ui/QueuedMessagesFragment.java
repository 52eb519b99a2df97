package com.torvolin.ttylmessenger.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.interfaces.MessagesQuery;
import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.util.MessageUtils;
import com.torvolin.ttylmessenger.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A fragment that displays the current queued up messages waiting to be sent
 */
public class QueuedMessagesFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "QueuedMessagesFragment";

    private MessagesAdapter mAdapter;
    private OnMessageInteractionListener mOnMessageInteractionListener;

    /**
     * Interface to pass the selected message id to the activity.
     */
    public interface OnMessageInteractionListener {
        public void onMessageSelected(Long messageId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mOnMessageInteractionListener = (OnMessageInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMessageInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new MessagesAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attach false: the fragment manager adds the view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_queued_messages, container, false);
        return rootView;
    }

    /**
     * Set the list adapter, attach list listeners and start the loader
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The adapter is set before listeners are attached and before the loader delivers any
        // data.
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(new ListOnItemClickListener());
        getListView().setOnItemLongClickListener(new ListOnItemLongClickListener());
        // The list stays empty until onLoadFinished swaps in the first cursor.
        getLoaderManager().initLoader(MessagesQuery.QUERY_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        if (id == MessagesQuery.QUERY_ID) {
            // status=0 selects the messages still waiting to be sent, newest first.
            cursorLoader = new CursorLoader(getActivity(), MessengerContract.Messages.CONTENT_URI_JOIN_ALL,
                    MessagesQuery.PROJECTION, MessagesQuery.SELECTION, null, MessagesQuery.SORT_ORDER);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == MessagesQuery.QUERY_ID) {
            // The loader keeps ownership of the cursor; swapCursor does not close the old one.
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == MessagesQuery.QUERY_ID) {
            mAdapter.swapCursor(null);
        }
    }

    /* A cursor adapter for the queued messages list */
    private class MessagesAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public MessagesAdapter(Context context) {
            // Starts with no cursor and no flags; data arrives only through the loader's
            // swapCursor calls.
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
        }

        private class ViewHolder{
            TextView recipients;
            TextView messageBody;
            TextView scheduleMethod;
        }

        /**
         * Inflate the message_list_item, return the view
         * @param context The context of the app
         * @param cursor The cursor in which the data located
         * @param viewGroup The viewgroup that this view bubble up to
         * @return The new inflated view
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

            final View itemLayout = mInflater.inflate(R.layout.message_list_item, viewGroup, false);
            final ViewHolder holder = new ViewHolder();
            holder.recipients = (TextView) itemLayout.findViewById(R.id.recipients);
            holder.messageBody = (TextView) itemLayout.findViewById(R.id.message_body);
            holder.scheduleMethod = (TextView) itemLayout.findViewById(R.id.schedule_method);
            itemLayout.setTag(holder);
            return itemLayout;
        }

        /**
         * Bind the view with data : populate list item element with data from database
         * @param view The view to bind with data
         * @param context The context of the app
         * @param cursor The cursor in which the data located
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            /* get data from cursor join */
            String messageId = cursor.getString(MessagesQuery._ID);
            // Built up below as a comma-separated list of contact names.
            String recipients = "";
            String body = cursor.getString(MessagesQuery.BODY);
            String scheduleMethodString = cursor.getString(MessagesQuery.SCHEDULE_METHOD);
            String scheduleTimeString = cursor.getString(MessagesQuery.SCHEDULE_TIME);
            String locationAddressString = cursor.getString(MessagesQuery.FORMATTED_ADDRESS);
            String locationPlaceNameString = cursor.getString(MessagesQuery.PLACE_NAME);
            String scheduleText = "...";

            // Converts the stored timestamp text into a shorter display form with an abbreviated
            // month name taken from the default locale.
            SimpleDateFormat simpleDateFormatStorage = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormatScheduled = new SimpleDateFormat("MMM dd, yyy HH:mm");

            // Method "1" is a time schedule. If parsing fails, scheduleText stays "...".
            if(scheduleMethodString.equals("1")){
                try {
                    scheduleText = "When: " + simpleDateFormatScheduled.format(simpleDateFormatStorage.parse(scheduleTimeString));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // The place name is preferred, and the address is shown when the name is empty. A
                // null place name throws here.
                scheduleText = "Where: " + (locationPlaceNameString.length() > 0 ? locationPlaceNameString : locationAddressString);
            }

            /* query recipients into string */
            Cursor recipientsCursor = getActivity().getContentResolver().query(MessengerContract.Recipients.CONTENT_URI,
                    new String[]{ "contact_id"},
                    MessengerContract.Recipients.MESSAGE_ID + "= ?",
                    new String[]{ messageId }, null);

            if (recipientsCursor != null) {
                while(recipientsCursor.moveToNext()){
                    String contactId = recipientsCursor.getString(recipientsCursor
                            .getColumnIndex("contact_id"));
                    // Puts a separator before every name except the first, giving "Ann, Bob".
                    if(!recipientsCursor.isFirst())
                        recipients += (", ");
                    recipients += (Utils.getContactDisplayNameFromContactId(getActivity(), Long.parseLong(contactId)));
                }
                recipientsCursor.close();
            }

            /* set TextView with final string*/
            holder.recipients.setText(recipients);
            holder.messageBody.setText(body);
            holder.scheduleMethod.setText(scheduleText);
        }

        /**
         * Swap in a new Cursor, returning the old Cursor.  Unlike
         * {@link #changeCursor(android.database.Cursor)}, the returned old Cursor is <em>not</em>
         * closed.
         *
         * @param newCursor The new cursor to be used.
         * @return Returns the previously set Cursor, or null if there was not one.
         * If the given new Cursor is the same instance is the previously set
         * Cursor, null is also returned.
         */
        @Override
        public Cursor swapCursor(Cursor newCursor) {
            return  super.swapCursor(newCursor);
        }

        /**
         * Return zero while no cursor is set, otherwise the cursor's row count
         */
        @Override
        public int getCount() {
            return getCursor() == null ? 0 : super.getCount();
        }
    }

    /**
     * An inner listener class for listener on item click
     */
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long messageId) {
            // messageId is the row's _id as read by CursorAdapter.
            mOnMessageInteractionListener.onMessageSelected(messageId);
        }
    }

    /**
     * An inner listener class for listener on item long click
     */
    private class ListOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
            // Deletion happens only after the user confirms with the positive button.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_dialog_generic_title_confirm)
                    .setMessage(R.string.confirm_message_delete)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The id is final so the dialog callback can read it after this method
                            // returns.
                            MessageUtils.deleteMessage(getActivity().getApplicationContext(), id);
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();

            /* Return true to consume the click event*/
            return true;
        }
    }
}
