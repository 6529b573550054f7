/*
 * Holds one record's fields as plain strings, with no logic; classes in the same package read and
 * write them directly because the fields have no access modifier.
 */
package quarolor.hymnapp;

public class ExpCardItems {
    String id, name, email, status, subdate, comments, title, quali, lang, ename, gname, hname, etitle, gtitle, htitle;

    /**
     * Leaves every field null.
     */
    public ExpCardItems() {
    }

    /**
     * Assigns each argument to the field of the same name.
     */
    public ExpCardItems(String id, String name, String email, String status, String subdate, String comments, String title, String quali, String lang, String ename, String gname, String hname, String etitle, String gtitle, String htitle) {
        this.subdate = subdate;
        this.id = id;
        this.name = name;
        this.email = email;
        this.comments = comments;
        this.title = title;
        this.quali = quali;
        this.lang = lang;
        this.ename = ename;
        this.gname = gname;
        this.hname = hname;
        this.etitle = etitle;
        this.gtitle = gtitle;
        this.htitle = htitle;
        this.status = status;

    }
}
