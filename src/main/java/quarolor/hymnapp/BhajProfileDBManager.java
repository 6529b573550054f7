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

public class BhajProfileDBManager extends SQLiteOpenHelper {

    public static final String TAG = "BhajProfileDBManager";

    public static final int DB_Version = 1;

    private static String DB_PATH = "";

    private static String DB_NAME = "bhajprofile.db";

    private static SQLiteDatabase myDB;

    private final Context myContext;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     */

    BhajProfileDBManager(Context context) {

        super(context, DB_NAME, null, DB_Version);
        this.myContext = context;

        if (Build.VERSION.SDK_INT >= 17) {

            DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";

        }
        else
        {
            DB_PATH = "/data/data/"
                    + myContext.getPackageName() + "/databases/";
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        onCreate(db);

    }

    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if (!dbExist) {

            copyDataBase();

        }

    }

    private boolean checkDataBase() {
        File dbFile = myContext.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }

    private void copyDataBase() throws IOException {

        // Open your local db as the input stream

        InputStream myInputStream = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        // The databases folder does not exist yet on a fresh install
        new File(DB_PATH).mkdirs();

        // Open the empty db as the output stream
        OutputStream myOutputStream = new FileOutputStream(outFileName);

        // transfer byte to inputfile to outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInputStream.read(buffer)) > 0) {
            myOutputStream.write(buffer, 0, length);
        }

        // Close the streams
        myOutputStream.flush();
        myOutputStream.close();
        myInputStream.close();

    }

    public SQLiteDatabase openDataBase() throws SQLException {

        // Open the database
        String myPath = DB_PATH + DB_NAME;
        myDB = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);

        return myDB;
    }

    @Override
    public synchronized void close() {

        if (myDB != null)
            myDB.close();

        super.close();

    }

    public boolean databaseExist() {

        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

}
