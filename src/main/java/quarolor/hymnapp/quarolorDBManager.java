package quarolor.hymnapp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class quarolorDBManager extends SQLiteOpenHelper {
//The Android's default system path of your application database.
private static String DB_PATH = "";
public static final int DB_Version=1;

private static String DB_NAME = "bhajfilled_july20.db";

private static SQLiteDatabase myDB;
private final Context myContext;



/**
 * Constructor
 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
 * @param context
 */
quarolorDBManager(Context context) {

    super(context, DB_NAME, null, DB_Version);
    this.myContext = context;

    if (Build.VERSION.SDK_INT >= 17) {
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }
    else {
        DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
    }
}//Constructor
    public static final String TAG ="DatabaseHelper";

    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        onCreate(db);

    }

/**
 * Copies the bundled database from the assets if it is not installed yet.
 * */

public void createDataBase() throws IOException{

    boolean dbExist = checkDataBase();


    if(dbExist){
        //do nothing - database already exist

    }//if
    else{

        copyDataBase();

    }//else

}//createDataBase

/**
 * Check if the database already exist to avoid re-copying the file each time you open the application.
 * @return true if it exists, false if it doesn't
 */

private boolean checkDataBase(){

    return myContext.getDatabasePath(DB_NAME).exists();

}//checkDataBase

/**
 * Copies your database from your local assets-folder to the database folder, from where it can be accessed and handled.
 * This is done by transferring byte stream.
 * */

private void copyDataBase() throws IOException {

    //Open your local db as the input stream
    InputStream myInput = myContext.getAssets().open(DB_NAME);
    // Path of the target db
    String outFileName = DB_PATH + DB_NAME;
    // The databases folder does not exist yet on a fresh install
    new File(DB_PATH).mkdirs();
    //Open the target db as the output stream
    OutputStream myOutput = new FileOutputStream(outFileName);
    //transfer bytes from the inputfile to the outputfile
    byte[] buffer = new byte[1024];
    int length;
    while ((length = myInput.read(buffer))>0){

        myOutput.write(buffer, 0, length);

    }//inside while

    //Close the streams
    myOutput.flush();
    myOutput.close();
    myInput.close();
}//copyDataBase

public SQLiteDatabase openDataBase() throws SQLException {
    //Open the database
    String myPath = DB_PATH + DB_NAME;
    myDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE );
    return myDB;

}

@Override
public synchronized void close() {

    if(myDB != null)
        myDB.close();

    super.close();

}

public boolean databaseExist()
{
    File dbFile = new File(DB_PATH + DB_NAME);
    if(dbFile.exists())
        return true;
    else
        return false;
}


}
