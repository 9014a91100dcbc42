/*
 * Persists the clock's design in SQLite as one FONT_SETTING row with _id 0 and copies that row
 * into EdgeClock's static fields. Callers write with insert and update by passing whole SQL
 * strings, and getDesign reads the row back. Each method closes the helper when it is done, so the
 * next call opens the database again.
 */
package lim.goguma.edge.clock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lim.goguma.edge.clock.EdgeClock;

/**
 * 에지 디자인 저장 DB (FONT_SETTING 테이블의 _id 0 한 줄)
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "edge_clock.db";
    private static final int DB_VERSION = 1;

    public DBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns run font, spacing, font_color, back_color, alpha_value, sec_yn, and a
        // positional "insert ... values(0, ...)" must follow that order.
        db.execSQL("create table FONT_SETTING (_id integer primary key, font text, spacing real, "
                + "font_color integer, back_color integer, alpha_value integer, sec_yn integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String sql) {
        getWritableDatabase().execSQL(sql);
        close();
    }

    public void update(String sql) {
        getWritableDatabase().execSQL(sql);
        close();
    }

    /**
     * 저장된 디자인을 에지클락에 읽어온다. 저장된 줄이 없으면 기본값을 그대로 둔다.
     */
    public void getDesign() {
        Cursor cursor = getReadableDatabase().rawQuery("select font, spacing, font_color, back_color, "
                + "alpha_value, sec_yn from FONT_SETTING where _id = ?", new String[]{"0"});
        if (cursor.moveToFirst()) {
            EdgeClock.font = cursor.getString(0);
            EdgeClock.spacing = cursor.getFloat(1);
            EdgeClock.fontColor = cursor.getInt(2);
            EdgeClock.backColor = cursor.getInt(3);
            EdgeClock.alphaValue = cursor.getInt(4);
            EdgeClock.secYn = cursor.getInt(5);
            // isInit turns true only here, after a row was found, so it tells callers that a saved
            // design exists.
            EdgeClock.isInit = true;
        }
        cursor.close();
        close();
    }
}
