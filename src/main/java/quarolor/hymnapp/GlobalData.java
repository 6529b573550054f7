/*
 * Holds the site's base address in a mutable static field readable across the app.
 */
package quarolor.hymnapp;

public class GlobalData {
    public static String URLDomain = "https://www.songsite.example";
}
