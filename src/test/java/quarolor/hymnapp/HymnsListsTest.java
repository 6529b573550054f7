/*
 * Exercises the hymn list screens against six hymns, numbered 101 to 106, each with a category and
 * a language. Each test starts a screen, changes its spinners with select and reads the shown rows
 * with rows, so every assertion depends on the selections made before it. Category and language
 * screens are reached by clicking an item and following the started intent, which checks both the
 * extras passed on and the list the next screen builds from them. items reads a spinner's entries
 * so the filter choices a screen offers can be compared.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The hymn lists: all hymns, hymns with a video, categories, languages, and the mother's names. */
public class HymnsListsTest extends AppTest {

    @Test
    public void allHymnsInNumberOrderFilteredByCategoryAndLanguage() {
        AllHymns screen = start(AllHymns.class);
        assertTrue(visibleTexts(screen).startsWith("All Hymns\n"));
        // With no filter set, all six hymns appear in ascending hymn number.
        assertEquals(List.of("101", "102", "103", "104", "105", "106"), rows(screen, R.id._id));

        select(screen, R.id.spinner1, 1); // Prayer
        assertEquals(List.of("101", "102"), rows(screen, R.id._id));
        select(screen, R.id.spinner2, 2); // Gujarati
        assertEquals(List.of("102"), rows(screen, R.id._id));
        // Resetting the category to 0 first means the Marathi result tests the language filter
        // alone.
        select(screen, R.id.spinner1, 0);
        select(screen, R.id.spinner2, 4); // Marathi
        assertEquals(List.of("105"), rows(screen, R.id._id));
        // nohymn must be hidden whenever rows are present, not only shown when there are none.
        assertFalse(screen.findViewById(R.id.nohymn).isShown());

        select(screen, R.id.spinner1, 2); // Devotion has no Marathi hymn
        assertEquals(List.of(), rows(screen, R.id._id));
        assertTrue(visibleTexts(screen).contains("No hymns found.\n"));

        select(screen, R.id.spinner2, 1); // English
        // The language is set before the category is cleared, which leaves English in every
        // category: 101 then 106. The second child row is therefore hymn 106, which the click must
        // pass on as bhajno.
        select(screen, R.id.spinner1, 0);
        ListView list = screen.findViewById(R.id.bhajanlist);
        // populateItems lays out the ListView's child rows so that getChildAt returns a view to
        // click.
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        Intent opened = nextStarted();
        assertEquals(BhajanDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(106, opened.getIntExtra("bhajno", 0));
        // The share text ends with the site page that matches this list.
        assertTrue(sharedText(screen).endsWith("\nhttps://www.hymnlibrary.example/bhajan/category/bhajanlist.aspx"));
    }

    @Test
    public void videoHymnsFilteredOverTheCategoriesAndLanguagesThatHaveThem() {
        HymnsAudio screen = start(HymnsAudio.class);
        assertTrue(visibleTexts(screen).startsWith("Audio Hymns\n"));
        // Only hymns with a video are listed. The spinners offer only the categories and languages
        // that have such a hymn: three categories and two languages, each after its All entry.
        assertEquals(List.of("101", "103", "106"), rows(screen, R.id._id));
        assertEquals(List.of("All Categories", "Prayer", "Devotion", "Wisdom"), items(screen, R.id.spinner1));
        assertEquals(List.of("All Languages", "English", "हिन्दी (Hindi)"), items(screen, R.id.spinner2));

        select(screen, R.id.spinner2, 1); // English
        assertEquals(List.of("101", "106"), rows(screen, R.id._id));
        select(screen, R.id.spinner1, 3); // Wisdom
        assertEquals(List.of("106"), rows(screen, R.id._id));
        select(screen, R.id.spinner1, 1); // Prayer
        select(screen, R.id.spinner2, 0);
        assertEquals(List.of("101"), rows(screen, R.id._id));
        assertTrue(sharedText(screen).endsWith("\nhttps://www.songsite.example/bhajan/category/audio.aspx"));
    }

    @Test
    public void videoHymnsOfACategoryWithNoneInTheLanguageShowTheEmptyText() {
        HymnsAudio screen = start(HymnsAudio.class);
        select(screen, R.id.spinner2, 1); // English
        select(screen, R.id.spinner1, 2); // Devotion: its only video hymn is Hindi
        assertEquals(List.of(), rows(screen, R.id._id));
        // When the combined filter is empty, the message must show; after a filter change brings
        // rows back, it must hide again.
        assertTrue(screen.findViewById(R.id.nohymn).isShown());

        select(screen, R.id.spinner2, 2); // Hindi
        assertEquals(List.of("103"), rows(screen, R.id._id));
        assertFalse(screen.findViewById(R.id.nohymn).isShown());
    }

    @Test
    public void categoryOpensItsHymnsWithALanguageFilter() throws Exception {
        HymnsCategory categories = start(HymnsCategory.class);
        ListView list = categories.findViewById(R.id.bhajanlist);
        // Both the visible row texts and performItemClick need the items laid out first.
        shadowOf(list).populateItems();
        // The whole visible text is the title followed by exactly the three category names, each
        // ending in a newline.
        assertEquals("Hymn Categories\nPrayer\nDevotion\nWisdom\n", visibleTexts(categories));
        assertTrue(sharedText(categories).endsWith("\nhttps://www.songsite.example/bhajan/category/"));

        // Position 1 is the second category, which the next screen receives as catid 2 and titles
        // Devotion.
        shadowOf(list).performItemClick(1);
        Activity hymns = follow();
        assertEquals(2, hymns.getIntent().getIntExtra("catid", 0));
        assertTrue(visibleTexts(hymns).startsWith("Devotion Hymns\n"));
        assertEquals(List.of("103", "104"), rows(hymns, R.id._id));
        // The language spinner offers only the languages that Devotion hymns use.
        assertEquals(List.of("All Languages", "ગુજરાતી (Gujarati)", "हिन्दी (Hindi)"), items(hymns, R.id.spinner2));

        select(hymns, R.id.spinner2, 2); // Hindi
        assertEquals(List.of("103"), rows(hymns, R.id._id));
        select(hymns, R.id.spinner2, 0);
        assertEquals(List.of("103", "104"), rows(hymns, R.id._id));
    }

    @Test
    public void categoriesAreNamedInTheAppLanguage() throws Exception {
        // The app language is stored before the screen starts, so category names come out in that
        // language, and the clicked name is passed on as catname.
        context.getSharedPreferences("applang", 0).edit().putString("langname", "gu").commit();
        HymnsCategory categories = start(HymnsCategory.class);
        ListView list = categories.findViewById(R.id.bhajanlist);
        shadowOf(list).populateItems();
        assertEquals(List.of("પ્રાર્થના", "ભક્તિ", "જ્ઞાન"), rows(categories, R.id.catname));

        // Position 2 is the third category; its hymns are 105 and 106.
        shadowOf(list).performItemClick(2);
        Activity hymns = follow();
        assertEquals("જ્ઞાન", hymns.getIntent().getStringExtra("catname"));
        assertEquals(List.of("105", "106"), rows(hymns, R.id._id));
    }

    @Test
    public void languageOpensItsHymnsWithACategoryFilter() throws Exception {
        SelectLanguage languages = start(SelectLanguage.class);
        ListView list = languages.findViewById(R.id.bhajanlist);
        shadowOf(list).populateItems();
        // Position 1 is passed on as the extra E with value 2.
        shadowOf(list).performItemClick(1); // Gujarati
        Activity hymns = follow();
        assertEquals(2, hymns.getIntent().getIntExtra("E", 0));
        assertTrue(visibleTexts(hymns).startsWith("Gujarati Hymns\n"));
        assertEquals(List.of("102", "104"), rows(hymns, R.id._id));
        // The category spinner offers only the categories that have Gujarati hymns.
        assertEquals(List.of("All Categories", "Prayer", "Devotion"), items(hymns, R.id.spinner1));

        select(hymns, R.id.spinner1, 2); // Devotion
        assertEquals(List.of("104"), rows(hymns, R.id._id));
    }

    @Test
    public void mothersNamesInOrder() {
        MaaNames screen = start(MaaNames.class);
        assertTrue(visibleTexts(screen).startsWith("Mother's Names\n"));
        // The shown numbers and the names must come out in the same order, numbered 1 to 5.
        assertEquals(List.of("1", "2", "3", "4", "5"), rows(screen, R.id.name_no));
        assertEquals(List.of("Jagadamba", "Mateshwari", "Karunamayi", "Premamayi", "Shantidayini"),
                rows(screen, R.id.eng_title));
    }

    /**
     * Returns each spinner entry's toString in adapter order, with the All entry at index 0.
     */
    private static List<String> items(Activity screen, int spinnerId) {
        Adapter adapter = ((Spinner) screen.findViewById(spinnerId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i).toString());
        }
        return out;
    }
}
