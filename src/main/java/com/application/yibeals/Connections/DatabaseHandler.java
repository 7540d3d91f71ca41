/*
 * Keeps the signed-in user's profile in a local SQLite table, UserInformation, through
 * SQLiteOpenHelper. addUser inserts a row and stores the password only as a salted PBKDF2 hash.
 * getUserDetails reads the first row into a map, getRowCount counts the rows, and resetTables
 * empties the table. Each method opens the database itself and closes it before returning. A
 * schema version change drops the table and recreates it, so stored rows are lost.
 */
package com.application.yibeals.Connections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DatabaseHandler extends SQLiteOpenHelper{
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "YibealDB";

    // Login table name
    private static final String TABLE_LOGIN = "UserInformation";

    // Login Table Columns names
    private static String DBDEBUG_TAG = "DB_DEBUG";
    private static final String KEY_ID = "_id";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_NAME = "Name";
    private static final String KEY_MOBILE_NUMBER = "Mobile_Number";
    private static final String KEY_CREATED_AT = "Created_At";

    private static final String KEY_EMAIL_ADDRESS = "Email_Address";
    private static final String KEY_Mobile_IMEI_Number = "Mobile_IMEI_Number";

    private static final String KEY_SALT = "Salt";
    private static final String KEY_PHOTO = "Photo";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key is the pair (_id, Mobile_Number), and Mobile_Number is also UNIQUE on
        // its own. So a second row with the same mobile number is rejected even if its id differs.
        // Created_At is filled with SQLite's current UTC timestamp when an insert leaves it out.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_LOGIN + "("
                + KEY_ID + " INTEGER NOT NULL,"
                + KEY_MOBILE_NUMBER + " INTEGER NOT NULL UNIQUE,"
                + KEY_NAME + " TEXT NOT NULL,"
                + KEY_PASSWORD + " TEXT,"
                + KEY_EMAIL_ADDRESS + " TEXT NOT NULL,"
                + KEY_Mobile_IMEI_Number + " TEXT,"
                + KEY_PHOTO + " BLOB,"
                + KEY_CREATED_AT + " TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "PRIMARY KEY" + "(" + KEY_ID + "," + KEY_MOBILE_NUMBER + ")"
                + ")";
        db.execSQL(CREATE_LOGIN_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
        // Create tables again
        onCreate(db);
    }

    /**
     * Storing user details in database
     */
    public void addUser(String id, String mob_no, String name, String password, String email) {
        String IMEI_No = null; //Set IMEI Number
        String Photo = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // Both parse calls throw NumberFormatException on null or non-numeric text, before any row
        // is written. For example, "12" gives 12, and "98x" throws.
        int ID = Integer.parseInt(id);
        Long MOB_NO = Long.parseLong(mob_no);
        if (Photo != null && Photo.length() != 0) {
        }

        ContentValues values = new ContentValues();
        values.put(KEY_ID, ID);
        values.put(KEY_MOBILE_NUMBER, MOB_NO);
        values.put(KEY_NAME, name);
        values.put(KEY_PASSWORD, hashPassword(password));
        values.put(KEY_EMAIL_ADDRESS, email);
        values.put(KEY_Mobile_IMEI_Number, IMEI_No);
        // Inserting Row
        db.insert(TABLE_LOGIN, null, values);
        db.close(); // Closing database connection


    }

    /**
     * The password is kept only as a salted PBKDF2 hash, "salt:hash" in Base64
     */
    private static String hashPassword(String password) {
        // A new 16-byte random salt on each call means the same password hashes differently every
        // time. The salt is therefore stored next to the hash so a later check can recompute it.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // 10000 iterations with a 256-bit key give a 32-byte hash. In Base64, the 16-byte salt
            // is 24 characters and the hash is 44, so the stored string is 24 + 1 + 44 = 69
            // characters.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // If PBKDF2 is unavailable, the method returns null, and the nullable Password column
            // accepts it. A null password fails earlier, with a NullPointerException at
            // toCharArray that is not caught here.
            return null;
        }
    }

    /**
     * Getting user data from database
     */
    public HashMap getUserDetails() {
        // When the table is empty, the map stays empty, so callers must expect missing keys. The
        // values are a Long, two Strings, a byte array and an Integer under the keys put below.
        HashMap user = new HashMap();
        String selectQuery = "SELECT " + KEY_MOBILE_NUMBER + "," + KEY_NAME + ","
                + KEY_EMAIL_ADDRESS + "," + KEY_PHOTO + "," + KEY_ID + " FROM " + TABLE_LOGIN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("mobile_no", cursor.getLong(0));
            user.put("name", cursor.getString(1));
            user.put("email", cursor.getString(2));
            user.put("photo", cursor.getBlob(3));
            user.put("user_id", cursor.getInt(4));
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Getting the number of rows in the login table
     */
    public int getRowCount() {
        // The count comes from the cursor over a full SELECT, so every row is fetched just to be
        // counted.
        String countQuery = "SELECT  * FROM " + TABLE_LOGIN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();

        // return row count
        return rowCount;
    }

    /**
     * Delete all rows from the login table
     */
    public void resetTables() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete(TABLE_LOGIN, null, null);
        db.close();
    }

}
