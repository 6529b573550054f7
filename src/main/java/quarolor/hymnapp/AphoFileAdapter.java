/*
 * Binds AphoCardItems into list rows that show an aphorism, an optional English translation, a
 * like toggle and a share action. getView reuses row views through a ViewHolder stored in each
 * row's tag, reads the logged-in email from the profile database into the shared uemail and
 * nologin fields, and attaches click listeners that read those fields when tapped. A like tap
 * checks connectivity, shows a progress dialog, and starts a worker thread that calls the
 * mark_fav_quote service with mark=true or mark=false. The worker parses the XML reply and applies
 * the result through runOnUiThread, which needs the adapter's context to be an Activity. GetAge
 * turns a past Date into a coarse age label, and ConvertToDate parses server timestamps into
 * Dates.
 */
package quarolor.hymnapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each row is backed by one AphoCardItems from the constructor's list. A successful like or unlike
 * rewrites that item's aphofav string in place, so a later rebind of the row and the next tap both
 * see the new state.
 */
public class AphoFileAdapter extends ArrayAdapter<AphoCardItems> {

    Context mContext;
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every row: each bind that finds a login row overwrites it, and the like worker
     * reads it when the request URL is built, not when the row was bound.
     */
    String uemail = "";
    /**
     * One dialog field for the whole adapter; every like or unlike tap replaces it, and the worker
     * threads dismiss whichever dialog the field holds when they finish.
     */
    ProgressDialog myDialog;
    /**
     * Set to true in getView when the profile database yields no login row; the like listener
     * checks it only at click time.
     */
    boolean nologin = false;
    boolean teaachcancel = false;

    public AphoFileAdapter(Context context, int resource, ArrayList<AphoCardItems> items) {
        super(context, resource, items);
        // Loading, empty-URI and failure states all show the same noimagepreview drawable. RGB_565
        // stores two bytes per pixel instead of the four used by ARGB_8888, halving bitmap memory
        // at the cost of alpha.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noimagepreview)
                .showImageForEmptyUri(R.drawable.noimagepreview)
                .showImageOnFail(R.drawable.noimagepreview)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.mContext = context;

    }

    /**
     * Caches the child views of one inflated row so findViewById runs once per inflation rather
     * than on every bind; it travels with the row as its tag.
     */
    private static class ViewHolder {
        private ImageView aphoimage;
        private TextView apho_text;
        private TextView apho_eng_text;
        private ImageView likethumb;

        private RelativeLayout likelayout;
        private TextView like_text;

        private RelativeLayout sharelayout;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag

        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // with attachToRoot false, leaving attachment to the ListView.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.aphocarditem, parent, false);
            viewHolder.aphoimage = (ImageView) convertView.findViewById(R.id.aphoimage);
            viewHolder.apho_text = (TextView) convertView.findViewById(R.id.apho_text);

            viewHolder.likethumb=(ImageView) convertView.findViewById(R.id.likethumb);
            viewHolder.likelayout=(RelativeLayout)convertView.findViewById(R.id.likelayout);
            viewHolder.like_text=(TextView) convertView.findViewById(R.id.like_text);

            viewHolder.apho_eng_text = (TextView) convertView.findViewById(R.id.apho_eng_text);
            viewHolder.sharelayout = (RelativeLayout) convertView.findViewById(R.id.sharelayout);



            convertView.setTag(viewHolder);
        } else {
            // Recycled row: every view field below has to be set again because the row may last
            // have shown a different item.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        ImageLoaderConfiguration config;
        // Initializes the shared ImageLoader singleton with its default configuration, built from
        // the row's context, before any display call can use it.
        config = ImageLoaderConfiguration.createDefault(convertView.getContext());
        imageLoader.init(config);


        Log.d("position", String.valueOf(position));
        final AphoCardItems item = getItem(position);
        Log.d("position1", String.valueOf(position));


        // When getItem returns null the row is returned as inflated or recycled, with none of its
        // text, state or listeners updated.
        if (item != null) {
            Log.d("inside_teach", "inside teach");

            final String aphorisms_text = item.aphorisms_text;
            final String aid = item.aid;

            // Populate the data into the template view using the data object
            viewHolder.apho_text.setText(aphorisms_text);
            viewHolder.apho_eng_text.setText(item.engtrans);

            // The translation line is hidden when blank after trimming; setting VISIBLE in the
            // other branch matters because a recycled row may still be GONE from an earlier item.
            if (item.engtrans.trim().equals(""))
            {
                viewHolder.apho_eng_text.setVisibility(View.GONE);
            } else{
                viewHolder.apho_eng_text.setVisibility(View.VISIBLE);
            }
            // logic for highlighted elements

            if (item.aphofav.toString().toLowerCase().equals("true") ){
                // The check is case-insensitive, so both "True" and "true" give the blue liked
                // thumb; any other value, including "False", gives the grey unliked state.
                viewHolder.likethumb.setImageResource(R.drawable.like2);
                viewHolder.like_text.setTextColor(Color.parseColor("#35a3f2"));

            } else{
                viewHolder.likethumb.setImageResource(R.drawable.like1);
                viewHolder.like_text.setTextColor(Color.parseColor("#828282"));
            }

            // Opens the profile database on every bind; uemail is taken from the "uemail" column
            // of the cursor returned by fetchlogin.
            BhajProfileDBAdapter mProfileDB = new BhajProfileDBAdapter(convertView.getContext());

            // A null cursor and an empty cursor both count as logged out.
            Cursor cursor = mProfileDB.fetchlogin();
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    uemail = cursor.getString(cursor.getColumnIndex("uemail"));
                } else {
                    nologin = true;

                }
                // The cursor is closed before the database adapter that produced it.
                cursor.close();
            } else {
                nologin = true;
            }
            mProfileDB.close();

            // Final copy so the anonymous listener and the Runnables posted from the worker can
            // reach the row's views.
            final ViewHolder finalViewHolder = viewHolder;

            viewHolder.likelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Connectivity is checked before login, so an offline user sees only the
                    // centred toast even when logged out.
                    if (isNetworkAvailable())
                    {
                        // Logged out: an alert explains that liking needs a login; its OK handler
                        // does nothing beyond the default dismissal.
                        if (nologin == true) {
                            new AlertDialog.Builder(v.getContext())
                                    .setTitle("Aphorisms")
                                    .setMessage("For posting like, kindly login in the app.")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .show();
                        } else {
                            // The request is chosen from aphofav at click time: "True" sends
                            // mark=false and, on success, sets "False", so the next tap sends
                            // mark=true.
                            if (item.aphofav.toString().toLowerCase().equals("true")){
                                // currently liked: post an unlike
                                myDialog = new ProgressDialog(getContext());
                                // Back and outside taps cannot close this dialog, but its Cancel
                                // button can; dismissing it does not stop the worker thread, which
                                // still applies the server result.
                                myDialog.setMessage("Please Wait. Posting your unlike.");
                                myDialog.setCancelable(false);
                                myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try{
                                            dialog.dismiss();
                                        }

                                        catch (Exception re)
                                        {

                                        }
                                    }
                                });
                                myDialog.show();

                                // The request runs on its own thread because Android forbids
                                // network access on the main thread.
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {


                                            Document doc = null;
                                            XMLParser parser = new XMLParser();

                                            Log.d("fav_url", GlobalData.URLDomain + "/app-services/mark_fav_quote.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + item.aid + "&mark=false");

                                            // The email is URL-encoded with the one-argument
                                            // URLEncoder.encode, which uses the platform default
                                            // charset; aid is appended unencoded.
                                            String xml = parser.getXmlFromUrl(GlobalData.URLDomain +"/app-services/mark_fav_quote.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + item.aid +"&mark=false");
                                            doc = parser.getDomElement(xml); // getting DOM element

                                            // Only the first AphorismMark element of the reply is
                                            // read.
                                            NodeList nl = doc.getElementsByTagName("AphorismMark");

                                            if (nl.getLength() != 0){
                                                Element e = (Element) nl.item(0);

                                                // Success requires the trimmed "Sucess" value to be
                                                // exactly "True"; unlike the aphofav check, this
                                                // comparison is case-sensitive.
                                                if (parser.getValue(e, "Sucess").toString().trim().equals("True"))
                                                {
                                                    try {
                                                        // The dismiss is wrapped so that any exception from
                                                        // it is swallowed and the UI update below still
                                                        // runs.
                                                        myDialog.dismiss();
                                                    } catch (Exception re24) {
                                                    }
                                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Runs on the UI thread: the row is switched to the
                                                                // grey unliked look and aphofav is set to "False" so
                                                                // rebinding the row keeps that state.
                                                                finalViewHolder.likethumb.setImageResource(R.drawable.like1);
                                                                finalViewHolder.like_text.setTextColor(Color.parseColor("#828282"));
                                                                finalViewHolder.like_text.setText("Like");
                                                                item.aphofav = "False";
                                                            } catch (Exception re1) {

                                                            }
                                                        }
                                                    });

                                                } else
                                                {

                                                    try {
                                                        myDialog.dismiss();
                                                    } catch (Exception re24) {
                                                    }

                                                    // The server's Error text is shown as is in an
                                                    // alert; aphofav and the row stay unchanged.
                                                    String error = parser.getValue(e, "Error").toString().trim();

                                                    final String finalError = error;
                                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                new AlertDialog.Builder(getContext())
                                                                        .setTitle("Aphorisms")
                                                                        .setMessage(finalError)
                                                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                                            }
                                                                        })
                                                                        .show();
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }

                                            } else {
                                                // A reply without an AphorismMark element only
                                                // closes the dialog: no message is shown and the
                                                // like state is kept.
                                                myDialog.dismiss();
                                            }

                                        } catch (Exception e26) {

                                            // Any exception from fetching, parsing or reading the
                                            // reply lands here, including a null document, and is
                                            // reported to the user as a connectivity problem.
                                            try {
                                                myDialog.dismiss();
                                            } catch (Exception re) {

                                            }

                                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new AlertDialog.Builder(getContext())
                                                            .setTitle("Aphorisms")
                                                            .setMessage("You have no Internet access or limited connectivity. Please try again.")
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {


                                                                }
                                                            })
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                });

                                t.start();
                            }
                            else{
                                // currently not liked: post a like
                                myDialog = new ProgressDialog(getContext());
                                // Mirror of the unlike branch: same dialog, worker and error
                                // handling, but the request carries mark=true and success gives
                                // the blue liked look.
                                myDialog.setMessage("Please Wait. Posting your like.");
                                myDialog.setCancelable(false);

                                myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try{
                                            dialog.dismiss();
                                        }

                                        catch (Exception re)
                                        {

                                        }
                                    }
                                });
                                myDialog.show();

                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {


                                            Document doc = null;
                                            XMLParser parser = new XMLParser();

                                            Log.d("fav_url", GlobalData.URLDomain + "/app-services/mark_fav_quote.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + item.aid + "&mark=true");


                                            // Same endpoint as the unlike request, differing only
                                            // in mark=true.
                                            String xml = parser.getXmlFromUrl(GlobalData.URLDomain +"/app-services/mark_fav_quote.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + item.aid +"&mark=true");
                                            doc = parser.getDomElement(xml); // getting DOM element

                                            NodeList nl = doc.getElementsByTagName("AphorismMark");

                                            if (nl.getLength() != 0){
                                                Element e = (Element) nl.item(0);

                                                // Same exact, case-sensitive "True" test as the
                                                // unlike branch.
                                                if (parser.getValue(e, "Sucess").toString().trim().equals("True"))
                                                {
                                                    try {
                                                        myDialog.dismiss();
                                                    } catch (Exception re24) {
                                                    }
                                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The label text is set to "Like" in both branches;
                                                                // only the thumb image and text colour show the
                                                                // state.
                                                                finalViewHolder.likethumb.setImageResource(R.drawable.like2);
                                                                finalViewHolder.like_text.setTextColor(Color.parseColor("#35a3f2"));
                                                                finalViewHolder.like_text.setText("Like");
                                                                // Stored as "True" so the case-insensitive check in
                                                                // getView and in the next click both read the row as
                                                                // liked.
                                                                item.aphofav = "True";

                                                            } catch (Exception re1) {

                                                            }
                                                        }
                                                    });

                                                } else
                                                {

                                                    try {
                                                        myDialog.dismiss();
                                                    } catch (Exception re24) {
                                                    }

                                                    // Server-reported failure: the Error text is shown
                                                    // and the like state is left as it was.
                                                    String error = parser.getValue(e, "Error").toString().trim();

                                                    final String finalError = error;
                                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                new AlertDialog.Builder(getContext())
                                                                        .setTitle("Aphorisms")
                                                                        .setMessage(finalError)
                                                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                                            }
                                                                        })
                                                                        .show();
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }

                                            } else {
                                                // Missing AphorismMark: the dialog closes silently
                                                // and nothing else changes.
                                                myDialog.dismiss();
                                            }

                                        } catch (Exception e26) {

                                            // Fetch or parse failures end here and are shown as a
                                            // connectivity alert on the UI thread.
                                            try {
                                                myDialog.dismiss();
                                            } catch (Exception re) {

                                            }

                                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new AlertDialog.Builder(getContext())
                                                            .setTitle("Aphorisms")
                                                            .setMessage("You have no Internet access or limited connectivity. Please try again.")
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {


                                                                }
                                                            })
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                });

                                t.start();

                            }
                        }
                    }else{
                        // Offline path: a short toast centred on screen, with no dialog and no
                        // request.
                        Toast toast = Toast.makeText(v.getContext(), "Internet connectivity currently not available.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                }
            });

            viewHolder.sharelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Plain-text ACTION_SEND carrying a subject and a body with a detail link
                    // built from item.aid; createChooser makes the user pick the target app every
                    // time.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Aphorism - Kaka Bhajans");

                    sendIntent.putExtra(Intent.EXTRA_TEXT

                            , "\nRead Aphorism from Kaka Bhajans.\nhttps://www.hymns.example/quotes/detail.aspx?quoteid=" + item.aid);

                    mContext.startActivity(Intent.createChooser(sendIntent, "Choose One"));

                }
            });



            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat postFormater = new SimpleDateFormat("MM/dd/yyyy");
            String newDateStr = postFormater.format(currentTime);

            Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            Date gmtcurrentlastdate = gmtCalendar.getTime();
            SimpleDateFormat _24sdf = new SimpleDateFormat("Z");
            newDateStr = _24sdf.format(gmtcurrentlastdate);

        }
// Return the completed view to render on screen
        return convertView;
    }

    /**
     * Age of a past Date as a coarse label, from now minus the date in milliseconds. Under 31
     * whole days it reports hours, then minutes, then seconds on day 0, else days; from 31 to 364
     * days it reports months as whole days divided by 30; at 365 days or more, years as days
     * divided by 365. Examples: 90 minutes gives 5,400,000 ms, 0 days, 1 hour, so "1 Hour"; 45
     * days gives "1 Month"; 400 days gives "1 Year".
     */
    private String GetAge(Date date) {
        String age = "";
        Calendar today = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        now.setTime(date);

        long time1 = today.getTime().getTime();
        long time2 = now.getTime().getTime();
        long diff = time1 - time2;
        // The divisor 1000*60*60*24 is 86,400,000 and fits in an int before being promoted to
        // long; integer division truncates, so 47 hours counts as 1 day.
        long diffInDays = (time1 - time2) / (1000 * 60 * 60 * 24);
        // time left over after whole days, split into hours, minutes and seconds
        long dayRemainder = diff % (1000 * 60 * 60 * 24);
        // Milliseconds into the current hour, used for the minutes and seconds fallbacks when the
        // whole-hour count is zero.
        long hourRemainder = dayRemainder % (1000 * 60 * 60);
        if (diffInDays < 31) {
            if (diffInDays == 0) {
                long hours = dayRemainder / (1000 * 60 * 60);
                if (hours < 24 && hours > 0) {
                    if (hours == 1) {
                        age = "1 Hour";
                    } else {
                        age = hours + " Hours";
                    }

                } else {
                    // Reached when hours is 0: 45 minutes is 2,700,000 ms, giving minutes 45 and
                    // "45 Minutes".
                    long minutes = hourRemainder / (1000 * 60);
                    if (minutes < 60 && minutes > 0) {
                        if (minutes == 1) {
                            age = "1 Minute";
                        } else {
                            age = minutes + " Minutes";
                        }

                    } else {
                        // Seconds within the current minute; this is always below 60 in magnitude
                        // because of the modulo by 60,000.
                        long seconds = hourRemainder % (1000 * 60) / 1000;
                        if (seconds < 60) {
                            if (seconds == 1) {
                                age = "1 Second";
                            } else if (seconds < 0) {
                                // A date slightly in the future gives a negative remainder: 10
                                // seconds ahead yields -10, so the label becomes 60 - 10 = "50
                                // Seconds". Exactly now gives "0 Seconds".
                                seconds = 60 - (seconds * -1);
                                age = seconds + " Seconds";
                            } else {
                                age = seconds + " Seconds";
                            }
                        } else {
                            age = "Few hours";
                        }
                    }
                }
            } else if (diffInDays == 1) {
                age = "1 Day";
            } else {
                age = diffInDays + " Days";
            }
        } else {

            if (diffInDays >= 365) {
                int years = (int) (diffInDays / 365);
                if (years == 1) {
                    age = "1 Year";
                } else {
                    age = years + " Years";
                }
            } else {
                // Months use a flat 30 days: 31 days gives "1 Month", 364 days gives "12 Months".
                int month = (int) (diffInDays / 30);
                if (month == 1) {
                    age = "1 Month";
                } else {
                    age = month + " Months";
                }
            }

        }
        return age;
    }

    /**
     * True only when there is an active network that reports itself connected;
     * getActiveNetworkInfo returns null when no default network exists. This reflects link state,
     * not real reachability, which is why the workers still treat exceptions as connectivity
     * errors.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone; trimming and replacing a 'T'
     * between date and time with a space let ISO-style timestamps parse too.
     * SimpleDateFormat.parse reads from the start of the string and ignores trailing text such as
     * fractional seconds or a zone suffix. On a ParseException the stack trace is printed and null
     * is returned.
     */
    private Date ConvertToDate(String fetchfinaldate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fetchfinaldate = fetchfinaldate.trim().replace('T', ' ');
        Date date = null;
        try {
            date = formatter.parse(fetchfinaldate);
            // Echoes the parsed Date to standard output, which on Android ends up in the system
            // log.
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return date;
    }


}
