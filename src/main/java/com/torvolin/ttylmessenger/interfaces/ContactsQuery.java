package com.torvolin.ttylmessenger.interfaces;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.torvolin.ttylmessenger.util.Utils;

/**
 * Query arguments for the contacts list, chosen according to the platform version it
 * is running on.
 */
public interface ContactsQuery {

    final static int QUERY_ID = 1;

    final static String CONTACT_ID = "_id";

    final static Uri CONTENT_URI = Contacts.CONTENT_URI;

    @SuppressLint("InlinedApi")
    final static Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;

    @SuppressLint("InlinedApi")
    final static String SELECTION = (Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME) + "<>''" + " AND "
            + Contacts.IN_VISIBLE_GROUP + "=1 AND " + Contacts.HAS_PHONE_NUMBER + "=1";

    @SuppressLint("InlinedApi")
    final static String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY : Contacts.DISPLAY_NAME;

    @SuppressLint("InlinedApi")
    final static String[] PROJECTION = {
            Contacts._ID,

            // The LOOKUP_KEY column is necessary to assemble a URI that combines the lookup key with
            // the _ID value.
            Contacts.LOOKUP_KEY,

            // The DISPLAY_NAME_PRIMARY column displays the user's preferred display name.
            (Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME),

            // The PHOTO_THUMBNAIL_URI column contains a content provider URI that points to a
            // photo thumbnail associated with the contact.
            (Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI : Contacts._ID),

            // Sort key column, chosen by SORT_ORDER.
            SORT_ORDER
    };

    final static int ID = 0;
    final static int LOOKUP_KEY = 1;
    final static int DISPLAY_NAME = 2;
    final static int PHOTO_THUMBNAIL_DATA = 3;
    final static int SORT_KEY = 4;
}
