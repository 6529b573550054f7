/*
 * Mutable holder for one bhajan's fields. It is filled through the constructor, and each field is
 * read or changed through a getter and setter pair with no checks.
 */
package quarolor.hymnapp;

/**
 * Encapsulates a bhajan record
 */
public class Bhajan {

    /**
     * id and dbid are kept as two separate numbers; nothing here ties one to the other.
     */
    private int id;
    private int dbid;
    private int cat_id;
    private String uni_title;
    private int lang_id;
    /**
     * The date is kept as text exactly as given, with no parsing or format check.
     */
    private String bhaj_date;
    private int bhaj_no;
    private String audio_file;
    private String utube_url;
    private String eng_title;


    /**
     * Arguments are positional, and several String and int parameters sit side by side. Passing
     * uni_title and eng_title, or id and dbid, in swapped order still compiles.
     */
    public Bhajan(int id, int dbid, int cat_id, String uni_title, int lang_id, String bhaj_date, int bhaj_no, String audio_file, String utube_url, String eng_title) {
        this.id = id;
        this.dbid = dbid;
        this.cat_id = cat_id;
        this.uni_title = uni_title;
        this.lang_id = lang_id;
        this.bhaj_date = bhaj_date;
        this.bhaj_no = bhaj_no;
        this.audio_file = audio_file;
        this.utube_url = utube_url;
        this.eng_title = eng_title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getcatid() {
        return cat_id;
    }

    public void setcatid(int cat_id) {
        this.cat_id = cat_id;
    }

    /**
     * getTitle returns uni_title; the English title is read through getengTitle instead.
     */
    public String getTitle() {
        return uni_title;
    }

    public void setTitle(String uni_title) {
        this.uni_title = uni_title;
    }

    public int getDBID() {
        return dbid;
    }

    public void setDBID(int dbid) {
        this.dbid = dbid;
    }

    public int getLang_id() {
        return lang_id;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public String getBhaj_date() {
        return bhaj_date;
    }

    public void setBhaj_date(String bhaj_date) {
        this.bhaj_date = bhaj_date;
    }

    public int getBhaj_no() {
        return bhaj_no;
    }

    public void setBhaj_no(int bhaj_no) {
        this.bhaj_no = bhaj_no;
    }

    public String getAudio_file() {
        return audio_file;
    }

    public void setAudio_file(String audio_file) {
        this.audio_file = audio_file;
    }

    public String getutube_url() {
        return utube_url;
    }

    public void setUtube_URL(String utube_url) {
        this.utube_url = utube_url;
    }

    public String getengTitle() {
        return eng_title;
    }

    public void setEng_Title(String eng_title) {
        this.eng_title = eng_title;
    }
}
