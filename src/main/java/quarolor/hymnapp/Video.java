package quarolor.hymnapp;

/**
 * A hymn that has a video, as shown in Home's video strip.
 */
public class Video {

    private int bhajno;
    private String id;
    private String imgurl;
    private String title;

    public int getBhajno() {
        return bhajno;
    }

    public void setBhajno(int bhajno) {
        this.bhajno = bhajno;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
