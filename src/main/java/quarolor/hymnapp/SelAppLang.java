/*
 * Each of the three buttons gets its own listener from chooser, with a fixed code of "en", "gu" or
 * "hi". A click saves that code, switches the locale through the application object, and replaces
 * this screen with Home.
 */
package quarolor.hymnapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First run: the reader picks the app language (English, Gujarati or Hindi); it is stored under
 * applang/langname, applied, and Home opens.
 */
public class SelAppLang extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_app_lang);
        findViewById(R.id.btn_english).setOnClickListener(chooser("en"));
        findViewById(R.id.btn_gujarati).setOnClickListener(chooser("gu"));
        findViewById(R.id.btn_hindi).setOnClickListener(chooser("hi"));
    }

    /**
     * The returned listener captures lang, so the same code path serves all three buttons and only
     * the stored code differs.
     */
    private View.OnClickListener chooser(final String lang) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("applang", 0).edit();
                editor.putString("langname", lang);
                // apply writes to disk in the background, but the in-memory preferences hold the
                // new value at once, so later reads in this process already see it.
                editor.apply();
                ((AppAnaylitics) getApplication()).changeLocale(SelAppLang.this, lang);
                startActivity(new Intent(SelAppLang.this, Home.class));
                // Finishing removes the language choice from the back stack, so Back from Home
                // does not return to it.
                finish();
            }
        };
    }
}
