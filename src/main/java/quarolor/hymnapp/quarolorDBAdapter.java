/*
 * Reads and writes a prefilled SQLite database of bhajans, their categories and their languages
 * through an SQLiteOpenHelper subclass. Each query method gets the database from the helper,
 * builds SQL by joining table and column constants with argument values, runs rawQuery, and turns
 * each row into a Bhajan, BhajanCat or Video object or a plain string. Some readers map columns by
 * position and others by name, so both depend on the stored column layout. Methods that filter by
 * category and language share one rule: a value below 1 means no filter on that side. The write
 * methods insert, clear or update rows in the bhajan and category tables.
 */
package quarolor.hymnapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The helper opens the database file lazily on the first getWritableDatabase or
 * getReadableDatabase call and keeps it open after that, so each method can fetch the handle
 * itself and callers need no setup order.
 */
public class quarolorDBAdapter extends SQLiteOpenHelper
{
    private static final String TAG = "KaKaBhajansDBAdapter";
    // Field Names:
    private static final String BC_ID="_id";
    /**
     * Column names of the Bhajans table. The fetch* methods look columns up by these names. The
     * other readers use positions and assume _id 0, dbid 1, cat_id 2, uni_title 3, lang_id 4,
     * bhajan_date 5, BhajNo 6, audio_file 7, utube_url 8, eng_title 9.
     */
    private static final String BDBID="dbid";
    private static final String BCAT_ID="cat_id";
    private static final String TITLE="uni_title";
    private static final String BLANG_ID="lang_id";
    private static final String BHAJAN_DATE="bhajan_date";
    private static final String BHAJNO="BhajNo";
    private static final String AUDIO_FILE="audio_file";
    private static final String UTUBEURL="utube_url";
    private static final String ENGTITLE="eng_title";



    /**
     * Column names of the Bhajan_Launguage table; queries filter and join on lang_id, while the
     * language text column is written inline in the SQL as launguage.
     */
    private static final String BL_ID="_id";
    private static final String LANG_ID="lang_id";
    private static final String LANGUAGE="language";

    /**
     * Column names of the Bhajan_Cat table, used by the category insert and the cat_id filters;
     * positional readers take index 1 as dbid, 2 as the category name, 3 as priority, 4 to 6 as
     * the ename, gname and hname texts and 7 as the image.
     */
    private static final String B_ID="_id";
    private static final String CAT_ID="cat_id";
    private static final String CAT_NAME="cat_name";
    private static final String PRIORITY="priority";
    private static final String ENAME="ename";
    private static final String GNAME="gname";
    private static final String HNAME="hname";
    private static final String CATIMAGE="catimage";



    /**
     * The helper opens or creates this file in the app's database directory, and it compares the
     * version stored there with DATABASE_VERSION to decide whether onCreate or onUpgrade runs.
     */
    private static final String DATABASE_NAME = "bhajfilled_july20.db"; // Database Name
    private static final String TABLE3 = "Bhajans"; // Bhajans
    private static final String TABLE1 = "Bhajan_Cat"; // Catagory Table Name
    private static final String TABLE2 = "Bhajan_Launguage"; // Language Table Name





    /**
     * onUpgrade runs only when this number is raised above the version already stored in an
     * existing file.
     */
    private static final int DATABASE_VERSION = 1; // Database Version

    /**
     * These drop statements are executed only from onUpgrade; the language table is not among
     * them.
     */
    private String DROP_BHAJ_TABLE ="DROP TABLE IF EXISTS "+TABLE3;
    private String DROP_BCAT_TABLE ="DROP TABLE IF EXISTS "+TABLE1;

    /**
     * Kept so the language-list methods can read the localized all_langs string resource.
     */
    Context cxt;

    /**
     * No database is opened here; the file is first touched by the first query or write.
     */
    public quarolorDBAdapter (Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        cxt=context;

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Tables ship with the prefilled database file
    }

    /**
     * Drops the bhajan table first and then the category table, then hands the database to
     * onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_BHAJ_TABLE);
        db.execSQL(DROP_BCAT_TABLE);
        onCreate(db);

    }
    /**
     * Returns every category row in whatever order SQLite yields, with no ORDER BY, mapped by
     * position into BhajanCat. An empty table gives an empty list. The cursor is closed once the
     * loop ends.
     */
    public ArrayList<BhajanCat> getAllCATData()
    {
        ArrayList <BhajanCat> BhajCat = new ArrayList<BhajanCat>();
        SQLiteDatabase db=this.getWritableDatabase();
        String str1 = "select * from "+TABLE1;

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            String catname =c1.getString(2);
            int priority =c1.getInt(3);
            String ename =c1.getString(4);
            String gname =c1.getString(5);
            String hname =c1.getString(6);
            String catimage =c1.getString(7);
            BhajanCat objbhajan = new BhajanCat(id,dbid,catname,priority,ename,gname,hname,catimage);
            BhajCat.add(objbhajan);
        }
        c1.close();

        return BhajCat;
    }
    /**
     * Keeps a category only if at least one bhajan in it has a non-empty utube_url. Because NULL
     * <> '' is not true in SQL, a NULL url does not count either. Example: category 3 with one
     * bhajan url '' and another 'abc' qualifies; category 4 whose bhajans all have '' or NULL does
     * not.
     */
    public ArrayList<BhajanCat> getAllCATDataWithAudio()
    {
        ArrayList <BhajanCat> BhajCat = new ArrayList<BhajanCat>();
        SQLiteDatabase db=this.getWritableDatabase();
        String str1 = "select * from "+TABLE1+" where cat_id in(select cat_id from "+TABLE3+" where "+UTUBEURL+" <> '')";

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            String catname =c1.getString(2);
            int priority =c1.getInt(3);
            String ename =c1.getString(4);
            String gname =c1.getString(5);
            String hname =c1.getString(6);
            String catimage =c1.getString(7);
            BhajanCat objbhajan = new BhajanCat(id,dbid,catname,priority,ename,gname,hname,catimage);
            BhajCat.add(objbhajan);
        }

        return BhajCat;
    }

    /**
     * Keeps categories that have at least one bhajan in the given language. The number is placed
     * inside quotes, so lang 2 gives the condition lang_id='2'.
     */
    public ArrayList<BhajanCat> getAllCATDataWithLang(int lang)
    {
        ArrayList <BhajanCat> BhajCat = new ArrayList<BhajanCat>();
        SQLiteDatabase db=this.getWritableDatabase();
        String str1 = "select * from "+TABLE1+" where cat_id in(select cat_id from "+TABLE3+" where lang_id='" + lang + "')";

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            String catname =c1.getString(2);
            int priority =c1.getInt(3);
            String ename =c1.getString(4);
            String gname =c1.getString(5);
            String hname =c1.getString(6);
            String catimage =c1.getString(7);
            BhajanCat objbhajan = new BhajanCat(id,dbid,catname,priority,ename,gname,hname,catimage);
            BhajCat.add(objbhajan);
        }

        return BhajCat;
    }

    /**
     * The first item is always the localized all-languages label, and the language names follow
     * it. Positions in the returned list are therefore one ahead of the query rows. Only languages
     * with at least one bhajan carrying a non-empty, non-NULL utube_url are listed, in the order
     * SQLite returns them.
     */
    public ArrayList<String> getAllLangDataWithAudio()
    {
        ArrayList <String> Lang = new ArrayList<String>();
        SQLiteDatabase db=this.getWritableDatabase();
        Lang.add(cxt.getResources().getString(R.string.all_langs));
        String str1 = "select launguage from "+TABLE2+" where "+LANG_ID+" in(select "+LANG_ID+" from "+TABLE3+" where "+UTUBEURL+" <> '')";

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            String lang =c1.getString(0);
            Lang.add(lang);
        }

        return Lang;
    }

    /**
     * Same shape as the audio variant: the all-languages label comes first, then the names of
     * languages that have any bhajan in the category. For example, catid 5 produces the condition
     * cat_id='5'.
     */
    public ArrayList<String> getAllLangDataWithcatid(int catid)
    {
        ArrayList <String> Lang = new ArrayList<String>();
        SQLiteDatabase db=this.getWritableDatabase();
        Lang.add(cxt.getResources().getString(R.string.all_langs));
        String str1 = "select launguage from "+TABLE2+" where "+LANG_ID+" in(select "+LANG_ID+" from "+TABLE3+" where "+CAT_ID+"='" + catid + "')";


        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            String lang =c1.getString(0);
            Lang.add(lang);
        }

        return Lang;
    }

    /**
     * Returns every category but fills in only one localized name. "English" takes ename from
     * column 4, "Hindi" takes hname from column 6, and any other string takes gname from column 5.
     * catname and the unused name fields are set to "". The match is case-sensitive, so "english"
     * falls into the gname branch. A null lang throws NullPointerException at the first equals
     * call.
     */
    public ArrayList<BhajanCat> fetchallcatlangdata(String lang)
    {
        ArrayList <BhajanCat> BhajCat = new ArrayList<BhajanCat>();
        SQLiteDatabase db=this.getWritableDatabase();

        // Each branch runs the same full-table select and differs only in which name column it
        // copies into the BhajanCat.
        if (lang.equals("English")){
            String str1 = "select * from "+TABLE1;

            Cursor c1 =db.rawQuery(str1, null);
            while (c1.moveToNext())
            {
                int id =c1.getInt(0);
                int dbid =c1.getInt(1);
                int priority =c1.getInt(3);
                String ename =c1.getString(4);
                String catimage =c1.getString(7);
                BhajanCat objbhajan = new BhajanCat(id,dbid,"",priority,ename,"","",catimage);
                BhajCat.add(objbhajan);
            }
        }
        else if (lang.equals("Hindi")){
            String str1 = "select * from "+TABLE1;

            Cursor c1 =db.rawQuery(str1, null);
            while (c1.moveToNext())
            {
                int id =c1.getInt(0);
                int dbid =c1.getInt(1);
                int priority =c1.getInt(3);
                String hname =c1.getString(6);
                String catimage =c1.getString(7);
                BhajanCat objbhajan = new BhajanCat(id,dbid,"",priority,"","",hname,catimage);
                BhajCat.add(objbhajan);
            }
        }
        else {
            // Fallback for every value other than the exact strings "English" and "Hindi".
            String str1 = "select * from "+TABLE1;

            Cursor c1 =db.rawQuery(str1, null);
            while (c1.moveToNext())
            {
                int id =c1.getInt(0);
                int dbid =c1.getInt(1);
                int priority =c1.getInt(3);
                String gname =c1.getString(5);
                String catimage =c1.getString(7);
                BhajanCat objbhajan = new BhajanCat(id,dbid,"",priority,"",gname,"",catimage);
                BhajCat.add(objbhajan);
            }
        }

        return BhajCat;
    }

    /**
     * Bhajans with a non-empty utube_url, ordered by BhajNo and filtered by the shared rule. lang
     * below 1 with catid above 0 filters by category only. catid below 1 with lang above 0 filters
     * by language only. Any other pair filters on both. Example: catid 3 with lang 0 builds "...
     * utube_url<>'' and cat_id = 3 order by BhajNo".
     */
    public ArrayList<Bhajan> getAllLangDatawithAudio(int catid,int lang)
    {
        ArrayList <Bhajan> BhajLang = new ArrayList<Bhajan>();
        SQLiteDatabase db=this.getWritableDatabase();
        String str1="";
        if (lang<1 && catid>0){
            str1 = "select * from "+TABLE3+" where "+UTUBEURL+"<>'' and "+CAT_ID+" = " + catid+" order by "+BHAJNO;
        }
        else if (catid<1 && lang>0){
            str1 = "select * from "+TABLE3+" where "+UTUBEURL+"<>'' and "+LANG_ID+" = " + lang+" order by "+BHAJNO;
        }
        else {
            // Reached when both values are at least 1, or when neither branch above applies, for
            // example catid 0 with lang 0. That pair asks for cat_id = 0 and lang_id = 0 and
            // usually matches nothing.
            str1 = "select * from "+TABLE3+" where "+UTUBEURL+"<>'' and "+CAT_ID+" = " + catid +" and "+LANG_ID+" = " + lang+" order by "+BHAJNO;
        }

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            // Positional mapping; it gives correct objects only while the Bhajans columns keep the
            // order listed at the field constants.
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            int catid1 =c1.getInt(2);
            String title =c1.getString(3);
            int langid =c1.getInt(4);
            String bhajdate =c1.getString(5);
            int bhajno =c1.getInt(6);
            String audiofile =c1.getString(7);
            String utube_url =c1.getString(8);
            String engtitle =c1.getString(9);
            Bhajan objhajan = new Bhajan(id,dbid,catid1,title,langid,bhajdate,bhajno,audiofile,utube_url,engtitle);
            BhajLang.add(objhajan);
        }

        return BhajLang;
    }


    /**
     * Finds the lang_id for a language name, with the name bound as a query argument rather than
     * spliced in. It returns "0" when no row matches. When several rows match, the loop overwrites
     * on each one, so the last row wins. The id comes back as a String, not an int.
     */
    public String getLangID( String title)
    {
        String mylang="0";
        SQLiteDatabase db=this.getWritableDatabase();
        String str1="select lang_id from Bhajan_Launguage where launguage=?";
        Cursor c1 =db.rawQuery(str1,new String[]{String.valueOf(title)});
        while (c1.moveToNext()) {

             mylang = c1.getString(0);
        }
        return mylang;
    }


    /**
     * Same filter rule and positional mapping as getAllLangDatawithAudio, without the utube_url
     * condition. For example, catid 0 with lang 2 selects every bhajan whose lang_id = 2, ordered
     * by BhajNo.
     */
    public ArrayList<Bhajan> getAllLangData(int catid,int lang)
    {
        ArrayList <Bhajan> BhajLang = new ArrayList<Bhajan>();
        SQLiteDatabase db=this.getWritableDatabase();
        String str1="";
        if (lang<1 && catid>0){
           str1 = "select * from "+TABLE3+" where "+CAT_ID+" = " + catid+" order by "+BHAJNO;
        }
        else if (catid<1 && lang>0){
           str1 = "select * from "+TABLE3+" where "+LANG_ID+" = " + lang+" order by "+BHAJNO;
        }
        else {
           str1 = "select * from "+TABLE3+" where "+CAT_ID+" = " + catid +" and "+LANG_ID+" = " + lang+" order by "+BHAJNO;
        }

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            int catid1 =c1.getInt(2);
            String title =c1.getString(3);
            int langid =c1.getInt(4);
            String bhajdate =c1.getString(5);
            int bhajno =c1.getInt(6);
            String audiofile =c1.getString(7);
            String utube_url =c1.getString(8);
            String engtitle =c1.getString(9);
            Bhajan objhajan = new Bhajan(id,dbid,catid1,title,langid,bhajdate,bhajno,audiofile,utube_url,engtitle);
            BhajLang.add(objhajan);
        }

        return BhajLang;
    }

    /**
     * bhajnos is placed verbatim inside IN(...), so it must be a comma-separated list of numbers
     * such as "12,45,101". An empty string yields in(), which SQLite treats as matching nothing.
     * The category and language filtering follows the same below-1 rule as getAllLangData.
     */
    public ArrayList<Bhajan> getAllLangDataFAV(String bhajnos,int catid,int lang) {

        ArrayList <Bhajan> BhajLang = new ArrayList<Bhajan>();
        SQLiteDatabase db=this.getWritableDatabase();
        String str1="";
        if (lang<1 && catid>0){
           str1 = "select * from "+TABLE3+" where "+BHAJNO+" in("+bhajnos+") and "+CAT_ID+" = " + catid+" order by "+BHAJNO;
        }
        else if (catid<1 && lang>0){
           str1 = "select * from "+TABLE3+" where "+BHAJNO+" in("+bhajnos+") and "+LANG_ID+" = " + lang+" order by "+BHAJNO;
        }
        else {
           str1 = "select * from "+TABLE3+" where "+BHAJNO+" in("+bhajnos+") and "+CAT_ID+" = " + catid +" and "+LANG_ID+" = " + lang+" order by "+BHAJNO;
        }

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            int catid1 =c1.getInt(2);
            String title =c1.getString(3);
            int langid =c1.getInt(4);
            String bhajdate =c1.getString(5);
            int bhajno =c1.getInt(6);
            String audiofile =c1.getString(7);
            String utube_url =c1.getString(8);
            String engtitle =c1.getString(9);
            Bhajan objhajan = new Bhajan(id,dbid,catid1,title,langid,bhajdate,bhajno,audiofile,utube_url,engtitle);
            BhajLang.add(objhajan);
        }

        return BhajLang;
    }
    /**
     * A lang below 1, such as 0 or -1, returns the whole table; any other value keeps only that
     * language. Both paths are ordered by BhajNo.
     */
    public ArrayList<Bhajan> gethymnsLangData(int lang)
    {
        ArrayList <Bhajan> BhajLang = new ArrayList<Bhajan>();
        SQLiteDatabase db=this.getWritableDatabase();
        String str1="";
        if (lang<1){
            str1 = "select * from "+TABLE3+" order by "+BHAJNO;
        }
        else {
            str1 = "select * from "+TABLE3+" where "+LANG_ID+" = " + lang+" order by "+BHAJNO;
        }

        Cursor c1 =db.rawQuery(str1, null);
        while (c1.moveToNext())
        {
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            int catid1 =c1.getInt(2);
            String title =c1.getString(3);
            int langid =c1.getInt(4);
            String bhajdate =c1.getString(5);
            int bhajno =c1.getInt(6);
            String audiofile =c1.getString(7);
            String utube_url =c1.getString(8);
            String engtitle =c1.getString(9);
            Bhajan objhajan = new Bhajan(id,dbid,catid1,title,langid,bhajdate,bhajno,audiofile,utube_url,engtitle);
            BhajLang.add(objhajan);
        }

        return BhajLang;
    }
    /**
     * Same ids format as getAllLangDataFAV, with no category or language filter. Columns are found
     * by name through getColumnIndex, so this reader does not depend on column order the way the
     * positional readers do.
     */
    public ArrayList<Bhajan> fetchallbhajansfav(String ids) {

        String QUERY = "SELECT * FROM "+TABLE3+" where "+BHAJNO+" in("+ids+") ORDER BY "+BHAJNO;
        ArrayList<Bhajan> bhajan = new ArrayList<Bhajan>();
        Cursor rs;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.rawQuery(QUERY, null);
        rs.moveToFirst();

        if (rs != null && rs.getCount() > 0) {
            rs.moveToFirst();
            // Counts getCount rows instead of testing moveToNext. Each pass reads the current row
            // and then advances, so the cursor ends just past the last row.
            for (int i = 0; i < rs.getCount(); i++) {
                int id = rs.getInt(rs.getColumnIndex(BC_ID));
                int dbid = rs.getInt(rs.getColumnIndex(BDBID));
                int catid = rs.getInt(rs.getColumnIndex(BCAT_ID));
                String title = rs.getString(rs.getColumnIndex(TITLE));
                int langid = rs.getInt(rs.getColumnIndex(BLANG_ID));
                String bhajdate = rs.getString(rs.getColumnIndex(BHAJAN_DATE));
                int bhajno = rs.getInt(rs.getColumnIndex(BHAJNO));
                String audiofile = rs.getString(rs.getColumnIndex(AUDIO_FILE));
                String utubeurl = rs.getString(rs.getColumnIndex(UTUBEURL));
                String engtitle = rs.getString(rs.getColumnIndex(ENGTITLE));

                Bhajan b = new Bhajan(id,dbid,catid,title,langid,bhajdate,bhajno,audiofile,utubeurl,engtitle);
                bhajan.add(b);
                rs.moveToNext();
            }
        }
        return bhajan;
    }



    /**
     * Every bhajan ordered by BhajNo, mapped by column name; an empty table gives an empty list.
     */
    public ArrayList<Bhajan> fetchallbhajans() {

        String QUERY = "SELECT * FROM "+TABLE3+" ORDER BY "+BHAJNO;
        ArrayList<Bhajan> bhajan = new ArrayList<Bhajan>();
        Cursor rs;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.rawQuery(QUERY, null);
        rs.moveToFirst();

        if (rs != null && rs.getCount() > 0) {
            rs.moveToFirst();
            for (int i = 0; i < rs.getCount(); i++) {
                int id = rs.getInt(rs.getColumnIndex(BC_ID));
                int dbid = rs.getInt(rs.getColumnIndex(BDBID));
                int catid = rs.getInt(rs.getColumnIndex(BCAT_ID));
                String title = rs.getString(rs.getColumnIndex(TITLE));
                int langid = rs.getInt(rs.getColumnIndex(BLANG_ID));
                String bhajdate = rs.getString(rs.getColumnIndex(BHAJAN_DATE));
                int bhajno = rs.getInt(rs.getColumnIndex(BHAJNO));
                String audiofile = rs.getString(rs.getColumnIndex(AUDIO_FILE));
                String utubeurl = rs.getString(rs.getColumnIndex(UTUBEURL));
                String engtitle = rs.getString(rs.getColumnIndex(ENGTITLE));

                Bhajan b = new Bhajan(id,dbid,catid,title,langid,bhajdate,bhajno,audiofile,utubeurl,engtitle);
                bhajan.add(b);
                rs.moveToNext();
            }
        }
        return bhajan;
    }

    /**
     * Like fetchallbhajans, but a row must have a utube_url that is neither '' nor NULL.
     */
    public ArrayList<Bhajan> fetchallbhajansaudios() {

        String QUERY = "SELECT * FROM "+TABLE3+" where "+UTUBEURL+"<>'' ORDER BY "+BHAJNO;
        ArrayList<Bhajan> bhajan = new ArrayList<Bhajan>();
        Cursor rs;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.rawQuery(QUERY, null);
        rs.moveToFirst();

        if (rs != null && rs.getCount() > 0) {
            rs.moveToFirst();
            for (int i = 0; i < rs.getCount(); i++) {
                int id = rs.getInt(rs.getColumnIndex(BC_ID));
                int dbid = rs.getInt(rs.getColumnIndex(BDBID));
                int catid = rs.getInt(rs.getColumnIndex(BCAT_ID));
                String title = rs.getString(rs.getColumnIndex(TITLE));
                int langid = rs.getInt(rs.getColumnIndex(BLANG_ID));
                String bhajdate = rs.getString(rs.getColumnIndex(BHAJAN_DATE));
                int bhajno = rs.getInt(rs.getColumnIndex(BHAJNO));
                String audiofile = rs.getString(rs.getColumnIndex(AUDIO_FILE));
                String utubeurl = rs.getString(rs.getColumnIndex(UTUBEURL));
                String engtitle = rs.getString(rs.getColumnIndex(ENGTITLE));

                Bhajan b = new Bhajan(id,dbid,catid,title,langid,bhajdate,bhajno,audiofile,utubeurl,engtitle);
                bhajan.add(b);
                rs.moveToNext();
            }
        }
        return bhajan;
    }


    /**
     * Looks up a bhajan by its BhajNo. For example, 12 gives the condition BhajNo='12'. Only the
     * first matching row is used. The result is null when nothing matches, so callers must handle
     * null. The argument itself, not the stored column, is passed on as the bhajan number.
     */
    public Bhajan fetchbhajan(int bhajno) {

        String QUERY = "SELECT * FROM "+TABLE3+" where "+BHAJNO+"='"+bhajno+"' ORDER BY "+BHAJNO;
        Bhajan bhajan = null;
        Cursor rs;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.rawQuery(QUERY, null);
        rs.moveToFirst();

        if (rs != null && rs.getCount() > 0) {
            rs.moveToFirst();
            int id = rs.getInt(rs.getColumnIndex(BC_ID));
            int dbid = rs.getInt(rs.getColumnIndex(BDBID));
            int catid = rs.getInt(rs.getColumnIndex(BCAT_ID));
            String title = rs.getString(rs.getColumnIndex(TITLE));
            int langid = rs.getInt(rs.getColumnIndex(BLANG_ID));
            String bhajdate = rs.getString(rs.getColumnIndex(BHAJAN_DATE));
            String audiofile = rs.getString(rs.getColumnIndex(AUDIO_FILE));
            String utubeurl = rs.getString(rs.getColumnIndex(UTUBEURL));
            String engtitle = rs.getString(rs.getColumnIndex(ENGTITLE));

            bhajan = new Bhajan(id,dbid,catid,title,langid,bhajdate,bhajno,audiofile,utubeurl,engtitle);

        }
        return bhajan;
    }

    /**
     * The argument is compared with the dbid column, not BhajNo. The returned object's number is
     * read back from the row's BhajNo column. It returns null when no row has that dbid.
     */
    public Bhajan fetchbhajanbyID(int bhajno) {

        String QUERY = "SELECT * FROM "+TABLE3+" where "+BDBID+"='"+bhajno+"' ORDER BY "+BHAJNO;
        Bhajan bhajan = null;
        Cursor rs;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.rawQuery(QUERY, null);
        rs.moveToFirst();

        if (rs != null && rs.getCount() > 0) {
            rs.moveToFirst();
            int id = rs.getInt(rs.getColumnIndex(BC_ID));
            int dbid = rs.getInt(rs.getColumnIndex(BDBID));
            int catid = rs.getInt(rs.getColumnIndex(BCAT_ID));
            String title = rs.getString(rs.getColumnIndex(TITLE));
            int langid = rs.getInt(rs.getColumnIndex(BLANG_ID));
            String bhajdate = rs.getString(rs.getColumnIndex(BHAJAN_DATE));
            String audiofile = rs.getString(rs.getColumnIndex(AUDIO_FILE));
            String utubeurl = rs.getString(rs.getColumnIndex(UTUBEURL));
            String engtitle = rs.getString(rs.getColumnIndex(ENGTITLE));
            int bhajdb = rs.getInt(rs.getColumnIndex(BHAJNO));

            bhajan = new Bhajan(id,dbid,catid,title,langid,bhajdate,bhajdb,audiofile,utubeurl,engtitle);

        }
        return bhajan;
    }

    /**
     * Opens the readable database and runs a LIMIT 1 select on Bhajans, moving to the first row if
     * one exists; the method returns nothing.
     */
    public void fetchbhaj() {
        ArrayList<Bhajan> bhajan = new ArrayList<Bhajan>();
        String QUERY = "SELECT * FROM "+TABLE3+" limit 1";
        Cursor rs=null;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.rawQuery(QUERY, null);
        if (rs != null && rs.getCount() > 0) {
            rs.moveToFirst();
        }

    }

    /**
     * Matches on the cat_id column and maps columns by position like getAllCATData. It returns
     * null when no category matches. If several rows match, the loop keeps the last one.
     */
    public BhajanCat getCatData(int catid)
    {
        BhajanCat objbhajan = null;
        SQLiteDatabase db=this.getWritableDatabase();
        String str = "select * from "+TABLE1+" where "+CAT_ID+"=" + catid;

        Cursor c1 =db.rawQuery(str, null);
        while (c1.moveToNext())
        {
            int id =c1.getInt(0);
            int dbid =c1.getInt(1);
            String catname =c1.getString(2);
            int priority =c1.getInt(3);
            String ename =c1.getString(4);
            String gname =c1.getString(5);
            String hname =c1.getString(6);
            String catimage =c1.getString(7);
            objbhajan = new BhajanCat(id,dbid,catname,priority,ename,gname,hname,catimage);

        }

        return objbhajan;
    }

    /**
     * The url argument is the video id, appended to the YouTube watch-page prefix before it is
     * stored. The row is matched by BhajNo through a bound argument, so every row with that number
     * is updated, and none when there is no match.
     */
    public void UpdateBhajan(String bhajno,String url)
    {
        SQLiteDatabase db= this.getWritableDatabase();
        ContentValues my_c = new ContentValues();

        my_c.put(this.UTUBEURL, "https://www.youtube.com/watch?v=" + url);

        db.update(this.TABLE3, my_c, this.BHAJNO+ "=?", new String[]{String.valueOf(bhajno)});

    }
    /**
     * Every value arrives as a String, and ContentValues stores it as given. SQLite converts it
     * according to the column's declared type. No _id is put, so that column takes whatever the
     * table defines. insert signals failure by returning -1 rather than throwing, and that value
     * is not passed back to the caller.
     */
    public void InsertBhajanRecord(String dbid,String catid,String title,String langid,String bhajdate,String bhajno,
                                   String audiofile,String utubeurl,String engtitle)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues my_c = new ContentValues();
        my_c.put(this.BDBID, dbid);
        my_c.put(this.BCAT_ID, catid);
        my_c.put(this.TITLE, title);
        my_c.put(this.BLANG_ID, langid);
        my_c.put(this.BHAJAN_DATE, bhajdate);
        my_c.put(this.BHAJNO, bhajno);
        my_c.put(this.AUDIO_FILE, audiofile);
        my_c.put(this.UTUBEURL, utubeurl);
        my_c.put(this.ENGTITLE,engtitle);

        db.insert(this.TABLE3, null, my_c);
    }
    /**
     * Writes a category row from string arguments into the named Bhajan_Cat columns; as with the
     * bhajan insert, the _id column is left to the table.
     */
    public void InsertBhajanCatRecord(String catid,String catname,String priority,String ename,String gname,String hname,String catimage)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues my_c = new ContentValues();
        my_c.put(this.CAT_ID, catid);
        my_c.put(this.CAT_NAME, catname);
        my_c.put(this.PRIORITY, priority);
        my_c.put(this.ENAME, ename);
        my_c.put(this.GNAME, gname);
        my_c.put(this.HNAME, hname);
        my_c.put(this.CATIMAGE, catimage);

        db.insert(this.TABLE1, null, my_c);
    }
    /**
     * Deletes every row of Bhajans while keeping the table, so InsertBhajanRecord can refill it
     * afterwards.
     */
    public void ClearAllBhajan()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from Bhajans");
    }
    /**
     * Deletes every row of Bhajan_Cat while keeping the table, so InsertBhajanCatRecord can refill
     * it afterwards.
     */
    public void ClearAllBhajanCat()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from Bhajan_Cat");
    }
    /**
     * Returns the cursor already moved to its first row. When no language matches, moveToFirst
     * leaves the cursor empty and reading a column from it fails. The caller receives the open
     * cursor and is responsible for closing it.
     */
    public Cursor FetchLangData(int langid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String QUERY="select * from "+ TABLE2 + " where "+LANG_ID+"='" +langid +"'";
        Cursor c2=    db.rawQuery(QUERY,null);
        if (c2 != null) {
            c2.moveToFirst();
        }
        return c2;
    }

    /**
     * Builds one Video per bhajan with a non-empty url, reading only _id, utube_url and BhajNo,
     * with no ordering. The Video id is _id as text and imgurl holds the stored url. The title is
     * made from the number, so bhajno 7 gives "Bhajan No. | 7 | ".
     */
    public ArrayList <Video> fetchallvideoBhajans() {
        ArrayList<Video> videos = new ArrayList<Video>();
        SQLiteDatabase db = this.getWritableDatabase();
        String QUERY = "select _id,utube_url,BhajNo from " + TABLE3 + " where "+ UTUBEURL+" != ''";
        Cursor c2 = db.rawQuery(QUERY, null);
        while (c2.moveToNext())
        {
            String id=c2.getString(0);
            String url=c2.getString(1);
            int bhajno=c2.getInt(2);
            Video video= new Video();
            video.setBhajno(bhajno);
            video.setId(id);
            video.setImgurl(url);
            video.setTitle("Bhajan No. | "+bhajno+" | ");
            videos.add(video);
        }
        return videos;


    }

    }
