/*
 * Binds a list of Bhajan records to rows of the bhajanlist layout and opens a details screen for
 * the tapped row. Each row is inflated once and its child views are cached in a ViewHolder kept in
 * the view's tag; each bind copies the record's fields into those views. The audio icon is shown
 * only when the record's URL field is non-empty. A click listener set on every bind starts
 * BhajanDetails with that record's number as the "bhajno" extra.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BhajanListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Bhajan> bhajans;
	public BhajanListAdapter(ArrayList<Bhajan> bhajans, Context ctx)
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
		return position;
	}
	private static class ViewHolder
	{
		TextView id;
		TextView catid;
		TextView title;
		TextView filename;
		TextView langid;
		TextView bhajandate;
		TextView bhajno;
		TextView audiofile;
		ImageView audio;
	}



@Override
public View getView(int position, View convertView, ViewGroup parent) {

	ViewHolder holder;
	if(convertView==null)
	{
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.bhajanlist, null);
		holder=new ViewHolder();
		holder.id=(TextView)convertView.findViewById(R.id._id);
		holder.catid=(TextView)convertView.findViewById(R.id.catid);
		holder.title=(TextView)convertView.findViewById(R.id.title);
		holder.filename=(TextView)convertView.findViewById(R.id.filename);
		holder.langid=(TextView)convertView.findViewById(R.id.langid);
		holder.bhajandate=(TextView)convertView.findViewById(R.id.bhajandate);
		holder.bhajno=(TextView)convertView.findViewById(R.id.bhajno);
		holder.audiofile=(TextView)convertView.findViewById(R.id.audiofile);
		holder.audio=(ImageView)convertView.findViewById(R.id.audio);
		convertView.setTag(holder);
	}
	else
	{
		holder=(ViewHolder)convertView.getTag();
	}
	// Declared final so the click listener below can capture it; because the listener is replaced
	// on each bind, a recycled row opens the record it currently shows.
	final Bhajan bhajan=bhajans.get(position);

	// The id view shows the bhajan number rather than a separate id, the same value bhajno shows
	// below.
	holder.id.setText(Integer.toString(bhajan.getBhaj_no()));
	holder.catid.setText(String.valueOf(bhajan.getcatid()));
	holder.title.setText(String.valueOf(bhajan.getTitle()));
	holder.filename.setText(String.valueOf(bhajan.getutube_url()));
	holder.langid.setText(String.valueOf(bhajan.getLang_id()));
	holder.bhajandate.setText(String.valueOf(bhajan.getBhaj_date()));
	holder.bhajno.setText(String.valueOf(bhajan.getBhaj_no()));
	holder.audiofile.setText(String.valueOf(bhajan.getAudio_file()));
	holder.audio.setImageResource(R.drawable.audio);
	String utube_url=bhajan.getutube_url();
	// An empty URL hides the icon with GONE, which also removes its space from the layout; both
	// branches set visibility because a recycled row may still carry the other state.
	if (!utube_url.equals("")) {
		holder.audio.setVisibility(View.VISIBLE);
	} else {
		holder.audio.setVisibility(View.GONE);
	}
	convertView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i=new Intent(context, BhajanDetails.class);
			i.putExtra("bhajno", bhajan.getBhaj_no());
			context.startActivity(i);
		}
	});
	
	return convertView;
	
}

}
