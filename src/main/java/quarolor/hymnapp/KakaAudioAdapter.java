/*
 * Turns a list of KakaAudioCardItems into card rows that show each item's title and thumbnail.
 * Thumbnails load through Universal Image Loader, with one placeholder for loading, empty and
 * failed images. Each bind also reads the stored login into uemail and nologin. It then attaches a
 * click listener that opens KakaAudioActivity with the item's six fields as the extras that screen
 * reads in onCreate.
 */
package quarolor.hymnapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class KakaAudioAdapter extends ArrayAdapter<KakaAudioCardItems> {
    /**
     * Kept from the constructor to start KakaAudioActivity when a row is tapped.
     */
    Context mContext;
    ProgressDialog myDialog;
    /**
     * Shared by every row. Memory and disk caching avoid refetching thumbnails as rows scroll
     * back. RGB_565 stores 2 bytes per pixel instead of 4, so a 320x180 thumbnail takes about 115
     * KB rather than 230 KB.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.noimagepreview) // resource or drawable
            .showImageForEmptyUri(R.drawable.noimagepreview) // resource or drawable
            .showImageOnFail(R.drawable.noimagepreview) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Process-wide singleton; it must be initialized before displayImage will work.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    String uemail = "";
    boolean nologin  = false, teaachcancel = false;
    /**
     * resource goes to ArrayAdapter, while getView inflates audiocarditem itself.
     */
    public KakaAudioAdapter(Context context, int resource, ArrayList<KakaAudioCardItems> items) {
        super(context, resource, items);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
        // first inflated.
        View v = convertView;
        ViewHolder viewHolder = null;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.audiocarditem, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.videoimage = (ImageView) v.findViewById(R.id.videoimage);
            viewHolder.video_text = (TextView)v.findViewById(R.id.video_text);
            v.setTag(viewHolder);
        } else {
            viewHolder =(ViewHolder) v.getTag();
        }

        // Runs on every bind so the loader is set up before displayImage below; a loader that is
        // already initialized keeps its first configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(v.getContext()));
        Log.d("position",String.valueOf(position));
        final KakaAudioCardItems data = getItem(position);
        Log.d("position1",String.valueOf(position));
        if (data != null) {
            Log.d("inside_teach","inside teach");
            String audio_title = data.audio_title;
            final String aid = data.aid;
            viewHolder.video_text.setText(audio_title);
            // displayImage replaces any pending load for this ImageView, so a recycled row shows
            // the current item's picture.
            imageLoader.displayImage(data.utube_img, viewHolder.videoimage, options);
            // The login record is read on each bind. A row in the cursor gives uemail, while no
            // row or a null cursor sets nologin. The database is closed afterwards.
            BhajProfileDBAdapter loginFetchdb = new BhajProfileDBAdapter(v.getContext());
            Cursor c = loginFetchdb.fetchlogin();
            if (c != null) {
                if (c.getCount() != 0) {
                    uemail = c.getString(c.getColumnIndex("uemail"));
                } else {
                    nologin = true;
                }
                c.close();
            } else {
                nologin = true;
            }
            loginFetchdb.close();
        }
        // The listener is set on every bind and replaces the one from the row's previous item, so
        // a tap opens the item now shown.
        v.setOnClickListener(
                new View.OnClickListener() {
// open the audio player for this item
                    @Override
                    public void onClick(View v) {
                        // These six extras match the keys KakaAudioActivity.onCreate reads.
                        Intent myIntent = new Intent(mContext, KakaAudioActivity.class);
                        myIntent.putExtra("videoid",data.videoid);
                        myIntent.putExtra("aid", data.aid);
                        myIntent.putExtra("audio_title", data.audio_title);
                        myIntent.putExtra("utube_link", data.utube_link);
                        myIntent.putExtra("audiofav",data.audiofav);
                        myIntent.putExtra("utube_img", data.utube_img);
                        mContext.startActivity(myIntent);
                    }
                });
        return v;
    }

    private String GetAge(Date curr)
    {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTime(curr);
        long diff = a.getTime().getTime() - b.getTime().getTime();
        long dayCount = diff / (24 * 60 * 60 * 1000);
        long dayhour = diff % (24 * 60 * 60 * 1000);
        long hour = dayhour / (60 * 60 * 1000);
        long mins = diff % (60 * 60 * 1000);
        long minutes = mins / (60 * 1000);
        long secs = diff % (60 * 1000);
        long seconds = secs / 1000;
        String age = "";
        int timecount = 0;
        if(dayCount<31){
            if(dayCount==0){
                if(hour<24 && hour >0){
                    if(hour==1){
                        age = "1 Hour";
                    }
                    else{
                        age = hour + " Hours";
                    }
                }
                else if(minutes<60 && minutes >0){
                    if(minutes==1){
                        age = "1 Minute";
                    }
                    else{
                        age = minutes + " Minutes";
                    }
                }
                else {
                    if (seconds < 60) {
                        if (seconds == 1) {
                            age = "1 Second";
                        } else if (seconds < 0) {
                            age = (60 - seconds * -1) + " Seconds";
                        } else {
                            age = seconds + " Seconds";
                        }
                    }
                else{
                        age = "Few hours";
                    }
                }
            }
            else if(dayCount==1){
                age = "1 Day";
            }
            else{
                age = dayCount + " Days";
            }
        }
        else if(dayCount >= 365){
            timecount = (int) (dayCount/365);
            if(timecount == 1){
                age = "1 Year";
            }
            else{
                age = timecount + " Years";
            }
        }
        else{
            timecount = (int) (dayCount/30);
            if(timecount == 1){
                age = "1 Month";
            }
            else{
                age = timecount + " Months";
            }
        }
        return age;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        if (networkInfo != null ) {
            return true;
        }
        return false;
    }
    /**
     * Holds a row's two views so they are looked up once per inflated row.
     */
    private static class ViewHolder {
        private ImageView videoimage;
        private TextView video_text;
    }

    private Date ConvertToDate(String rdate){
        String strdate = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        strdate = rdate.trim().replace('T',' ');
        Date d = null;
        try {
            d = format.parse(strdate);
            System.out.println(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
