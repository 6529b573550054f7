/*
 * Shows an ArrayList of MaaName items in a list, one row per item in list order. Each row inflates
 * R.layout.maanamelist and caches its four TextViews in a ViewHolder kept on the row's tag. The
 * caller's list is held by reference, not copied.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MaaNameListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MaaName> maanames ;

    public MaaNameListAdapter(ArrayList<MaaName> maanames, Context cxt) {
        super();
        this.maanames = maanames;
        this.context = cxt;
    }


    @Override
    public int getCount() {
        return maanames.size();
    }

    @Override
    public Object getItem(int position) {
        return maanames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
    if(convertView==null){

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.maanamelist, null);

        holder = new ViewHolder();

        holder.name_no = (TextView) convertView
                .findViewById(R.id.name_no);
        holder.name_id = (TextView) convertView
                .findViewById(R.id.name_id);
        holder.title = (TextView) convertView
                .findViewById(R.id.title);
        holder.eng_title = (TextView) convertView
                .findViewById(R.id.eng_title);
        convertView.setTag(holder);

    } else {
        holder = (ViewHolder) convertView.getTag();
    }

    MaaName m = maanames.get(position);

        // Numbers go through Integer.toString and String.valueOf because TextView.setText(int)
        // would treat an int as a string resource ID.
        holder.name_no.setText(Integer.toString(m.getNameNo()));
        holder.name_id.setText(String.valueOf(m.getnameid()));
        // String.valueOf turns a null text into the word "null" instead of an empty row.
        holder.title.setText(String.valueOf(m.getNameText()));
        holder.eng_title.setText(String.valueOf(m.getNameTextEng()));



        // Clicking an item does nothing
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }





    private static class ViewHolder {
        TextView name_no;
        TextView name_id;
        TextView title;
        TextView eng_title;



    }




}
