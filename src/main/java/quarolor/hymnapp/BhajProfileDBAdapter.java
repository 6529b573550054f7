/*
 * Wraps the local bhajprofile.db table that holds the logged-in user's profile, which callers
 * treat as a single row. onCreate creates nothing, so the table must already exist in the database
 * file, and onUpgrade only calls that empty onCreate. fetchlogin hands back a cursor positioned on
 * the first row, for the caller to read and close; Aphorisms reads uemail from it. The insert,
 * update and delete methods each open the writable database themselves.
 */
package quarolor.hymnapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BhajProfileDBAdapter extends SQLiteOpenHelper {

    private static final String TAG = "BhajProfileDBAdapter";
    private static final String DATABASE_NAME = "bhajprofile.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE1 = "bhajprofile";

    private static final String BC_ID = "_id";
    private static final String USER_TITLE = "user_title";
    private static final String PROFILEPIC= "profilepic";
    private static final String FIRSTNAME= "first_name";
    private static final String LASTNAME = "last_name";
    private static final String UADDRESS= "uaddress";
    private static final String COUNTRY= "country";
    private static final String MOBILECOUNCODE= "mob_coun_code";
    private static final String MOBILENO = "mobileno";
    private static final String EVERIFY = "everify";
    private static final String MVERIFY = "mverify";
    private static final String UEMAIL = "uemail";

    public BhajProfileDBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public Cursor fetchlogin() {

        String selectQuery = "select * from " + TABLE1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery(selectQuery, null);
        // Positioned on the first row so callers can read columns at once. On an empty table
        // moveToFirst fails and getCount is 0, which callers must check.
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public void insertlogin(String user_title,String profilepic,String first_name,String last_name,String uaddress,String country,String mob_coun_code,String mobileno,String everify,String mverify,String uemail){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values=new ContentValues();

        values.put(USER_TITLE,user_title);
        values.put(PROFILEPIC,profilepic);
        values.put(FIRSTNAME,first_name);
        values.put(LASTNAME,last_name);
        values.put(UADDRESS,uaddress);
        values.put(COUNTRY,country);
        values.put(MOBILECOUNCODE,mob_coun_code);
        values.put(MOBILENO,mobileno);
        values.put(EVERIFY,everify);
        values.put(MVERIFY,mverify);
        values.put(UEMAIL,uemail);

        // Adds a new row on each call without clearing old ones, so callers that read the
        // fetchlogin cursor without moving it see only the first row.
        db.insert(TABLE1, null, values);
    }

    public void updatelogin(String user_title, String profilepic, String first_name, String last_name, String uaddress, String country, String mob_coun_code, String mobileno,String mverify) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(USER_TITLE,user_title);
        values.put(PROFILEPIC,profilepic);
        values.put(FIRSTNAME,first_name);
        values.put(LASTNAME,last_name);
        values.put(UADDRESS,uaddress);
        values.put(COUNTRY,country);
        values.put(MOBILECOUNCODE,mob_coun_code);
        values.put(MOBILENO,mobileno);
        values.put(MVERIFY,mverify);
        // The empty where clause updates every row; everify and uemail are left unchanged.
        db.update(TABLE1, values, "", null);
    }

    public void deletelogin(){
        SQLiteDatabase db=this.getWritableDatabase();
        String sql="delete from bhajprofile";
        // Removes every profile row, leaving the table empty, so fetchlogin then returns a cursor
        // with count 0.
        db.execSQL(sql);
    }



}
