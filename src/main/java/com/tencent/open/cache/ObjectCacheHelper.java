/*
 * Caches lists of Java-serializable objects in SQLite, grouped under a string key, and returns
 * them later in insertion order as stored. Callers share one lazily created helper from
 * getInstance; loadList, saveList and deleteByKey each lock on that helper, open the database, do
 * their work and close the database before returning. saveList first calls deleteByKey so a key's
 * old rows are replaced, then writes up to 20 serialized objects inside one transaction. The
 * schema is at version 2, and any upgrade drops and recreates the table, so cached objects do not
 * survive it.
 */
package com.tencent.open.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.open.api;
import com.tencent.open.log.LogUtil;
import com.tencent.open.utils.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectCacheHelper extends SQLiteOpenHelper {
    protected static final String[] tableNames = {api.tencent("")};
    /**
     * Shared helper, created on the first getInstance call and read and written only under the
     * class lock.
     */
    protected static ObjectCacheHelper instance;

    public ObjectCacheHelper(Context context) {
        // Schema version 2; raising it makes the framework call onUpgrade, which throws away every
        // cached row.
        super(context, api.tencent("object_cache.db"), null, 2);
    }

    public static ObjectCacheHelper getInstance() {
        ObjectCacheHelper objectCacheHelper;
        // Locking on the class means threads racing on the first call still build only one helper.
        synchronized (ObjectCacheHelper.class) {
            if (instance == null) {
                instance = new ObjectCacheHelper(AppContext.getContext());
            }
            objectCacheHelper = instance;
        }
        return objectCacheHelper;
    }

    /** Reads all objects stored under the given key; entries that fail to deserialize are skipped. */
    public List<Serializable> loadList(String key) {
        List<Serializable> synchronizedList;
        synchronized (this) {
            // A fresh synchronized list is returned on every path, so an empty key, missing rows
            // or a failed query all give an empty list, never null.
            synchronizedList = Collections.synchronizedList(new ArrayList<Serializable>());
            if (!TextUtils.isEmpty(key)) {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                if (readableDatabase != null) {
                    Cursor cursor = null;
                    try {
                        // The key is bound as a selection argument rather than concatenated, so
                        // any characters in it are matched literally.
                        cursor = readableDatabase.query(api.tencent("object_cache"), null, api.tencent("cache_key = ?"), new String[]{key}, null, null, null);
                        // The count check must come before moveToFirst, because the do-while reads
                        // a row before testing whether one exists.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                // Each row is deserialized on its own; a failure leaves
                                // serializable null and that row is skipped. For example, three
                                // rows with an unreadable middle one yield a list of two.
                                byte[] blob = cursor.getBlob(cursor.getColumnIndex(api.tencent("cache_data")));
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
                                ObjectInputStream objectInputStream = null;
                                Serializable serializable;
                                try {
                                    objectInputStream = new ObjectInputStream(byteArrayInputStream);
                                    serializable = (Serializable) objectInputStream.readObject();
                                } catch (Exception ignored) {
                                    serializable = null;
                                } finally {
                                    if (objectInputStream != null) {
                                        try {
                                            objectInputStream.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                    try {
                                        byteArrayInputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                if (serializable != null) {
                                    synchronizedList.add(serializable);
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        // A query or cursor error is logged and the list keeps whatever rows were
                        // added before it.
                        LogUtil.logException(api.tencent(""), api.tencent(""), e);
                    } finally {
                        // Cursor and database are closed on every path; the next call reopens the
                        // database through the helper.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (readableDatabase != null) {
                            readableDatabase.close();
                        }
                    }
                }
            }
        }
        return synchronizedList;
    }

    /** Replaces the objects stored under the given key with at most the first 20 entries of the list. */
    public void saveList(String key, List<Serializable> list) {
        synchronized (this) {
            int size = list.size();
            // An empty list returns before anything is deleted, so the key's existing rows stay in
            // place.
            if (size == 0) {
                return;
            }
            // Only the first 20 positions are written: a list of 25 stores indices 0 to 19.
            if (size > 20) {
                size = 20;
            }
            if (!TextUtils.isEmpty(key)) {
                // deleteByKey re-enters this object's lock and runs outside the insert
                // transaction, so old rows are gone even if the later inserts fail.
                deleteByKey(key);
                SQLiteDatabase database = getWritableDatabase();
                if (database != null) {
                    // All inserts commit together; if setTransactionSuccessful is not reached,
                    // endTransaction rolls them back.
                    database.beginTransaction();
                    try {
                        ContentValues contentValues = new ContentValues();
                        int i = 0;
                        while (i < size) {
                            Serializable serializable = list.get(i);
                            // Null elements are skipped but still use up a position, so [null, a]
                            // stores only a.
                            if (serializable != null) {
                                contentValues.put(api.tencent("cache_key"), key);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                                ObjectOutputStream objectOutputStream = null;
                                try {
                                    objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                                    objectOutputStream.writeObject(serializable);
                                } catch (IOException ignored) {
                                } finally {
                                    if (objectOutputStream != null) {
                                        try {
                                            objectOutputStream.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                    try {
                                        byteArrayOutputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                // The bytes are read only after the object stream is closed, which
                                // flushes its buffered output into the array.
                                contentValues.put(api.tencent("cache_data"), byteArrayOutputStream.toByteArray());
                                database.insert(api.tencent("object_cache"), null, contentValues);
                            }
                            // The same ContentValues is reused, so it is cleared to keep one row's
                            // values out of the next.
                            contentValues.clear();
                            i++;
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.logMessage(api.tencent(""), api.tencent(""));
                    } finally {
                        database.endTransaction();
                        if (database != null) {
                            database.close();
                        }
                    }
                }
            }
        }
    }

    public void deleteByKey(String key) {
        synchronized (this) {
            if (!TextUtils.isEmpty(key)) {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                if (writableDatabase != null) {
                    try {
                        // Removes every row whose key column equals key, using a bound argument as
                        // the query does.
                        writableDatabase.delete(api.tencent("object_cache"), api.tencent("cache_key = ?"), new String[]{key});
                    } catch (Exception e) {
                        LogUtil.logException(api.tencent(""), api.tencent(""), e);
                    } catch (Throwable th) {
                        if (writableDatabase != null) {
                            writableDatabase.close();
                        }
                        throw th;
                    }
                    if (writableDatabase != null) {
                        writableDatabase.close();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each row holds an integer id, the text key and the serialized object as a blob, so one
        // key can own many rows.
        database.execSQL(api.tencent("CREATE TABLE IF NOT EXISTS object_cache (_id INTEGER PRIMARY KEY, cache_key TEXT, cache_data BLOB)"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrades do not migrate: the table is dropped and rebuilt empty.
        database.execSQL(api.tencent("DROP TABLE IF EXISTS object_cache"));
        onCreate(database);
    }
}
