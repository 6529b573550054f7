/*
 * Starts the Home activity as soon as it is created and does not finish itself afterward.
 */
package quarolor.hymnapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OpenHomePage extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        Intent i = new Intent(this, Home.class);
        startActivity(i);
    }
}
