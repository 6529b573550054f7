/*
 * Plain data holder for one row of the mother_names table: an int id, name id and name number,
 * plus strings for the text, English text, scan and page number. The constructor's argument order
 * matches the column positions MaaNamesDBAdapter reads, and each field has a plain getter and
 * setter.
 */
package quarolor.hymnapp;

public class MaaName {
    private int id;
    private int name_id;
    private int name_no;
    private String name_text;
    private String name_text_eng;
    private String name_scan;
    private String name_pageno;


    /**
     * Stores the values as given with no checks, so any of the strings may be null.
     */
    public MaaName(int id,int name_id,int name_no,  String   name_text, String   name_text_eng,
                 String   name_scan, String   name_pageno) {
        this.id= id;
        this.name_id= name_id;
        this.name_no= name_no;
        this.name_text= name_text;
        this.name_text_eng= name_text_eng;
        this.name_scan= name_scan;
        this.name_pageno= name_pageno;

    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getnameid() {
        return name_id;
    }

    public void setnameid(int name_id) {
        this.name_id = name_id;
    }

    public int getNameNo() {
        return name_no;
    }

    public void setNameNo(int name_no) {
        this.name_no = name_no;
    }
    public String getNameText() {
        return name_text;
    }

    public void setNameText(String name_text) {
        this.name_text = name_text;
    }
    public String getNameTextEng() {
        return name_text_eng;
    }

    public void setNameTextEng(String name_text_eng) {
        this.name_text_eng = name_text_eng;
    }


    public String getNameScan() {
        return name_scan;
    }

    public void setNameScan(String name_scan) {
        this.name_scan = name_scan;
    }

    public String getNamePageNo() {
        return name_pageno;
    }

    public void setNamePageNo(String name_pageno) {
        this.name_pageno = name_pageno;
    }

}
