/*
 * Binds a list of BhajanCat records to rows of the bhajancatlist layout for a list view, one row
 * per list element in index order. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, and on each bind fills those cached views from the record
 * at that position. The category name shown follows the language code saved in the "applang"
 * preferences. The row image is a drawable looked up by the record's image file name with ".jpg"
 * removed.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BhajanCatListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, not copied; getCount, getItem and getView all read this same list.
	 */
	private ArrayList<BhajanCat> bhajans;
	public BhajanCatListAdapter(ArrayList<BhajanCat> bhajans, Context ctx)
	{
		super();
		this.bhajans=bhajans;
		this.context=ctx;
	}
	
	@Override
	public int getCount() {
		return bhajans.size();
	}

	@Override
	public Object getItem(int position) {
		return bhajans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so whichever record sits at a given index gets that
		// index as its id.
		return position;
	}
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated, not on
	 * every rebind.
	 */
	private static class ViewHolder
	{
		TextView id;
		TextView catid;
		TextView catname;
		TextView priority;
		TextView ename;
		TextView gname;
		TextView hname;
		TextView catimage;
		ImageView categimage;
	}



@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	if(convertView==null)
	{
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.bhajancatlist, null);
		holder=new ViewHolder();
		holder.id=(TextView)convertView.findViewById(R.id._id);
		holder.catid=(TextView)convertView.findViewById(R.id.catid);
		holder.catname=(TextView)convertView.findViewById(R.id.catname);
		holder.priority=(TextView)convertView.findViewById(R.id.priority);
		holder.ename=(TextView)convertView.findViewById(R.id.ename);
		holder.gname=(TextView)convertView.findViewById(R.id.gname);
		holder.hname=(TextView)convertView.findViewById(R.id.hname);
		holder.catimage=(TextView)convertView.findViewById(R.id.catimage);
		holder.categimage=(ImageView)convertView.findViewById(R.id.categimage);
		convertView.setTag(holder);
	}
	else
	{
		// A recycled row got its holder through setTag when it was inflated, so the holder is read
		// back instead of searching the views again.
		holder=(ViewHolder)convertView.getTag();
	}
	BhajanCat bhajanc=bhajans.get(position);
	holder.id.setText(Integer.toString(bhajanc.getId()));
	holder.catid.setText(String.valueOf(bhajanc.getcatid()));
	// get the selected language
	SharedPreferences langPrefs = context.getSharedPreferences("applang", Context.MODE_PRIVATE);
	// Defaults to "en" when no language has been saved, so the English name is shown.
	String selectedLangName = langPrefs.getString("langname", "en");
	// show the category name for the selected language, otherwise the plain cat_name column
	if (selectedLangName.equals("en"))
	{
		holder.catname.setText(String.valueOf(bhajanc.getEname()));
	}else if (selectedLangName.equals("gu"))
	{
		holder.catname.setText(String.valueOf(bhajanc.getGname()));
	}else if (selectedLangName.equals("hi"))
	{
		holder.catname.setText(String.valueOf(bhajanc.getHname()));
	}else
	{
		holder.catname.setText(String.valueOf(bhajanc.getCat_name()));
	}
	
	holder.priority.setText(String.valueOf(bhajanc.getPriority()));
	holder.ename.setText(String.valueOf(bhajanc.getEname()));
	holder.gname.setText(String.valueOf(bhajanc.getGname()));
	holder.hname.setText(String.valueOf(bhajanc.getHname()));
	holder.catimage.setText(String.valueOf(bhajanc.getCatimage()));
	//image
	Resources res = context.getResources();
	String mDrawableName = bhajanc.getCatimage();
	// For example "flowers.jpg" becomes "flowers", the bare resource name that getIdentifier
	// expects; any other extension is left in place.
	mDrawableName = mDrawableName.replace(".jpg", "");
	// getIdentifier returns 0 when no drawable has that name.
	int resID = res.getIdentifier(mDrawableName , "drawable", context.getPackageName());
	holder.categimage.setImageResource(resID);
	return convertView;
	
}

}
