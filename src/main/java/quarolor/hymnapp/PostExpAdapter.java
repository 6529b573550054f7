/*
 * Adapter for experience rows. getView reuses or inflates the row layout and hands it to showItem,
 * which picks each text with byLang and links the author's name to ListExpBy. The language code is
 * fixed when the adapter is built.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the devotee experience lists: title and name in the app language, qualification, date. */
public class PostExpAdapter extends ArrayAdapter<ExpCardItems> {
    private int resource;
    private String applangname;

    public PostExpAdapter(Context context, int resource, ArrayList<ExpCardItems> items, String applangname) {
        super(context, resource, items);
        this.resource = resource;
        this.applangname = applangname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching gives the row its layout params, while
            // the ListView adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        showItem(convertView, getItem(position), applangname);
        return convertView;
    }

    /** Fills a teachdiaitem view; tapping the name lists that author's experiences. */
    static void showItem(View view, final ExpCardItems item, String applangname) {
        // The name is computed once, so the row and the ListExpBy extra carry the same text.
        final String name = byLang(applangname, item.ename, item.gname, item.hname, item.name);
        ((TextView) view.findViewById(R.id.title)).setText(byLang(applangname, item.etitle, item.gtitle, item.htitle, item.title));
        ((TextView) view.findViewById(R.id.name)).setText(name);
        ((TextView) view.findViewById(R.id.quali)).setText(item.quali);
        ((TextView) view.findViewById(R.id.subdate)).setText(item.subdate);
        // The listener is set again on every bind, so a recycled row opens the author of the item
        // it now shows.
        view.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ListExpBy.class);
                intent.putExtra("expby", item.email);
                intent.putExtra("expname", name);
                v.getContext().startActivity(intent);
            }
        });
    }

    /** The text for en, gu or hi, or the plain one when that is empty. */
    static String byLang(String applangname, String en, String gu, String hi, String plain) {
        // Example: with gu and an empty gu text, the plain text is returned. Any code other than
        // en, gu or hi also yields the plain text.
        String s = applangname.equals("en") ? en : applangname.equals("gu") ? gu : applangname.equals("hi") ? hi : "";
        return s.equals("") ? plain : s;
    }
}
