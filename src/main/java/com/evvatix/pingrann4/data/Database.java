/*
 * Opens pingrann.db at version 1 and creates only the Post table, whose columns match Post's
 * fields by name. getMapper binds a Mapper to the writable database and one class. Mapper.save
 * turns that class's public instance fields into a row of the table named by its simple name. A
 * field with no matching column, or a class with no table, makes insertOrThrow throw SQLException
 * rather than return -1.
 */
package com.evvatix.pingrann4.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

// The app's SQLite database: one table a class, named after it, with a column for each field.
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "pingrann.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Post (_id INTEGER PRIMARY KEY AUTOINCREMENT, createDate INTEGER, caption TEXT, type TEXT, source TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * getWritableDatabase runs onCreate when the file is first made, so the table exists before
     * the first save.
     */
    public <T> Mapper<T> getMapper(Class<T> type) {
        return new Mapper<T>(getWritableDatabase(), type);
    }

    // Saves objects of one class as rows of its table.
    public static class Mapper<T> {
        public final SQLiteDatabase db;
        public final Class<T> type;

        public Mapper(SQLiteDatabase db, Class<T> type) {
            this.db = db;
            this.type = type;
        }

        // Inserts the object's public fields, a Date as its milliseconds; returns the new row id.
        public long save(T object) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(object);
                if (value instanceof Date) {
                    values.put(field.getName(), ((Date) value).getTime());
                } else {
                    // Other values go in as their toString text, and a null field is stored as SQL
                    // NULL.
                    values.put(field.getName(), value == null ? null : value.toString());
                }
            }
            return db.insertOrThrow(type.getSimpleName(), null, values);
        }
    }
}
