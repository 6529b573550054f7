package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaaNamesDBTest {

    @Test
    public void copiedAssetIsReadInNameNoOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the start makes the databases folder before the managers copy into it
        File dbFile = context.getDatabasePath("maa_names.db");
        assertTrue(dbFile.getParentFile().isDirectory() || dbFile.getParentFile().mkdirs());

        new maanamesDBManager(context).createDataBase();
        assertTrue(dbFile.exists());

        ArrayList<MaaName> names = new MaaNamesDBAdapter(context).getAllData();
        assertEquals(5, names.size());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(i + 1, names.get(i).getNameNo());
        }
        assertEquals(21, names.get(0).getnameid());
        assertEquals("જગદંબા", names.get(0).getNameText());
        assertEquals("Jagadamba", names.get(0).getNameTextEng());
    }
}
