/*
 * Process-wide SQLite helper, opened on the application context, that keeps a table of camera
 * names and types. isExisted looks a name up, and insert adds a row without any check of its own,
 * so keeping one row per name depends on calling isExisted first.
 */
package com.lannotix.panorama.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotix.panorama.data.GlobalApp.GlobalInfo;
import com.lannotix.panorama.data.entity.CameraSlot;

/**
 * Stores the cameras the app has connected to, one row per Wi-Fi name.
 */
public class CameraSlotSQLite extends SQLiteOpenHelper {
    private static final String DB_NAME = "camera_slot.db";
    private static final String TABLE_NAME = "camera_slot";
    private static CameraSlotSQLite instance;

    private CameraSlotSQLite(Context context) {
        // This is schema version 1 with no cursor factory; raising the version would call
        // onUpgrade, which leaves the table unchanged.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized CameraSlotSQLite getInstance() {
        if (instance == null) {
            // The helper uses the application context from GlobalInfo, so it never holds an
            // activity.
            instance = new CameraSlotSQLite(GlobalInfo.getInstance().getCurrentApp());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name holds the camera's Wi-Fi name, and type holds the CameraType enum name, for example
        // PANORAMA_CAMERA.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isExisted(String cameraName) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{"_id"}, "name = ?",
                new String[]{cameraName}, null, null, null);
        try {
            // Returns true when at least one row has that name; the finally block closes the
            // cursor even if moving it throws.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insert(CameraSlot cameraSlot) {
        ContentValues values = new ContentValues();
        values.put("name", cameraSlot.cameraName);
        // Storing name() lets CameraType.valueOf turn the value back into the enum; a null
        // cameraType throws here.
        values.put("type", cameraSlot.cameraType.name());
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }
}
