/*
 * Holds one category row as fixed values. The constructor takes every column in order and each
 * getter returns one of them unchanged, with no checks, so null strings pass straight through.
 */
package quarolor.hymnapp;

/**
 * Encapsulates a bhajan category record
 */
public class BhajanCat {

    private int id;
    private int cat_id;
    private String cat_name;
    private int priority;
    private String ename;
    private String gname;
    private String hname;
    private String catimage;

    /**
     * Arguments are positional and several share a type, so id must come before cat_id and ename,
     * gname, hname must keep that order. Swapping them still compiles.
     */
    public BhajanCat(int id, int cat_id, String cat_name, int priority, String ename, String gname, String hname, String catimage) {
        this.id = id;
        this.cat_id = cat_id;
        this.cat_name = cat_name;
        this.priority = priority;
        this.ename = ename;
        this.gname = gname;
        this.hname = hname;
        this.catimage = catimage;
    }

    public int getId() {
        return id;
    }

    public int getcatid() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public int getPriority() {
        return priority;
    }

    public String getEname() {
        return ename;
    }

    public String getGname() {
        return gname;
    }

    public String getHname() {
        return hname;
    }

    public String getCatimage() {
        return catimage;
    }
}
