/*
 * Looks people up by id, first in a map in memory and then, on a miss, with a one-row query
 * against the encrypted cache database, keeping any row it finds. The int lookup and
 * putCachePerson both hold the instance lock, and the database query runs under that lock too.
 * Misses are not remembered, so an unknown id queries the database on every call.
 */
package com.welbefen.kit.internal.common.cache;

import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.cipher.CacheDbAccess;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The person cache: people by id, kept in memory and read from the cache database
 * (cache_person_list) when memory does not hold them.
 */
public class MXPersonCacheHolder {

    private static MXPersonCacheHolder instance;

    /**
     * Keyed by getPersonID; a put with an existing id replaces that entry, and the class has no
     * way to remove entries.
     */
    private final Map<Integer, CachePerson> persons = new HashMap<Integer, CachePerson>();

    public static synchronized MXPersonCacheHolder getInstance() {
        if (instance == null) {
            instance = new MXPersonCacheHolder();
        }
        return instance;
    }

    public synchronized void putCachePerson(CachePerson person) {
        persons.put(person.getPersonID(), person);
    }

    /** The person of the id given as text; null when it is no number or nobody is cached. */
    public CachePerson getCachePersonByID(Context context, String personID) {
        try {
            // Surrounding spaces are trimmed, so " 42 " finds person 42. A null id throws
            // NullPointerException instead of returning null.
            return getCachePersonByID(context, Integer.parseInt(personID.trim()));
        } catch (NumberFormatException e) {
            // Text such as "abc" or "12a" ends here as no person.
            return null;
        }
    }

    /** The cached person, or null when neither memory nor the cache database holds the id. */
    public synchronized CachePerson getCachePersonByID(Context context, int personID) {
        CachePerson person = persons.get(personID);
        if (person == null) {
            // Only a hit is stored, so a later call for a missed id asks the database again.
            person = queryCachePerson(context, personID);
            if (person != null) {
                persons.put(personID, person);
            }
        }
        return person;
    }

    private CachePerson queryCachePerson(Context context, int personID) {
        // A new access object for each query, closed by the outer finally whatever happens.
        CacheDbAccess access = new CacheDbAccess(context);
        try {
            SQLiteDatabase db = access.getDatabase(context);
            // No open database means no person rather than an error.
            if (db == null) {
                return null;
            }
            Cursor c = db.rawQuery("SELECT * FROM cache_person_list WHERE person_id = ?", new String[] { String.valueOf(personID) });
            try {
                // An empty result means the id is not in cache_person_list.
                if (!c.moveToFirst()) {
                    return null;
                }
                CachePerson person = new CachePerson();
                // Columns are found by name, and only these seven are copied into the person.
                person.setPersonID(c.getInt(c.getColumnIndex("person_id")));
                person.setName(c.getString(c.getColumnIndex("name")));
                person.setPinyin(c.getString(c.getColumnIndex("pinyin")));
                person.setShort_pinyin(c.getString(c.getColumnIndex("short_pinyin")));
                person.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
                person.setLogin_name(c.getString(c.getColumnIndex("login_name")));
                person.setRole_code(c.getInt(c.getColumnIndex("role_code")));
                return person;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            // Any exception while opening or reading is logged and treated as a miss.
            MXLog.e("MXPersonCacheHolder", e);
            return null;
        } finally {
            access.close();
        }
    }
}
