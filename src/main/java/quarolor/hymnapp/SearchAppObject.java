package quarolor.hymnapp;

/**
 * One entry of the toolbar search: a hymn title ("BT") or a hymn number ("BN"). The list is
 * stored as JSON by Gson, so the four fields are plain Strings.
 */
public class SearchAppObject {
    private String srchType;
    private String title;
    private String srchID;
    private String engTitle;

    public SearchAppObject(String srchType, String title, String srchID, String engTitle) {
        this.srchType = srchType;
        this.title = title;
        this.srchID = srchID;
        this.engTitle = engTitle;
    }

    public String getSrchType() {
        return srchType;
    }

    public String getTitle() {
        return title;
    }

    public String getSrchID() {
        return srchID;
    }

    public String getEngTitle() {
        return engTitle;
    }

    /** Orders entries by hymn number. */
    public int compare(SearchAppObject other) {
        return Integer.compare(Integer.parseInt(srchID), Integer.parseInt(other.srchID));
    }
}
