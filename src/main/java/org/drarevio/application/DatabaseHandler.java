/*
 * Keeps the app's local SQLite store. One shared helper, reached through getInstance, creates
 * fifteen fixed tables on first open and drops and recreates them when the schema version rises.
 * It exposes add, read and delete methods over those tables. Each data method first fetches the
 * database handle from SQLiteOpenHelper and requests write-ahead logging. It then runs one insert,
 * select or delete inside a try block that logs IllegalStateException and SQLite errors instead of
 * passing them on. List-returning reads turn each cursor row into a Contacts, DatabaseInfo, Info,
 * Message, MessageData or MessageListInfo object and return a new list, which is empty when no row
 * matches. Chat messages also live in per-chat tables named by the caller, and
 * createDynamicDatabase must create such a table before addMessageData or getMessageData use its
 * name.
 */
package org.drarevio.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase or getReadableDatabase
 * call and then runs onCreate or onUpgrade as needed. No table exists on disk until some method
 * here has fetched a handle.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * The one instance handed out by getInstance. Nothing in the class resets it, so it lives as
     * long as the process.
     */
    private static DatabaseHandler mInstance = null;
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes the
     * next open run onUpgrade, which discards every row in the fixed tables.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * File name for the store, kept by SQLiteOpenHelper in the app's own database directory.
     * Changing it points the helper at a new, empty file.
     */
    private static final String DATABASE_NAME = "contactsManager";
    /**
     * Table names used by the insert, select and delete methods. They must name the tables made in
     * onCreate. SQLite compares table names without regard to case, so SEARCHTOTRACK's value finds
     * the table created as searchToTrack.
     */
    private static final String TABLE_CONTACTS = "contacts";
    private static final String CONTACTSPARSE = "contactsparse";
    private static final String SEARCHTOTRACK = "SearchToTrack";
    private static final String SEARCHGETTRACK = "SearchGetTrack";
    private static final String SEARCHCONTACTS = "SearchContacts";
    private static final String NUMBERS = "numbers";
    private static final String Parse = "infoParse";
    private static final String MESSAGE = "message";
    private static final String MESSAGELIST = "MessageList";
    private static final String TO_TRACK = "totrack";
    private static final String GET_TRACK = "gettrack";
    private static final String BLOCK = "block";
    private static final String BLOCKED = "blocked";
    private static final String RECEIVER = "Receiver";
    /**
     * Table holding both a number and a name, unlike the single-column contact tables.
     */
    private static final String ALL = "all1";
    String time;
    String message;

    /**
     * Builds the helper on the first call and returns the same object afterwards. It keeps the
     * application context rather than the caller's, so the helper does not hold an activity alive.
     */
    public static DatabaseHandler getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseHandler(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Passes a null cursor factory, so query results use the platform's default cursor. No file is
     * opened here; opening waits for the first request for a handle.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops each of the fifteen fixed tables, and IF EXISTS keeps a missing table from
        // stopping the upgrade. Rows are not copied anywhere first, so an upgrade loses all stored
        // data. Per-chat tables from createDynamicDatabase are not in this list and keep their
        // rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTSPARSE);
        db.execSQL("DROP TABLE IF EXISTS " + Parse);
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TO_TRACK);
        db.execSQL("DROP TABLE IF EXISTS " + GET_TRACK);
        db.execSQL("DROP TABLE IF EXISTS " + BLOCK);
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGELIST);
        db.execSQL("DROP TABLE IF EXISTS " + RECEIVER);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCHTOTRACK);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCHGETTRACK);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCHCONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + BLOCKED);
        db.execSQL("DROP TABLE IF EXISTS " + NUMBERS);
        db.execSQL("DROP TABLE IF EXISTS " + ALL);


        // Rebuilds the schema only after all drops have run. If it ran first, its plain CREATE
        // TABLE statements would fail on tables that still exist.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each id INTEGER PRIMARY KEY is an alias for SQLite's rowid, so an insert that leaves id
        // out gets the next free number. The readers that call getString(1) depend on phone_number
        // being the second column in these single-number tables.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE contacts(" + "id INTEGER PRIMARY KEY," + "phone_number TEXT" + ")";
        String CREATE_all1_TABLE = "CREATE TABLE all1(" + "id INTEGER PRIMARY KEY," + "phone_number TEXT,name TEXT" + ")";
        String CREATE_CONTACTSPARSE_TABLE = "CREATE TABLE contactsparse(" + "id INTEGER PRIMARY KEY," + "phone_number TEXT" + ")";
        String CREATE_SEARCHTOTRACK_TABLE = "CREATE TABLE searchToTrack(" + "id INTEGER PRIMARY KEY," + "phone_number TEXT" + ")";
        String CREATE_SEARCHGETTRACK_TABLE = "CREATE TABLE searchGetTrack(" + "id INTEGER PRIMARY KEY," + "phone_number TEXT" + ")";
        String CREATE_SEARCHCONTACTS_TABLE = "CREATE TABLE searchContacts(" + "id INTEGER PRIMARY KEY," + "phone_number TEXT" + ")";
        // numbers and infoParse share this column set with id last. Their readers look columns up
        // by name, so this order does not affect them.
        String CREATE_NUMBERS_TABLE = "CREATE TABLE numbers(" + "Username TEXT " + ",objectId TEXT " + ",online TEXT" + ",phoneNumber TEXT" + ",id INTEGER PRIMARY KEY" + ")";
        String CREATE_RECEIVER_TABLE = "CREATE TABLE Receiver(" + "id INTEGER PRIMARY KEY," + "phone_number TEXT" + ")";
        // Same columns in the same order as the per-chat tables from createDynamicDatabase:
        // message first and id last.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE message(" + "message TEXT " + ",sender TEXT " + ",receiver TEXT" + ",time Text" + ",id INTEGER PRIMARY KEY " + ")";
        String CREATE_INFO_TABLE = "CREATE TABLE infoParse(" + "Username TEXT " + ",objectId TEXT " + ",online TEXT" + ",phoneNumber TEXT" + ",id INTEGER PRIMARY KEY " + ")";
        String CREATE_MESSAGELIST_TABLE = "CREATE TABLE MessageList(" + "name TEXT " + ",objectId TEXT " + ",online TEXT" + ",phoneNumber TEXT" + ",datetime TEXT" + ",id INTEGER PRIMARY KEY " + ")";
        // totrack, gettrack, block and blocked share one layout. id is at position 0, followed by
        // username, name, objectid and datetime at positions 1 to 4, and the positional readers
        // for these tables rely on that order.
        String CREATE_totrack_TABLE = "CREATE TABLE totrack(" + "id INTEGER PRIMARY KEY," + "username TEXT," + "name TEXT," + "objectid TEXT," + "datetime TEXT" + ")";
        String CREATE_gettrack_TABLE = "CREATE TABLE gettrack(" + "id INTEGER PRIMARY KEY," + "username TEXT," + "name TEXT," + "objectid TEXT," + "datetime TEXT" + ")";
        String CREATE_block_TABLE = "CREATE TABLE block(" + "id INTEGER PRIMARY KEY," + "username TEXT," + "name TEXT," + "objectid TEXT," + "datetime TEXT" + ")";
        String CREATE_blocked_TABLE = "CREATE TABLE blocked(" + "id INTEGER PRIMARY KEY," + "username TEXT," + "name TEXT," + "objectid TEXT," + "datetime TEXT" + ")";
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
        // throws, none of the tables is kept and the next open tries again.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_all1_TABLE);
        db.execSQL(CREATE_CONTACTSPARSE_TABLE);
        db.execSQL(CREATE_SEARCHTOTRACK_TABLE);
        db.execSQL(CREATE_SEARCHGETTRACK_TABLE);
        db.execSQL(CREATE_SEARCHCONTACTS_TABLE);
        db.execSQL(CREATE_NUMBERS_TABLE);
        db.execSQL(CREATE_RECEIVER_TABLE);
        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_INFO_TABLE);
        db.execSQL(CREATE_MESSAGELIST_TABLE);
        db.execSQL(CREATE_totrack_TABLE);
        db.execSQL(CREATE_gettrack_TABLE);
        db.execSQL(CREATE_block_TABLE);
        db.execSQL(CREATE_blocked_TABLE);
    }

    /**
     * Inserts one contacts row holding only phone_number, and SQLite assigns the id. The column
     * has no unique rule, so adding the same number twice stores two rows.
     */
    public void addContact(Contacts contacts) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Both branches make the same call, so write-ahead logging is requested whatever the
        // current state. The call sits outside the try, so an exception it throws reaches the
        // caller instead of the log. The same pattern opens every data method below.
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("phone_number", contacts.getperson_number());


            // insert returns the new row id, or -1 on failure instead of throwing. The value is
            // not read, so SQL errors from the insert itself do not reach the catch blocks.
            db.insert(TABLE_CONTACTS, null, values);
        } catch (IllegalStateException i) {
            // Passes the exception's cause, not the exception, as the throwable, so the stack
            // trace is left out when there is no cause.
            Log.e("My App", i.getMessage(), i.getCause());
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Stores a number together with a name in all1. getAll reads both back by column name, and
     * removeall deletes by the number.
     */
    public void addall(Contacts contacts) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        db.enableWriteAheadLogging();
        try {
            ContentValues values = new ContentValues();

            values.put("phone_number", contacts.getperson_number());
            values.put("name", contacts.getperson_name());


            db.insert(ALL, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Adds a number to Receiver. getAllReceiver reads it back, and removeReceiver deletes every
     * row holding the same number.
     */
    public void addReceiver(Contacts contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("phone_number", contacts.getperson_number());


            db.insert(RECEIVER, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }
    void closed(){
    }


    /**
     * Reads every Receiver row. SELECT * yields id and then phone_number, so index 1 is the
     * number. There is no ORDER BY, so the list follows whatever order SQLite returns.
     */
    public List<Contacts> getAllReceiver() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<Contacts> contactsList = new ArrayList<Contacts>();

        try {
            String selectQuery = "SELECT  * FROM " + RECEIVER;
            Cursor cursor = db.rawQuery(selectQuery, null);
            // moveToFirst returns false for an empty result, which skips the do-while and leaves
            // the list empty. Without this check the loop would read a cursor that has no current
            // row.
            if (cursor.moveToFirst()) {
                do {
                    Contacts contact = new Contacts();
                    contact.setperson_number(cursor.getString(1));
                    // Adding contact to list
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();


        } catch (IllegalStateException i) {
            // On failure the list is still returned, holding the rows added before the exception.
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Adds a number to contactsparse. getAllContactsParse reads it back, deleteContactsparseone
     * removes one number, and deleteContactsparse clears them all.
     */
    public void addContactparse(Contacts contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("phone_number", contacts.getperson_number());


            db.insert(CONTACTSPARSE, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Adds one entry to the SearchToTrack list. removeSearchToTrack deletes every row with the
     * same number, so a number added twice and removed once leaves no row.
     */
    public void addSearchToTrack(Contacts contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("phone_number", contacts.getperson_number());


            db.insert(SEARCHTOTRACK, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Turns each SearchToTrack row into a Contacts with only its number set. The name stays at
     * whatever default Contacts gives it.
     */
    public List<Contacts> getSearchtotrack() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<Contacts> contactsList = new ArrayList<Contacts>();

        try {
            String selectQuery = "SELECT  * FROM " + SEARCHTOTRACK;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Contacts contact = new Contacts();
                    contact.setperson_number(cursor.getString(1));
                    // Adding contact to list
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();


        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Adds a number to SearchContacts. Nothing blocks duplicates, so getSearchContacts lists each
     * copy separately.
     */
    public void addSearchContacts(Contacts contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("phone_number", contacts.getperson_number());


            db.insert(SEARCHCONTACTS, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Position 1 is phone_number in SearchContacts, following the layout in onCreate. A column
     * added before it would make this line read the wrong field.
     */
    public List<Contacts> getSearchContacts() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<Contacts> contactsList = new ArrayList<Contacts>();

        try {
            String selectQuery = "SELECT  * FROM " + SEARCHCONTACTS;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Contacts contact = new Contacts();
                    contact.setperson_number(cursor.getString(1));
                    // Adding contact to list
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();


        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Adds a number to SearchGetTrack. removeSearchGetTrack clears the rows for one number, and
     * deleteSearchGetTrack clears the whole table.
     */
    public void addSearchGetTrack(Contacts contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("phone_number", contacts.getperson_number());


            db.insert(SEARCHGETTRACK, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    // Creates the per-chat message table named by the caller
    public void createDynamicDatabase(String tablename) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            // Table names cannot be bound as ? parameters, so the caller's name is joined into the
            // SQL text and must be a valid SQLite identifier. For example, a name that begins with
            // a digit does not parse unless quoted. IF NOT EXISTS makes a repeat call for the same
            // chat do nothing.
            String querryString = "CREATE TABLE IF NOT EXISTS " + tablename + "" +
                    "(message VARCHAR(50)," +
                    "sender VARCHAR(30)," +
                    "receiver VARCHAR(30)," +
                    "time VARCHAR(40)," +
                    "id INTEGER " + "PRIMARY KEY" +
                    ");";
            // SQLite treats VARCHAR(n) as text and ignores n, so a 200-character message is still
            // stored in full.
            db.execSQL(querryString);

        } catch (SQLException e) {
            // android.database.SQLException is the parent of SQLiteException, so a malformed table
            // name lands here and is recorded only as an info-level log line.
            Log.i("CreateDB Exception ", e.getMessage());

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        }


    }

    /**
     * Reads a per-chat table by position: 0 is message, 1 is sender, 2 is receiver and 3 is time,
     * matching the layout createDynamicDatabase gives, and id at 4 is skipped. A table that does
     * not exist makes the query throw SQLiteException, and an empty list is returned.
     */
    public List<MessageData> getMessageData(String tablename) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<MessageData> last = new ArrayList<MessageData>();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            // There is no ORDER BY, so messages come back in SQLite's scan order rather than
            // sorted by their time text.
            String selectQuery = "SELECT  * FROM " + tablename;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MessageData message = new MessageData();
                    message.setMessage(cursor.getString(0));
                    message.setSender(cursor.getString(1));
                    message.setReceiver(cursor.getString(2));
                    message.setTime(cursor.getString(3));

                    last.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();


        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return last;
    }

    /**
     * Inserts into the named per-chat table, which must already exist. If it does not, insert
     * returns -1 and no exception reaches the catch blocks. The keys put here must match the
     * column names in createDynamicDatabase, and id is left for SQLite to assign.
     */
    public void addMessageData(MessageData message, String tablename) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("message", message.getMessage());
            values.put("time", message.getTime());
            values.put("receiver", message.getReceiver());
            values.put("sender", message.getSender());

            db.insert(tablename, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Works like getSearchtotrack but over SearchGetTrack. The list is created before the handle
     * is requested, so it is returned empty whether the table is empty or the query fails.
     */
    public List<Contacts> getSearchgettrack() {

        SQLiteDatabase db = this.getReadableDatabase();
        List<Contacts> contactsList = new ArrayList<Contacts>();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String selectQuery = "SELECT  * FROM " + SEARCHGETTRACK;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Contacts contact = new Contacts();
                    contact.setperson_number(cursor.getString(1));
                    // Adding contact to list
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();


        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Writes username, name, objectid and datetime into blocked. removeBlocked later matches on
     * username alone, so it removes two rows that share a username together.
     */
    public void addblocked(DatabaseInfo databaseinfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("username", databaseinfo.getUsername());
            values.put("name", databaseinfo.getName());
            values.put("objectid", databaseinfo.getObjectid());
            values.put("datetime", databaseinfo.getDatetime());


            db.insert(BLOCKED, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Deletes every blocked row whose username equals the argument. The value is bound through ?,
     * so quote marks in it are matched literally. When no row matches, nothing is deleted and no
     * error is raised.
     */
    public void removeBlocked(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + BLOCKED + " where username = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * The argument is compared with phone_number, not with any username column. removeall("555")
     * deletes every all1 row whose number is exactly "555" and leaves "5550" alone.
     */
    public void removeall(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + ALL + " where phone_number = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Looks up the conversation entry for a phone number in MessageList and returns its objectId.
     * The number is bound as a parameter.
     */
    public String checkMessageList(String phoneNumber) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        // Value returned when no row matches, when the matching objectId is NULL, or when the
        // query fails. Callers must compare the result against it instead of against null.
        String objectid = "yes";

        try {
            String selectQuery = "Select objectId  from MessageList where phoneNumber = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{phoneNumber});
            // If several rows match, each pass overwrites objectid, so the last row the cursor
            // yields wins. For example, rows with objectId "a" and then "b" give "b". The query
            // has no ORDER BY, so which row comes last is up to SQLite.
            if (cursor.moveToFirst()) {
                do {
                    Message message = new Message();
                    message.setMessage(cursor.getString(cursor.getColumnIndex("objectId")));
                    objectid = cursor.getString(cursor.getColumnIndex("objectId"));

                } while (cursor.moveToNext());


            }

            cursor.close();

            // getString returns null for a NULL column, so this turns a matched row that has no
            // objectId back into the "yes" result.
            if (objectid == null) {
                objectid = "yes";
            }

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return objectid;
    }

    /**
     * Removes every row from the per-chat table whose name is passed in but keeps the table, so
     * later addMessageData calls on it still succeed. The name is joined into the SQL, so it must
     * be a valid identifier, as in createDynamicDatabase.
     */
    public void deletechat(String number) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + number;
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * The argument is compared with the phoneNumber column of numbers, so it must be in the same
     * form that addNumbers stored. Every row holding that number is deleted.
     */
    public void removeNumbers(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + NUMBERS + " where phoneNumber = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Inserts into block, a separate table from blocked with the same columns. getAllblock,
     * removeBlock and deleteBlock work on this table only.
     */
    public void addblock(DatabaseInfo databaseinfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("username", databaseinfo.getUsername());
            values.put("name", databaseinfo.getName());
            values.put("objectid", databaseinfo.getObjectid());
            values.put("datetime", databaseinfo.getDatetime());


            db.insert(BLOCK, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Adds a tracked entry. getAlltotrack sorts these by datetime text, so the string format
     * written here decides their order.
     */
    public void addtotrack(DatabaseInfo databaseinfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("username", databaseinfo.getUsername());
            values.put("name", databaseinfo.getName());
            values.put("objectid", databaseinfo.getObjectid());
            values.put("datetime", databaseinfo.getDatetime());


            db.insert(TO_TRACK, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }


    /**
     * Deletes every row in the named chat table whose text equals message exactly, so one call
     * removes two identical messages. The table name is joined into the SQL and the text is bound
     * as a parameter.
     */
    public void deleteonemessage(String message, String number) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + number + " where message = ?";
            db.execSQL(delete, new Object[]{message});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Returns totrack rows with the greatest datetime first, reading username, name, objectid and
     * datetime from positions 1 to 4.
     */
    public List<DatabaseInfo> getAlltotrack() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<DatabaseInfo> contactsList = new ArrayList<DatabaseInfo>();
        try {
            // datetime is TEXT, so DESC compares strings character by character: "9" sorts before
            // "10" because '9' is greater than '1'. Values come out in time order only if they are
            // written with fixed width and the largest unit first.
            String selectQuery = "SELECT  * FROM " + TO_TRACK + " order by datetime DESC";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    DatabaseInfo contact = new DatabaseInfo();
                    contact.setUsername(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setObjectid(cursor.getString(3));
                    contact.setDatetime(cursor.getString(4));
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Inserts into gettrack through a handle from getReadableDatabase, which SQLiteOpenHelper
     * normally opens read-write. If the helper could open the file only read-only, the insert
     * would fail and return -1.
     */
    public void addgettrack(DatabaseInfo databaseinfo) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("username", databaseinfo.getUsername());
            values.put("name", databaseinfo.getName());
            values.put("objectid", databaseinfo.getObjectid());
            values.put("datetime", databaseinfo.getDatetime());


            db.insert(GET_TRACK, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Same read as getAlltotrack but over gettrack: greatest datetime text first, id skipped, and
     * fields read by position.
     */
    public List<DatabaseInfo> getAllgettrack() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<DatabaseInfo> contactsList = new ArrayList<DatabaseInfo>();
        try {
            String selectQuery = "SELECT  * FROM " + GET_TRACK + " order by datetime DESC";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    DatabaseInfo contact = new DatabaseInfo();
                    contact.setUsername(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setObjectid(cursor.getString(3));
                    contact.setDatetime(cursor.getString(4));
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Unlike the two tracking lists, block rows are read without ORDER BY, so their order does not
     * follow datetime.
     */
    public List<DatabaseInfo> getAllblock() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<DatabaseInfo> contactsList = new ArrayList<DatabaseInfo>();
        try {
            String selectQuery = "SELECT  * FROM " + BLOCK;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    DatabaseInfo contact = new DatabaseInfo();
                    contact.setUsername(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setObjectid(cursor.getString(3));
                    contact.setDatetime(cursor.getString(4));
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Adds one infoParse row with username, online value, objectId and phoneNumber. getNames reads
     * all rows back, and removeParse deletes by phoneNumber.
     */
    public void addData(Info info) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("Username", info.getUsername());
            values.put("online", info.getOnline());
            values.put("objectId", info.getObjectId());
            values.put("phoneNumber", info.getphoneNumber());


            db.insert(Parse, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * online is left out, so the column stays NULL, and getNumbers returns a null online value for
     * rows written here.
     */
    public void addNumbers(Info info) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("Username", info.getUsername());
            values.put("objectId", info.getObjectId());
            values.put("phoneNumber", info.getphoneNumber());


            db.insert(NUMBERS, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Adds a conversation entry. checkMessageList finds it by phoneNumber, and getMessageList
     * sorts entries by datetime. A second entry with the same phoneNumber is stored as a new row.
     */
    public void addMessageList(MessageListInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            ContentValues values = new ContentValues();

            values.put("name", info.getName());
            values.put("online", info.getOnline());
            values.put("objectId", info.getObjectid());
            values.put("datetime", info.getDatetime());
            values.put("phoneNumber", info.getPhoneNumber());

            db.insert(MESSAGELIST, null, values);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Reports whether MessageList holds at least one row, not whether the table exists. COUNT(*)
     * always returns a single row, so a count of 0 gives false and 3 gives true. A missing table
     * raises SQLiteException, which is logged, and the method returns false.
     */
    public boolean checkForTables() {
        boolean tableExists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM MessageList", null);
            if (cursor != null) {
                // Places the cursor on the single count row so that getInt(0) has a row to read.
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                if (count > 0) {
                    tableExists = true;
                    cursor.close();
                } else {
                    cursor.close();
                }


            } else {
                cursor.close();
            }

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return tableExists;
    }

    /**
     * Reads every MessageList row by column name, so changing the column order in onCreate does
     * not break it. Entries are sorted by datetime text in descending order, with the same string
     * comparison as getAlltotrack.
     */
    public ArrayList<MessageListInfo> getMessageList() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.getPath();
        ArrayList<MessageListInfo> last = new ArrayList<MessageListInfo>();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String selectQuery = "Select  * from MessageList order by datetime DESC";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MessageListInfo message = new MessageListInfo();
                    message.setName(cursor.getString(cursor.getColumnIndex("name")));
                    message.setObjectid(cursor.getString(cursor.getColumnIndex("objectId")));
                    message.setOnline(cursor.getString(cursor.getColumnIndex("online")));
                    message.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
                    message.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));

                    last.add(message);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return last;
    }


    /**
     * Empties contacts only. Numbers kept in all1, contactsparse and the search tables stay.
     */
    public void deleteContacts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.getPath();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete from contacts";
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Empties all1, the name-and-number table read by getAll. The other tables keep their rows.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete from all1";
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i.getCause());
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e.getCause());

        }


    }

    /**
     * Empties each of the fifteen fixed tables but keeps their schema. Per-chat tables from
     * createDynamicDatabase are not touched and keep their messages.
     */
    public void deleteEverything() {
        SQLiteDatabase db = this.getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        // The deletes share one try block and no transaction. If one throws, the tables before it
        // stay emptied and the tables after it keep their rows.
        try {
            db.execSQL("delete from contacts");

            db.execSQL("delete from all1");

            db.execSQL("delete from contactsparse");

            db.execSQL("delete from SearchToTrack");

            db.execSQL("delete from SearchGetTrack");

            db.execSQL("delete from SearchContacts");

            db.execSQL("delete from numbers");

            db.execSQL("delete from Receiver");

            db.execSQL("delete from message");

            db.execSQL("delete from infoParse");

            db.execSQL("delete from MessageList");

            db.execSQL("delete from totrack");

            db.execSQL("delete from gettrack");

            db.execSQL("delete from block");

            db.execSQL("delete from blocked");

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i.getCause());
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e.getCause());

        }


    }

    /**
     * Clears every tracked entry at once. removeToTrack removes the rows for a single username.
     */
    public void deleteToTrack() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete from totrack";
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Clears gettrack entirely, after which getAllgettrack returns an empty list.
     */
    public void deleteGetTrack() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete from gettrack";
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Clears block only. blocked, despite its similar name, keeps its rows.
     */
    public void deleteBlock() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete from block";
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Clears blocked only. Rows in block are not affected.
     */
    public void deleteBlocked() {
        SQLiteDatabase db = this.getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete from blocked";
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Empties infoParse, after which getNames returns an empty list.
     */
    public void deleteinfo() {
        SQLiteDatabase db = this.getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String sql = "delete from infoParse";
            db.execSQL(sql);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }

    }


    /**
     * The argument is compared with phoneNumber, not with Username. Every infoParse row with that
     * number is deleted.
     */
    public void removeParse(String name) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + Parse + " where phoneNumber = ?";
            db.execSQL(delete, new Object[]{name});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Deletes every Receiver row whose phone_number equals the argument, so duplicates added by
     * addReceiver go together.
     */
    public void removeReceiver(String number) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + RECEIVER + " where phone_number = ?";
            db.execSQL(delete, new Object[]{number});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * The argument is compared with phone_number in SearchGetTrack. Every copy of that number is
     * removed.
     */
    public void removeSearchGetTrack(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + SEARCHGETTRACK + " where phone_number = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Clears SearchGetTrack entirely, while removeSearchGetTrack clears one number.
     */
    public void deleteSearchGetTrack() {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + SEARCHGETTRACK;
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * The argument is compared with phone_number in SearchToTrack. Every row holding it is deleted
     * in one statement.
     */
    public void removeSearchToTrack(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + SEARCHTOTRACK + " where phone_number = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Clears SearchToTrack entirely, after which getSearchtotrack returns an empty list.
     */
    public void deleteSearchToTrack() {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + SEARCHTOTRACK;
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Deletes all SearchContacts rows whose phone_number equals the argument. No match leaves the
     * table unchanged.
     */
    public void removeSearchContacts(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + SEARCHCONTACTS + " where phone_number = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Clears SearchContacts entirely. Its catch blocks log only the exception's cause as the
     * throwable.
     */
    public void deleteSearchContacts() {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + SEARCHCONTACTS;
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i.getCause());
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e.getCause());

        }


    }

    /**
     * Deletes every block row with this username. blocked has its own remover, removeBlocked.
     */
    public void removeBlock(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + BLOCK + " where username = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Deletes every totrack row with this username. Entries that differ only in name or objectid
     * still go if the username matches.
     */
    public void removeToTrack(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + TO_TRACK + " where username = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Deletes the MessageList entries for this phone number. After this, checkMessageList for the
     * same number returns "yes" again, and the per-chat table still holds its messages.
     */
    public void removeMessageList(String number) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + MESSAGELIST + " where phoneNumber = ?";
            db.execSQL(delete, new Object[]{number});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Deletes every gettrack row whose username equals the argument, which is bound as a
     * parameter.
     */
    public void removeGetTrack(String username) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String delete = "delete  from " + GET_TRACK + " where username = ?";
            db.execSQL(delete, new Object[]{username});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Reads all infoParse rows by column name into Info objects. The names passed to
     * getColumnIndex must match columns created in onCreate, because it returns -1 for a name the
     * result does not have.
     */
    public ArrayList<Info> getNames() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        ArrayList<Info> last = new ArrayList<Info>();
        try {
            String selectQuery = "Select  * from infoParse";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Info info = new Info();
                    info.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    info.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
                    info.setOnline(cursor.getString(cursor.getColumnIndex("online")));
                    info.setphoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
                    last.add(info);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return last;
    }

    /**
     * Reads numbers the same way as getNames. online is NULL for rows written by addNumbers, so
     * those Info objects get a null online value.
     */
    public ArrayList<Info> getNumbers() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        ArrayList<Info> last = new ArrayList<Info>();
        try {
            String selectQuery = "Select  * from numbers";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Info info = new Info();
                    info.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    info.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
                    info.setOnline(cursor.getString(cursor.getColumnIndex("online")));
                    info.setphoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
                    last.add(info);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return last;
    }

    /**
     * Reads blocked by position, like getAllblock, and also has no ORDER BY. The list is created
     * before the handle is requested, so it is returned even if the query fails.
     */
    public List<DatabaseInfo> getAllblocked() {

        List<DatabaseInfo> contactsList = new ArrayList<DatabaseInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        try {
            String selectQuery = "SELECT  * FROM " + BLOCKED;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    DatabaseInfo contact = new DatabaseInfo();
                    contact.setUsername(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setObjectid(cursor.getString(3));
                    contact.setDatetime(cursor.getString(4));
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Removes all contactsparse rows at once. deleteContactsparseone removes a single number.
     */
    public void deleteContactsparse() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {

            String delete2 = "Delete from " + CONTACTSPARSE;
            db.execSQL(delete2);
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Empties the fixed message table that getAllMessage reads. Per-chat tables keep their rows.
     */
    public void deleteMessage() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            String delete = "Delete  from " + MESSAGE;
            db.execSQL(delete);

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


    }

    /**
     * Reads contacts by position. Index 1 is phone_number, so each Contacts gets only a number.
     */
    public List<Contacts> getAllContacts() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<Contacts> contactsList = new ArrayList<Contacts>();

        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Contacts contact = new Contacts();
                    contact.setperson_number(cursor.getString(1));
                    // Adding contact to list
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }

        return contactsList;
    }

    /**
     * Reads all1 by column name, so each Contacts carries both a name and a number, unlike the
     * single-column readers.
     */
    public List<Contacts> getAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<Contacts> contactsList = new ArrayList<Contacts>();

        try {
            String selectQuery = "SELECT  * FROM " + ALL;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Contacts contact = new Contacts();
                    contact.setperson_name(cursor.getString(cursor.getColumnIndex("name")));
                    contact.setperson_number(cursor.getString(cursor.getColumnIndex("phone_number")));
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }

        return contactsList;
    }

    /**
     * Reads the fixed message table by column name, and the sender column goes into setSendee. The
     * table has the same columns as a per-chat table, so rows written by addMessageData with the
     * table name message also show up here.
     */
    public List<Message> getAllMessage() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<Message> contactsList = new ArrayList<Message>();

        try {
            String selectQuery = "SELECT  * FROM " + MESSAGE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Message contact = new Message();
                    contact.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    contact.setSendee(cursor.getString(cursor.getColumnIndex("sender")));
                    contact.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
                    contact.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Reads contactsparse by position. Index 1 is phone_number, as in the other single-number
     * tables.
     */
    public List<Contacts> getAllContactsParse() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }
        List<Contacts> contactsList = new ArrayList<Contacts>();

        try {
            String selectQuery = "SELECT  * FROM " + CONTACTSPARSE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Contacts contact = new Contacts();
                    contact.setperson_number(cursor.getString(1));
                    // Adding contact to list
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }


        return contactsList;
    }

    /**
     * Deletes every contactsparse row whose phone_number equals the argument. The value is bound
     * as a parameter, so it is matched exactly as given.
     */
    public void deleteContactsparseone(String phonenumber) {

        SQLiteDatabase db = this.getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        } else {
            db.enableWriteAheadLogging();
        }

        try {
            String delete = "delete  from " + CONTACTSPARSE + " where phone_number = ?";
            db.execSQL(delete, new Object[]{phonenumber});

        } catch (IllegalStateException i) {
            Log.e("My App", i.getMessage(), i);
        } catch (SQLiteException e) {
            Log.e("My App", e.toString(), e);

        }

    }

}
