/*
 * Wraps an SQLite database for two jobs: a page cache in table class_name_tab, keyed by class
 * name, and a score list in table nhigh_record. onCreate and onUpgrade do nothing; a method
 * creates a table when it finds that table missing. Each cache and score method opens a second
 * helper on the database named after the package, works through it, and closes it before
 * returning. setPageLoadFlag updates or inserts a class's row with need_load and timestamps.
 * getPageLoadFlag reads the newest row and, in its two-argument form, uses the row's age to decide
 * whether the page should reload. getPageJData returns the cached page_jdata through the shared
 * field pageJData.
 */
package quadaVan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 框架关键帮助类（操作数据库）
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database this instance was built for: either the package name or the name passed
     * in.
     */
    String database = null;

    String tabName;
    String selectTable;
    String selectCenter;
    String queryWhere;

    /**
     * loadHSRSQLite runs this when it finds nhigh_record missing; score is the column that method
     * sorts by.
     */
    String creTabSQL = "create table nhigh_record (id integer primary key autoincrement,"
            + "name text,"
            + "score int,"
            + "usetime text,"
            + "area text,"
            + "create_time text"
            + ");";

    //缓存页面数据
    public static String CREATE_CACHE_TAB = "create table class_name_tab ("
            + "id integer primary key autoincrement,"
            + "class_name text,"
            + "need_load text,"
            + "page_jdata text,"
            + "update_time_ms integer,"
            + "update_time_str text" + ");";


    //创建表语句
    String creTab01 = "create table ";

    /**
     * Table name string, used after creTab01 as the prefix of creIndustryTab02.
     */
    public static String INDUSTRYTAB = "IndustryCategory";
    String creIndustryTab02 = INDUSTRYTAB + " (id integer primary key autoincrement,"
            + "name text,"
            + "create_time text,"
            + "server_key integer"
            + ");";

    public static String CUSTOMER = "Customer";//名片夹表名
    String creCustomerTab02 = CUSTOMER + " (id integer primary key autoincrement,"
            + "company_name text,"
            + "name text,"
            + "gender integer,"
            + "position text,"
            + "industry_category integer,"
            + "birth_date text,"
            + "mobile_phone text,"
            + "telephone text,"
            + "qq text,"
            + "email text,"
            + "address text,"
            + "create_time text,"
            + "create_user integer,"
            + "del_flag integer,"
            + "server_key integer"

            + ");";

    public static String PJ_DATA = "page_jdata";

    int PageNum = 1;
    int PageSize = 20;

    /**
     * Sort suffix for customer lists, putting the newest server_key first.
     */
    String selectTail = " order by server_key desc";//降序
    String selectCustomerCenter = " name,"
            + "server_key,"
            + "birth_date,"
            + "gender,"
            + "company_name,"
            + "position,"
            + "industry_category,"
            + "mobile_phone,"
            + "telephone,"
            + "qq,"
            + "address,"
            + "create_user,"
            + "create_time,"
            + "email from ";
    /**
     * Built once at class initialization from CUSTOMER's value at that time, so reassigning
     * CUSTOMER later leaves this query unchanged; its column list matches selectCustomerCenter.
     */
    public static String SELECT_CUSTOMER = "select name,"
            + "server_key,"
            + "birth_date,"
            + "gender,"
            + "company_name,"
            + "position,"
            + "industry_category,"
            + "mobile_phone,"
            + "telephone,"
            + "qq,"
            + "address,"
            + "create_user,"
            + "create_time,"
            + "email from " + CUSTOMER + " order by server_key desc";

    /**
     * 创建新表语句
     */
    public String getCreTabSQL(int type) {
        // Joins creTab01 with creIndustryTab02, giving a create statement for the IndustryCategory
        // table when type is 32.
        if (type == 32) {
            return creTab01 + creIndustryTab02;
        }
        else if (type == 32) {
            return creTab01 + creCustomerTab02;
        }
        else return null;
    }

    /**
     * Shared between calls: both getPageLoadFlag methods store the newest row's page_jdata here,
     * and getPageJData reads it back.
     */
    private String pageJData;

    Context context;

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        // The package name serves as the database name. The helpers created inside this class's
        // methods use this constructor, so cache and score data live in that database whatever
        // name this instance was built with.
        super(context, context.getPackageName(), factory, version);
        this.database = context.getPackageName();
        this.context = context;
    }

    int dataCode;

    public DatabaseHelper(Context context, String sqLiteDBName, SQLiteDatabase.CursorFactory factory, int version, int data_code) {
        // Opens a database under the given name, recorded in database, and keeps data_code in
        // dataCode.
        super(context, sqLiteDBName, factory, version);
        this.database = sqLiteDBName;
        this.dataCode = data_code;
        this.context = context;
    }

    /**
     * Nothing is created here; methods create class_name_tab or nhigh_record when tabIsExist
     * reports the table missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * A version change alters no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //使用前先判断表名是否存在
    private String[] getCaheColumn(String className, String... column) {
        // Keeps the part before the first '$', so "Outer$1" and "Outer" read the same row;
        // setPageLoadFlag strips names the same way.
        if (className != null && className.contains("$")) {
            className = className.split("\\$")[0];
        }
        String[] arr = new String[column.length];

        DatabaseHelper dh = new DatabaseHelper(context, null, 1);
        SQLiteDatabase db_cache = dh.getReadableDatabase();

        int i = 0;
        String col = "";
        int index = column.length;

        // Builds "a,b,c," with a trailing comma, and the query then appends id, so cursor column i
        // is column[i] while id comes last and is not read.
        for (i = 0; i < index; i++) {
            col = col + column[i] + ",";
        }

        boolean isExist = dh.tabIsExist("class_name_tab");
        if (isExist) {
            Cursor c = db_cache.rawQuery("select " + col + "id from class_name_tab where class_name= ? order by id desc",
                    new String[]{String.valueOf(className)});

            c.moveToFirst();

            // No row for this class: closes the cursor and helper and returns null, as in the
            // table-missing case.
            if (c.getCount() == 0) {
                c.close();
                dh.close();
                return null;
            }

            // Only the first row is read, so with several rows for one class the result is the
            // row with the highest id under "order by id desc".
            if (!c.isAfterLast()) {
                for (i = 0; i < column.length; i++) {
                    arr[i] = c.getString(i);
                }
                c.moveToNext();
            }

            c.close();
            dh.close();
            return arr;
        } else {
            // The first use creates the table empty, so the caller still gets null.
            db_cache.execSQL(CREATE_CACHE_TAB);
        }

        dh.close();
        return null;
    }


    /**
     * Returns "false" only when the newest row has need_load "false" and is younger than minute
     * minutes; otherwise returns "true", or null when there is no row.
     */
    public String getPageLoadFlag(String className, int minute) {

        String[] arr = getCaheColumn(className, "class_name", "need_load", "update_time_ms", "update_time_str", "page_jdata");

        if (arr == null) return null;

        // arr has five entries in the order requested, so the last one is page_jdata, index 1 is
        // need_load and index 2 is update_time_ms.
        pageJData = arr[arr.length - 1];

        if (arr[1].equals("false")) {
            // The integer column is read as text and parsed, and dividing the millisecond gap by
            // 60000.0f gives fractional minutes. For example, a row stamped 270000 ms ago gives
            // 4.5, so minute 5 returns "false" and minute 4 returns "true".
            float time = (System.currentTimeMillis() - Long.parseLong(arr[2])) / 60000.0f;//分钟
            if (time < minute) {//一定分钟内
                return "false";//不需要更新
            }
        }

        return "true";
    }

    /**
     * Returns need_load as stored, with no age check, and refreshes pageJData as a side effect.
     */
    public String getPageLoadFlag(String className) {

        String[] arr = getCaheColumn(className, "class_name", "need_load", "update_time_ms", "update_time_str", "page_jdata");

        if (arr == null) return null;

        pageJData = arr[arr.length - 1];
        return arr[1];
    }

    /**
     * Returns null when there is no row or when the table was only just created.
     */
    public String getPageJData(String className) {
        // pageJData is reloaded for the given className on each call.
        pageJData = null;
        getPageLoadFlag(className);
        return pageJData;
    }

    /**
     * nameValue holds column-value pairs, such as ("page_jdata", json), which are written along
     * with need_load and the two update timestamps.
     */
    public boolean setPageLoadFlag(String className, String... nameValue) {
        if (className != null && className.contains("$")) {
            className = className.split("\\$")[0];
        }

        String[] arr = null;
        String whereNull = null;
        String needLd;//是否需要更新

        DatabaseHelper dh = new DatabaseHelper(context, null, 1);
        SQLiteDatabase sqlDb = dh.getWritableDatabase();

        boolean isExist = dh.tabIsExist("class_name_tab");
        if (isExist) {

            ContentValues keyValues = new ContentValues();

            // With a null class name the update has no where clause, so it touches every row and
            // sets each need_load to "true"; no insert follows.
            if (className == null) {
                whereNull = null;
                arr = null;
                needLd = "true";//需要更新
            } else {
                needLd = "false";
                whereNull = "class_name=?";
                arr = new String[]{className};
            }

            // nameValue 按 列名、值 成对传入
            int index = 0;
            while (nameValue != null && nameValue.length > 0 && index + 1 < nameValue.length) {

                // Java evaluates arguments left to right, so the first index++ reads the column
                // name and the second reads its value; the loop test leaves out an odd last
                // element.
                keyValues.put(nameValue[index++], nameValue[index++]);
            }

            // These puts come after the pairs, so a pair naming update_time_ms, update_time_str or
            // need_load is overwritten.
            keyValues.put("update_time_ms", System.currentTimeMillis());// 更新时间
            keyValues.put("update_time_str", GlobalParameter.getCurrentTime());// 更新时间字符串
            keyValues.put("need_load", needLd);//是否需要更新

            // index now holds the number of rows updated, which decides whether a new row is
            // inserted.
            index = sqlDb.update("class_name_tab", keyValues, whereNull, arr);

            // 没有可更新的记录时插入新记录
            if (className != null && index < 1) {
                keyValues.put("class_name", className);
                sqlDb.insert("class_name_tab", "class_name", keyValues);
            }
        } else {
            // Table missing: it is created but nothing is stored and false is returned, so the
            // caller has to call again to record the values.
            sqlDb.execSQL(CREATE_CACHE_TAB);
            dh.close();
            return false;
        }

        dh.close();
        return true;
    }


    /**
     * Uses the context argument rather than the field to open the package-named database. Rows
     * come back highest score first, each as a map with name, score and create_time.
     */
    public ArrayList<HashMap<String, Object>> loadHSRSQLite(Context context) {

        DatabaseHelper dh = new DatabaseHelper(context, null, 1);
        SQLiteDatabase db = dh.getReadableDatabase();

        boolean isExist = dh.tabIsExist("nhigh_record");
        if (isExist) {
            Cursor c = db.rawQuery("select name,score,create_time from nhigh_record order by score desc", null);

            ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mapData = null;

            c.moveToFirst();

            if (c.getCount() == 0) {
                c.close();
                dh.close();
                return nullArrayList();
            }

            while (!c.isAfterLast()) {
                mapData = new HashMap<String, Object>();
                mapData.put("name", c.getString(0));
                mapData.put("score", c.getInt(1));
                mapData.put("create_time", c.getString(2));
                listData.add(mapData);
                c.moveToNext();
            }

            c.close();
            dh.close();
            return listData;
        } else {
            db.execSQL(creTabSQL);
            dh.close();
            return nullArrayList();
        }

    }

    /**
     * Placeholder list holding one row with score 0 and a null create_time, returned for an empty
     * or newly created table, so callers of loadHSRSQLite never receive an empty list.
     */
    private ArrayList<HashMap<String, Object>> nullArrayList() {
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("name", "无得分记录");
        mapData.put("score", 0);
        mapData.put("create_time", null);
        listData.add(mapData);
        return listData;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; any exception leaves the
     * result false.
     */
    public boolean tabIsExist(String tabName) {
        boolean isExist = false;
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;

        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?;";

            cursor = getReadableDatabase().rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    public String getPagingQuerySelect(String selectSql, int pageNum, int pageSize) {
        // pageNum starts at 1: pageNum 3 with pageSize 20 appends " limit 20 Offset 40", selecting
        // the rows after the first 40.
        return selectSql + " limit " + pageSize + " Offset " + (pageNum - 1) * pageSize;
    }

}
