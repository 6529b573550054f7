package quarolor.hymnapp;

/**
 * Adapter type of MainActivity's unused adapter field.
 */
public class CustomAdapter {
}
