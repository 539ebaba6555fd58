/*
 * Checks that ObjectCacheHelper keeps lists of Serializable values by key and that a new save
 * replaces the old list. It also checks that a database left at version 1, with only a cache_key
 * column, is upgraded when the helper opens it. setUp clears the static instance so that each test
 * builds the helper afresh for the current application context.
 */
package com.tencent.open.cache;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.open.utils.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectCacheHelperTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ObjectCacheHelper.instance = null;
    }

    private static List<Serializable> numbers(int from, int count) {
        List<Serializable> list = new ArrayList<Serializable>();
        for (int i = from; i < from + count; i++) {
            list.add(i);
        }
        return list;
    }

    @Test
    public void savesLoadsAndDeletesListsByKey() {
        ObjectCacheHelper cache = ObjectCacheHelper.getInstance();
        // 25 items are saved but only 20 come back, so a stored list is cut to its first 20.
        cache.saveList("a", numbers(0, 25));
        cache.saveList("b", numbers(100, 1));
        assertEquals(numbers(0, 20), cache.loadList("a"));
        assertEquals(numbers(100, 1), cache.loadList("b"));

        // Saving under an existing key replaces the list; deleting one key leaves the other
        // untouched.
        cache.saveList("a", numbers(50, 2));
        assertEquals(numbers(50, 2), cache.loadList("a"));
        cache.deleteByKey("a");
        assertTrue(cache.loadList("a").isEmpty());
        assertEquals(numbers(100, 1), cache.loadList("b"));

        // An empty key keeps nothing: loading it gives an empty list.
        cache.saveList("", numbers(0, 1));
        assertTrue(cache.loadList("").isEmpty());
    }

    @Test
    public void databaseOfTheFirstVersionIsUpgraded() {
        // Builds object_cache.db at version 1 by hand, with a table lacking value columns, so
        // getInstance must upgrade it before save and load can work.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("object_cache.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE object_cache (cache_key TEXT)");
        old.setVersion(1);
        old.close();

        ObjectCacheHelper cache = ObjectCacheHelper.getInstance();
        cache.saveList("a", new ArrayList<Serializable>(Arrays.asList("x", "y")));
        assertEquals(Arrays.asList("x", "y"), cache.loadList("a"));
    }
}
