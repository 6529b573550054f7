/*
 * Reads MaaName rows from the SQLite database maa_names.db through SQLiteOpenHelper. getAllData
 * returns every row of mother_names sorted by name_no, fetchmaanamebyid returns the first row for
 * one name_id, and ClearAllNames deletes all rows. onCreate executes no statements, and onUpgrade
 * drops mother_names before calling it.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MaaNamesDBAdapter extends SQLiteOpenHelper {
    Context cxt;
    private static final String DATABASE_NAME = "maa_names.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "MaaNamesDBAdapter";

    private static final String TABLE1 = "mother_names";
    private static final String Q_ID = "_id";
    private static final String NAMEID = "name_id";
    private static final String NAMENO = "name_no";
    private static final String name_text = "name_text";
    private static final String name_text_english = "name_text_english";
    private static final String name_scan = "name_scan";
    private static final String page_no = "page_no";


    /**
     * Used only by onUpgrade.
     */
    private String DROP_NAMES_TABLE = "DROP TABLE IF EXISTS " + TABLE1;

    public MaaNamesDBAdapter(Context cxt) {

        super(cxt, DATABASE_NAME, null, DATABASE_VERSION);
        this.cxt = cxt;
    }

    public void onCreate(SQLiteDatabase db) {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL(DROP_NAMES_TABLE);
        // Create tables again
        onCreate(db);
    }


    /**
     * Columns are read by position 0 to 6, so select * must return them in the order the MaaName
     * constructor takes; an empty table gives an empty list.
     */
    public ArrayList<MaaName> getAllData() {
        ArrayList<MaaName> list = new ArrayList<>();

        SQLiteDatabase db = getWritableDatabase();

        String selectQuery = "select * from mother_names order by name_no";

        Cursor crs = db.rawQuery(selectQuery,null);
        while(crs.moveToNext()){
            int id=crs.getInt(0);
            int nameid=crs.getInt(1);
            int nameno=crs.getInt(2);
            String nametext=crs.getString(3);
            String nametexteng=crs.getString(4);
            String namescan=crs.getString(5);
            String namepageno=crs.getString(6);

            MaaName m = new MaaName(id,nameid,nameno,nametext,nametexteng,namescan,namepageno);
            list.add(m);
        }
        crs.close();
        return  list;

    }

    /**
     * Example: nameid 5 runs "... where name_id='5' ORDER BY name_no" and builds a MaaName from
     * the first row. name_id is taken from the argument rather than from column 1, and no matching
     * row gives null.
     */
    public MaaName fetchmaanamebyid (int nameid ) {
        String selectQuery = "SELECT * FROM mother_names where name_id='"
                + nameid
                + "' ORDER BY name_no";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        if (c != null && c.getCount() > 0) {
            MaaName m = null;
            c.moveToFirst();

            int id = c.getInt( 0 );
            int nameno = c.getInt( 2 );
            String nametext = c.getString( 3 );
            String nametexteng = c.getString( 4 );
            String namescan = c.getString( 5 );
            String namepageno = c.getString( 6 );

            m = new MaaName( id,nameid,nameno,nametext,nametexteng,namescan,namepageno);
            c.close();
            return m;

        }
        c.close();
        return null;
    }


        /**
         * Runs a one-row query and discards the result; its lasting effect is that
         * getReadableDatabase opens the database, with the helper creating the file if needed.
         */
        public void fetchmaaname(){
        String selectQuery = "SELECT * FROM mother_names limit 1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            if (c!= null && c.getCount() >0)
            {
                c.moveToFirst();
            }
            c.close();
    }

        /**
         * Deletes every row but keeps the table itself.
         */
        public void ClearAllNames() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from " + TABLE1);

    }


}
