/*
 * Serves the quotes from the SQLite file quotes.db through one shared helper. getInstance creates
 * the helper once, open obtains the writable database, and getQuotes reads from it, so open has to
 * run before getQuotes. The first open without a database file runs onCreate, which builds the
 * table and fills it from the asset. The schema version is fixed at 1, and onUpgrade does nothing.
 */
package com.quaritro.android.allphotoframeapp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The quotes database. It is built on first open from the plain list in assets/quotes.txt, one
 * quote a line.
 */
public class DatabaseAccess extends SQLiteOpenHelper {
    private static DatabaseAccess instance;
    private final Context context;
    private SQLiteDatabase database;

    private DatabaseAccess(Context context) {
        super(context, "quotes.db", null, 1);
        this.context = context;
    }

    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared instance from holding on to whichever
            // activity asked for it first.
            instance = new DatabaseAccess(context.getApplicationContext());
        }
        return instance;
    }

    public void open() {
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE quotes (id INTEGER PRIMARY KEY, quote TEXT NOT NULL)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("quotes.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones are skipped: "  Hi  " is stored as "Hi", and a
                // line of spaces adds no row. The INTEGER PRIMARY KEY ids rise in insert order, so
                // ORDER BY id gives back the file order.
                if (!line.trim().isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("quote", line.trim());
                    db.insert("quotes", null, values);
                }
            }
        } catch (IOException e) {
            // Throwing out of onCreate means the helper never marks its transaction successful, so
            // the table and its rows are rolled back.
            throw new IllegalStateException("quotes.txt can't be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> getQuotes() {
        List<String> quotes = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT quote FROM quotes ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                quotes.add(cursor.getString(0));
            }
        }
        return quotes;
    }
}
