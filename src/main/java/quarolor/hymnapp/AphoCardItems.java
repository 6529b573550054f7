/*
 * Holds one aphorism card's fields as strings; the five-argument constructor sets all but
 * engtrans, and the empty constructor leaves every field null.
 */
package quarolor.hymnapp;

public class AphoCardItems
{
    String aid;
    String lang_id;
    String aphorisms_text;
    String apho_image;
    String engtrans;
    String aphofav;

    public AphoCardItems(){}

    public AphoCardItems(String aid, String lang_id, String aphorisms_text, String apho_image, String favorite)
    {
        this.aid = aid;
        this.lang_id = lang_id;
        this.aphorisms_text = aphorisms_text;
        this.apho_image = apho_image;
        this.aphofav = favorite;
    }
}
