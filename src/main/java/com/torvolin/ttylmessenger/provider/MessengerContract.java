package com.torvolin.ttylmessenger.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A contract class for TTYL database. This contains the contract between the 
 * content provider and the applications that use it to access the data 
 * contained in the content provider.
 * 
 * This class contains an interface for each table.
 * 
 * Content URI base: content://com.torvolin.ttylmessenger.provider/
 * 
 */
public final class MessengerContract {

    /** Contains table messages columns */
    public interface MessagesColumns {

        public static final String _ID = "_id";

        /** Text of user's message */
        public static final String BODY = "body";

        /** Schedule method of the message */
        public static final String SCHEDULE_METHOD = "schedule_method";

        /** The status of the message; 0 means queued */
        public static final String STATUS = "status";

        /** The message created time and date */
        public static final String CREATE_TIME = "create_time";
    }
    
    /** Contains columns for table schedule_by_time */
    public interface ScheduleByTimeColumns {

        public static final String _ID = "_id";
        
        /** Reference to messages table message id */
        public static final String MESSAGE_ID = MessengerContract.getMessagesPath() + _ID;

        /** Schedule time and date */
        public static final String SCHEDULE_TIME = "schedule_time";
    }
    
    /** Contains columns for table schedule_by_location */
    public interface ScheduleByLocationColumns {

        public static final String _ID = "_id";
        
        /** Reference to MESSAGES table message id */
        public static final String MESSAGE_ID = MessengerContract.getMessagesPath() + _ID;

        /** Latitude of location given on Map */
        public static final String LATITUDE = "latitude";
        
        /** Longitude of location given on Map */
        public static final String LONGITUDE = "longitude";
        
        /** Radius of location given on Map */
        public static final String RADIUS = "radius";
        
        /** Formatted address of location given on Map */
        public static final String FORMATTED_ADDRESS = "formatted_address";

        /** Name of place given on search text edit*/
        public static final String PLACE_NAME = "place_name";
    }
    
    /** Columns definitions for the RECIPIENTS table */
    public interface RecipientsColumns {

        public static final String _ID = "_id";

        /** Reference to the Messages table message id */
        public static final String MESSAGE_ID = MessengerContract.getMessagesPath() + _ID;

        /** Id of the contact that's linked to a particular message id */
        public static final String CONTACT_ID = "contact_id";
    }
    
    private static final String CONTENT_AUTHORITY = "com.torvolin.ttylmessenger.provider";

    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_MESSAGES = "messages";

    private static final String PATH_SCHEDULE_BY_TIME = "schedule_by_time";

    private static final String PATH_SCHEDULE_BY_LOCATION = "schedule_by_location";

    private static final String PATH_RECIPIENTS = "recipients";
    
    /* Private constructor */
    private MessengerContract() {
    }

    /** Returns the AUTHORITY of the environment */
    public static String getAuthority() {
        return CONTENT_AUTHORITY;
    }

    /** Returns the BASE URI of the environment */
    public static Uri getBaseContentUri() {
        return BASE_CONTENT_URI;
    }
    
    /** Return the path for messages table */
    public static String getMessagesPath() {
        return PATH_MESSAGES;
    }
    
    /** Return the path for schedule by time table */
    public static String getScheduleByTimePath() {
        return PATH_SCHEDULE_BY_TIME;
    }
    
    /** Return the path for schedule by location table */
    public static String getScheduleByLocationPath() {
        return PATH_SCHEDULE_BY_LOCATION;
    }
    
    /** Return the path for recipients table */
    public static String getRecipientsPath() {
        return PATH_RECIPIENTS;
    }

    /** Message table */
    public static class Messages implements MessagesColumns {
        /** MIME type for a list of messages */
        public static final String CONTENT_TYPE;

        /** MIME type for a single message */
        public static final String CONTENT_ITEM_TYPE;

        static {
            CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_MESSAGES;
            CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_MESSAGES;
        }

        /** 
         * Content URI representation of messages table
         * Execution of query, delete, update will return the multiple rows
         * content://com.torvolin.ttylmessenger.provider/messages
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES).build();

        /**
         * Content URI representation of messages joined with all related tables
         * content://com.torvolin.ttylmessenger.provider/messages/all
         */
        public static final Uri CONTENT_URI_JOIN_ALL = CONTENT_URI.buildUpon().appendPath("all").build();

        /** Make default constructor private */
        private Messages() {
        }
        
        /**
         * Build a URI to get a corresponding message. The last segment of the returned 
         * URI will equal to the _id of the message.
         * 
         * For example,
         * content://com.torvolin.ttylmessenger.provider/messages/1
         * The link above will get the first message in the table.
         * 
         * @param messageId Message id to be returned
         * @return Matching message
         */
        public static Uri buildMessageIdUri(String messageId) {
            return CONTENT_URI.buildUpon().appendPath(messageId).build();
        }
        
        /**
         * Build a URI to get a corresponding rows in schedule_by_time table.
         * The returned URI should be passed to query, delete, update to excecute the action.
         * 
         * For example,
         * content://com.torvolin.ttylmessenger.provider/messages/1/schedule_by_time
         * The link above will get the schedule_time row associated with the message_id=1.
         * 
         * @param messageId Message id to be returned
         * @return URI that returns schedule_time row associated with message_id
         */
        public static Uri buildScheduleByTimeUriFromMessageId(String messageId) {
            return CONTENT_URI.buildUpon().appendPath(messageId).appendPath(PATH_SCHEDULE_BY_TIME).build();
        }
        
        /**
         * Build a URI to get a corresponding rows in schedule_by_location table.
         * The returned URI should be passed to query, delete, update to excecute the action.
         * 
         * For example,
         * content://com.torvolin.ttylmessenger.provider/messages/1/schedule_by_location
         * The link above will get the schedule_by_location row associated with the message_id=1.
         * 
         * @param messageId Message id to be returned
         * @return URI that returns schedule_by_location row associated with message_id
         */
        public static Uri buildScheduleByLocationUriFromMessageId(String messageId) {
            return CONTENT_URI.buildUpon().appendPath(messageId).appendPath(PATH_SCHEDULE_BY_LOCATION).build();
        }
        
        /**
         * Build a URI to get a corresponding rows in recipients table.
         * The returned URI should be passed to query, delete, update to excecute the action.
         * 
         * For example,
         * content://com.torvolin.ttylmessenger.provider/messages/1/recipients
         * The link above will get the recipients rows associated with the message_id=1.
         * 
         * @param messageId Message id to be returned
         * @return URI that returns recipients row associated with message_id
         */
        public static Uri buildRecipientsUriFromMessageId(String messageId) {
            return CONTENT_URI.buildUpon().appendPath(messageId).appendPath(PATH_RECIPIENTS).build();
        }
    }
    
    /** Schedule by time table */
    public static class ScheduleByTime implements ScheduleByTimeColumns, BaseColumns {
        /** MIME type for a list of schedule by time */
        public static final String CONTENT_TYPE;

        /** MIME type for a single schedule time */
        public static final String CONTENT_ITEM_TYPE;

        static {
            CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_SCHEDULE_BY_TIME;
            CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_SCHEDULE_BY_TIME;
        }

        /** 
         * Content URI representation of schedule_by_time table.
         * Execution of query, delete, update will return multiple rows.
         * 
         * content://com.torvolin.ttylmessenger.provider/schedule_by_time
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SCHEDULE_BY_TIME).build();

        /**
         * Content URI representation of schedule_by_time table with messages.
         * 
         * content://com.torvolin.ttylmessenger.provider/schedule_by_time/messages
         */
        public static final Uri CONTENT_URI_FOR_MESSAGES = CONTENT_URI.buildUpon().appendPath("messages").build();
        
        /** Make default constructor private */
        private ScheduleByTime() {
        }
    }
    
    /** Schedule by location table */
    public static class ScheduleByLocation implements ScheduleByLocationColumns, BaseColumns {
        /** MIME type for a list of schedule by location */
        public static final String CONTENT_TYPE;

        /** MIME type for a single schedule location */
        public static final String CONTENT_ITEM_TYPE;

        static {
            CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_SCHEDULE_BY_LOCATION;
            CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_SCHEDULE_BY_LOCATION;
        }

        /**
         * Content URI representation of schedule_by_location table.
         * Execution of query, delete, update will return multiple rows
         * 
         * content://com.torvolin.ttylmessenger.provider/schedule_by_location
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SCHEDULE_BY_LOCATION).build();

        /** 
         * Content URI representation of schedule_by_location table with messages.
         * 
         * content://com.torvolin.ttylmessenger.provider/schedule_by_location/messages
         */
        public static final Uri CONTENT_URI_FOR_MESSAGES = CONTENT_URI.buildUpon().appendPath("messages").build();
        
        /** Make default constructor private */
        private ScheduleByLocation() {
        }
    }
    
    /** Recipients Table */
    public static class Recipients implements RecipientsColumns, BaseColumns {
        /** MIME type for a list of recipients */
        public static final String CONTENT_TYPE;

        /** MIME type for a single message id recipients */
        public static final String CONTENT_ITEM_TYPE;

        static {
            CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_RECIPIENTS;
            CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_RECIPIENTS;
        }

        /** 
         * Content URI representation of recipients table.
         * Execution of query, delete, update will return multiple rows
         * 
         * content://com.torvolin.ttylmessenger.provider/recipients
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RECIPIENTS).build();

        /**
         * Content URI representation of recipients table with messages.
         * 
         * content://com.torvolin.ttylmessenger.provider/recipients/messages
         */
        public static final Uri CONTENT_URI_FOR_MESSAGES = CONTENT_URI.buildUpon().appendPath("messages").build();

        /** Make default constructor private */
        private Recipients() {
        }
    }

}
