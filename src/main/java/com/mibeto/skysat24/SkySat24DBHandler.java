/*
 * Keeps the app's settings in a single SQLite table as one row of text values: the current view
 * code, speed, zoom and a last-update time for each view. A caller seeds the row once with
 * addProps. After that, each set method overwrites one column, and getProps reads the row back
 * into a map keyed by column name. Each method opens the database itself and closes it before
 * returning, so no connection is held between calls. The download service reads the current view
 * through getProps and stores its finish time through the matching time setter.
 */
package com.mibeto.skysat24;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class SkySat24DBHandler extends SQLiteOpenHelper {


    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file, and a
     * higher number calls onUpgrade. Because onUpgrade changes nothing here, an existing table
     * keeps its columns.
     */
    private static final int DATABASE_VERSION = 6;


    private static final String DATABASE_NAME = "skysat";


    /**
     * These names are both the schema and the map keys. getProps uses the same text as keys, so
     * props.get(KEY_CURRENT_VIEW) finds the "current" entry.
     */
    public final String TABLE_SETTINGS = "setts";
    public final String KEY_CURRENT_VIEW = "current";
    public final String KEY_SPEED = "speed";
    public final String KEY_ZOOM = "zoom";

    /**
     * Each time column holds one view's last download time as text, and the service writes epoch
     * milliseconds into it.
     */
    public final String KEY_IR_TIME = "irtime";
    public final String KEY_KM_TIME = "kmtime";
    public final String KEY_RAIN_TIME = "raintime";
    public final String KEY_CLOUD_TIME = "cldtime";
    public final String KEY_VIS_TIME = "vistime";
    public final String KEY_IR15_TIME = "irtime15";
    public final String KEY_VIS15_TIME = "vistime15";
    public final String KEY_LI_TIME = "litime";
    public final String KEY_LIB_TIME = "libtime";



    public SkySat24DBHandler(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {


        // This column order fixes the positions that getProps reads with getString(0) to
        // getString(11), so reordering columns here means renumbering there. IF NOT EXISTS leaves
        // an existing table untouched.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SETTINGS  + "( "  + KEY_CURRENT_VIEW + " TEXT," + KEY_SPEED + " TEXT" +
                ", " + KEY_ZOOM + " TEXT" + ", " + KEY_IR_TIME + " TEXT" + ", " + KEY_RAIN_TIME + " TEXT" + ", " + KEY_KM_TIME + " TEXT" + ", " + KEY_CLOUD_TIME + " TEXT"
                + ", " + KEY_VIS_TIME + " TEXT" + ", " + KEY_VIS15_TIME + " TEXT" + ", " + KEY_IR15_TIME + " TEXT"
                + ", " + KEY_LI_TIME + " TEXT" + ", " + KEY_LIB_TIME + " TEXT" + " )";
        db.execSQL(CREATE_TABLE);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Appends a new row on every call, so it belongs only where getRowCount gives 0. A second call
     * leaves two rows: the set methods then update both, while getProps reads only the first.
     */
    public void addProps(String current,String speed,String zoom, String irtime,String raintime,String kmtime,String cldtime,String vistime,String vistime15,String irtime15,String litime,String libtime) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CURRENT_VIEW, current);
        values.put(KEY_SPEED, speed);
        values.put(KEY_ZOOM, zoom);
        values.put(KEY_IR_TIME, irtime);
        values.put(KEY_RAIN_TIME, raintime);
        values.put(KEY_KM_TIME, kmtime);
        values.put(KEY_CLOUD_TIME, cldtime);
        values.put(KEY_VIS_TIME, vistime);
        values.put(KEY_VIS15_TIME, vistime15);
        values.put(KEY_IR15_TIME, irtime15);
        values.put(KEY_LI_TIME, litime);
        values.put(KEY_LIB_TIME, libtime);

        db.insert(TABLE_SETTINGS, null, values);
        db.close();

    }

    /**
     * Getting the stored settings from database
     * */
    public HashMap<String, String> getProps(){

        // An empty table yields an empty map, and get on any key then returns null.
        HashMap<String, String> props = new HashMap<String, String>();

        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty cursor, so the count check below is what keeps the
        // getString calls from running without a current row.
        cursor.moveToFirst();

        if(cursor.getCount() > 0){

            // Positions follow the CREATE TABLE order, for example index 4 is raintime and index 5
            // is kmtime, and only the first row is read.
            props.put("current", cursor.getString(0));
            props.put("speed", cursor.getString(1));
            props.put("zoom", cursor.getString(2));
            props.put("irtime", cursor.getString(3));
            props.put("raintime", cursor.getString(4));
            props.put("kmtime", cursor.getString(5));
            props.put("cldtime", cursor.getString(6));
            props.put("vistime", cursor.getString(7));
            props.put("vistime15", cursor.getString(8));
            props.put("irtime15", cursor.getString(9));
            props.put("litime", cursor.getString(10));
            props.put("libtime", cursor.getString(11));


        }
        cursor.close();
        db.close();

        return props;
    }

    /**
     * Counts by loading every row of the table. A result of 0 means addProps has not yet stored
     * the settings row.
     */
    public int getRowCount(){

        String countQuery = "SELECT  * FROM " + TABLE_SETTINGS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();

        return rowCount;
    }




    /**
     * Each set method runs an UPDATE with no WHERE clause, so it rewrites that column in every row
     * and changes nothing on an empty table. The returned "OK" does not depend on the outcome. A
     * null argument becomes the text "null" through String.valueOf.
     */
    public String setCurrentView(String currentView) {

        String Query = "UPDATE setts SET current = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        // The value is passed as a bound argument, so quotes in it are stored as text rather than
        // parsed as SQL.
        db.execSQL(Query, new Object[]{String.valueOf(currentView)});

        db.close();

        return "OK";

    }

    public String setSpeed(String speed) {

        String Query = "UPDATE setts SET speed = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(speed)});

        db.close();

        return "OK";

    }

    public String setZoom(String zoom) {

        String Query = "UPDATE setts SET zoom = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(zoom)});

        db.close();

        return "OK";

    }

    public String setIrTime(String irTime) {

        String Query = "UPDATE setts SET irtime = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(irTime)});

        db.close();

        return "OK";

    }

    public String setRainTime(String rainTime) {

        String Query = "UPDATE setts SET raintime = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(rainTime)});

        db.close();

        return "OK";

    }

    public String setKmTime(String kmTime) {

        String Query = "UPDATE setts SET kmtime = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(kmTime)});

        db.close();

        return "OK";

    }

    public String setCldTime(String cldTime) {

        String Query = "UPDATE setts SET cldtime = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(cldTime)});

        db.close();

        return "OK";

    }

    public String setVisTime(String visTime) {

        String Query = "UPDATE setts SET vistime = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(visTime)});

        db.close();

        return "OK";

    }

    /**
     * Writes column irtime15, which getProps returns under "irtime15" from position 9.
     */
    public String setIr15Time(String irtime15) {

        String Query = "UPDATE setts SET irtime15 = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(irtime15)});

        db.close();

        return "OK";

    }

    public String setVis15Time(String visTime15) {

        String Query = "UPDATE setts SET vistime15 = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(visTime15)});

        db.close();

        return "OK";

    }

    public String setLiTime(String liTime) {

        String Query = "UPDATE setts SET litime = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(liTime)});

        db.close();

        return "OK";

    }

    public String setLibTime(String libTime) {

        String Query = "UPDATE setts SET libtime = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(Query, new Object[]{String.valueOf(libTime)});

        db.close();

        return "OK";

    }



}
