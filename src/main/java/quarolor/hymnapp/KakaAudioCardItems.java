/*
 * Holds one audio entry's six string fields; KakaAudioAdapter reads them directly to fill a row
 * and passes them on as extras to KakaAudioActivity.
 */
package quarolor.hymnapp;

public class KakaAudioCardItems {
    String aid;
    String audio_title;
    String videoid;
    String utube_link;
    String audiofav;
    String utube_img;

    public KakaAudioCardItems() {
    }

    public KakaAudioCardItems(String aid, String audio_title,String videoid, String utube_link, String audiofav,String utube_img) {
        this.aid = aid;
        this.audio_title = audio_title;
        this.videoid = videoid;
        this.utube_link = utube_link;
        this.audiofav = audiofav;
        this.utube_img = utube_img;
    }
}
