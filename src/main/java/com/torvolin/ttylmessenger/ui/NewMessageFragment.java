package com.torvolin.ttylmessenger.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.interfaces.ContactsQuery;
import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.util.Utils;
import com.torvolin.ttylmessenger.widget.SafeAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment where the user can input the message
 */
public class NewMessageFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Tag for log output; nothing in this file logs with it yet.
     */
    private static final String TAG = "NewMessageFragment";

    private SafeAutoCompleteTextView mRecipients;
    private LinearLayout mRecipientsChipsInnerHolder;
    private HorizontalScrollView mRecipientsChipsScrollView;
    private EditText mTextEditor;
    private ContactDetailAdapter mAdapter;
    private String mSearchTerm;

    private LayoutInflater mInflater;
    private Button mNext;

    private List<Long> mSelectedRecipientIdList;
    private List<String> mSelectedRecipientNameList;

    /**
     * Zero means a new message: editMessageFromId loads nothing for id 0, and clearView resets to
     * it.
     */
    private long workingMessageId = 0;
    /**
     * Read from the message's schedule_method column. The queued list shows "1" as a time schedule
     * and any other value as a location schedule.
     */
    private int scheduleMethod = 0;

    OnNextInteractionListener mOnNextInteractionListener;

    /**
     * Interface to communicate the button press with the activity
     */
    public interface OnNextInteractionListener {
        /**
         * Receives the live recipient id list, not a copy.
         */
        public void onNextPressed(List<Long> recipientIdList, String message, long messageId, int scheduleMethod);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rethrows with a message naming the activity, so a host that does not implement the
        // interface fails at attach time rather than on the first Next press.
        try {
            mOnNextInteractionListener = (OnNextInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNextInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by addContactFromId to inflate recipient chips.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdapter = new ContactDetailAdapter(getActivity());
    }

    /**
     * Inflate the fragment_new_message view
     * @param inflater The inflater object
     * @param container The container holding the view
     * @param savedInstanceState The saved instance state
     * @return The inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_new_message, container, false);

        /* Array to store contact ids and store it when the user hits next */
        mSelectedRecipientIdList = new ArrayList<Long>();
        // The two lists are filled and emptied together by addContactFromId and its remove button.
        // They are recreated with the view, so selections do not outlive it.
        mSelectedRecipientNameList = new ArrayList<String>();

        mRecipientsChipsScrollView = (HorizontalScrollView) rootView.findViewById(R.id.recipients_chips_scrollview);
        mRecipientsChipsInnerHolder = (LinearLayout) rootView.findViewById(R.id.recipients_chips_inner_holder);
        mRecipients = (SafeAutoCompleteTextView) rootView.findViewById(R.id.recipients);

        /* Listener to toggle chip bar on focus */
        mRecipients.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus empties the field so typing starts a fresh search, and the chips
                // take over showing the selected recipients.
                if(hasFocus){
                    mRecipients.setText("");
                    mRecipientsChipsScrollView.setVisibility(View.VISIBLE);
                }else{
                    if(mSelectedRecipientNameList.size() > 0){
                        // Strips the brackets from List.toString() to turn the names into one line
                        // of text for the unfocused field.
                        String recipientNameString = mSelectedRecipientNameList.toString()
                                .replaceAll("\\[(.*?)\\]", "$1")
                                .replaceAll(",\\s*", ", ");
                        mRecipients.setText(recipientNameString);
                    }
                    // While unfocused, the chips are hidden and the text summary stands in for
                    // them.
                    mRecipientsChipsScrollView.setVisibility(View.GONE);
                }
            }
        });
        mTextEditor = (EditText) rootView.findViewById(R.id.embedded_text_editor);
        mNext = (Button) rootView.findViewById(R.id.schedule_button_sms);
        /* Send the data to the activity via interface */
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearView assigns new lists rather than clearing these, so a list already handed
                // over here is not emptied later.
                mOnNextInteractionListener.onNextPressed(mSelectedRecipientIdList,
                        mTextEditor.getText().toString(), workingMessageId, scheduleMethod);
            }
        });
        return rootView;
    }

    /**
     * Attach the contact adapter to the AutoCompleteTextView and start the contact loader
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* set the adapter on the auto complete text view */
        mRecipients.setAdapter(mAdapter);
        mRecipients.setOnItemClickListener(this);
        mRecipients.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Destroying and then restarting loader 1 around every edit makes each query run
                // with the latest search term.
                getLoaderManager().destroyLoader(ContactsQuery.QUERY_ID);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the typed text for onCreateLoader to read on the next restart.
                if (!s.toString().equals(""))
                    mSearchTerm = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting text programmatically, as clearView and the focus listener do, also
                // lands here and reruns the query.
                getLoaderManager().restartLoader(ContactsQuery.QUERY_ID,
                        null, NewMessageFragment.this);
            }
        });
        // Until text is typed, mSearchTerm is null and onCreateLoader returns no loader.
        getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
    }

    /**
     * Function when the item is clicked
     * @param parent    the adapter view
     * @param v     the view pressed
     * @param position  the position of the view pressed
     * @param id    the id of the item pressed
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // For a CursorAdapter, id is the row's _id column, here the contact id from the contacts
        // query.
        addContactFromId(id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        // Loader 1 is the only id used. With no search term there is nothing to filter, so no
        // loader is created.
        if (id == ContactsQuery.QUERY_ID && mSearchTerm != null) {
            // Encoding keeps the term one path segment; "Ann B" becomes "Ann%20B".
            Uri contentUri = Uri.withAppendedPath(ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));
            cursorLoader = new CursorLoader(getActivity(), contentUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
        }

        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == ContactsQuery.QUERY_ID) {
            // swapCursor does not close the old cursor, which the loader still owns and closes
            // itself.
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // When the loader is being reset, clear the cursor from the adapter.
        if (cursorLoader.getId() == ContactsQuery.QUERY_ID) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Adapter to put the data from dropdown into the AutoCompleteTextView
     */
    private class ContactDetailAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        /* Employ the android view holder pattern */
        private class ViewHolder{
            TextView name;
            TextView number;
        }

        public ContactDetailAdapter(Context context) {
            // Starts with no cursor and no flags, so it does not observe the data itself; new data
            // arrives only through the loader's swapCursor calls.
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Inflate the contact list item, and set the tag of the view
         * @param context The app context
         * @param cursor The cursor with the data
         * @param viewGroup The viewGroup that this view bubble to
         * @return The inflated view
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            final View itemLayout = mInflater.inflate(R.layout.contact_list_item_no_image, viewGroup, false);

            final ViewHolder holder = new ViewHolder();
            holder.name = (TextView) itemLayout.findViewById(R.id.name);
            holder.number = (TextView) itemLayout.findViewById(R.id.number);
            itemLayout.setTag(holder);
            return itemLayout;
        }

        /**
         * Populate the given List Item layout with content
         * @param view View recycle from ListView
         * @param context Interface to application's global info
         * @param cursor The cursor with the data
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder holder = (ViewHolder) view.getTag();
            final String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);
            holder.name.setText(displayName);

            // Performs a phone number lookup for every row bound.
            final String phoneNumber = Utils.getPhoneNumberFromContactId(getActivity(), cursor,
                    ContactsQuery.CONTACT_ID);
            holder.number.setText(phoneNumber);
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
     * Clear out all fields
     */
    public void clearView(){
        // This also fires the TextWatcher, which restarts the contact loader.
        mRecipients.setText("");
        mTextEditor.setText("");

        workingMessageId = 0;
        scheduleMethod = 0;
        // Fresh lists instead of clear(), so any list passed to onNextPressed keeps its contents.
        mSelectedRecipientIdList = new ArrayList<Long>();
        mSelectedRecipientNameList = new ArrayList<String>();
        mRecipientsChipsInnerHolder.removeAllViews();
    }

    /**
     * Add contact id into the list to send the message
     * @param contactId The contact id
     */
    public void addContactFromId(final Long contactId){

        /* Clear the recipients input field */
        mRecipients.setText("");
        // Long.equals compares values, so the same contact is refused even if it arrives as a
        // different Long object.
        if(mSelectedRecipientIdList.contains(contactId)){
            Utils.showToast(getActivity(), "Contact already in the list.");
        } else {
            mSelectedRecipientIdList.add(contactId);

            // Inflated without a parent, so the root layout params in recipient_box are dropped
            // and addView applies the holder's defaults.
            final View view = mInflater.inflate(R.layout.recipient_box, null);
            final TextView recipientName = (TextView) view.findViewById(R.id.recipient_name);

            final String displayName = Utils.getContactDisplayNameFromContactId(getActivity(), contactId);
            mSelectedRecipientNameList.add(displayName);
            recipientName.setText(displayName);

            /* configure remove button in recipient box*/
            ImageButton removeButton = (ImageButton) view.findViewById(R.id.remove_recipient_button);
            // A contact id beyond int range makes parseInt throw NumberFormatException.
            removeButton.setId(Integer.parseInt(String.valueOf(contactId)));
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contactId is a Long, so remove(Object) runs rather than remove(int index).
                    mSelectedRecipientIdList.remove(contactId);
                    // Removes the first equal name; with two contacts sharing a name, that may be
                    // the other entry.
                    mSelectedRecipientNameList.remove(displayName);
                    mRecipientsChipsInnerHolder.removeView(view);
                }
            });
            mRecipientsChipsInnerHolder.addView(view);

            // The chip bar may be hidden while the field is unfocused, for example when
            // editMessageFromId adds recipients.
            if(mRecipientsChipsScrollView.getVisibility() != View.VISIBLE)
                mRecipientsChipsScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Edit a message given a message id
     * @param messageId The message id to edit
     */
    public void editMessageFromId(long messageId) {
        // Clears first so an edit never mixes with the previous draft. An id of 0 leaves a blank
        // new message.
        clearView();

        if (messageId != 0) {
            workingMessageId = messageId;

            // Skips loading when the fragment is detached or the activity is finishing, since both
            // queries need the activity's content resolver.
            if (getActivity() != null && !getActivity().isFinishing()) {
                /* query for the message body text */
                Cursor messageBodyCursor = getActivity().getContentResolver().query(MessengerContract.Messages.CONTENT_URI,
                        new String[]{ "body",
                        "schedule_method"},
                        "_id=?", new String[]{ String.valueOf(messageId) }, null);

                /* set the message and recipients in the text editor */
                if (messageBodyCursor != null) {
                    // The query is by _id, so at most one row is expected.
                    while (messageBodyCursor.moveToNext()) {
                        String messageBody = messageBodyCursor.getString(messageBodyCursor
                                .getColumnIndex("body"));
                        String scheduleMethodString = messageBodyCursor.getString(messageBodyCursor
                                .getColumnIndex("schedule_method"));
                        // parseInt throws on a null or non-numeric schedule_method.
                        scheduleMethod = Integer.parseInt(scheduleMethodString);
                        mTextEditor.setText(messageBody);

                        /* query for recipient ids */
                        Cursor recipientsCursor = getActivity().getContentResolver().query(MessengerContract.Recipients.CONTENT_URI,
                                new String[]{"contact_id"},
                                MessengerContract.RecipientsColumns.MESSAGE_ID + "=?",
                                new String[]{ String.valueOf(messageId)}, null);

                        if (recipientsCursor != null) {
                            while(recipientsCursor.moveToNext()){
                                String contactIdString = recipientsCursor.getString(recipientsCursor
                                        .getColumnIndex("contact_id"));
                                // Goes through the same path as a user pick, so each recipient
                                // gets a chip, and duplicate ids show the toast.
                                addContactFromId(Long.parseLong(contactIdString));
                            }
                            // Closed here because this cursor is queried directly, not managed by
                            // a loader.
                            recipientsCursor.close();
                        }
                    }
                    messageBodyCursor.close();
                }
            }
        }
    }
}
