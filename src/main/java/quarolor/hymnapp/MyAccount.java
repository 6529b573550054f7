/*
 * Shows the signed-in user's stored profile inside the host activity's content frame and lets the
 * user change the password, edit the profile, sign out, or start email or mobile verification.
 * onCreate and onResume both read the single login record from BhajProfileDBAdapter into the views
 * and into the fields mob_coun_code, mobileno, uemail, everify and mverify. onResume then starts
 * AccountAsyncTask, which asks the server for the current verification state, rewrites everify,
 * mverify and sms_to_country, and then shows the two verify labels. The label click handlers pass
 * those same fields to VerifyUserAccount, so they hold the server's answer only after the task has
 * finished.
 */
package quarolor.hymnapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyAccount extends MainActivity {
    /**
     * The two verify labels start hidden and become visible only when AccountAsyncTask gets a
     * successful server reply.
     */
    TextView txtname,txtMobile,txtemail,txtaddress,txtcountry,lbl_email_verify,lbl_mobile_verify;
    CircleImageView img_profile;
    ProgressDialog progressDialog;
    /**
     * Copied from the login record; everify and mverify are later replaced by the server's values,
     * and all five are passed to VerifyUserAccount.
     */
    String mob_coun_code,mobileno,uemail,everify,mverify;
    /**
     * Loading, an empty URL and a failed load all show the same round placeholder; memory and disk
     * caching are off, so each display fetches the picture again, and RGB_565 uses two bytes per
     * pixel with no alpha.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.profile_circle)
            .showImageForEmptyUri(R.drawable.profile_circle)
            .showImageOnFail(R.drawable.profile_circle)
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays empty until AccountAsyncTask succeeds; its value decides whether an unverified mobile
     * number gets a verify link.
     */
    String sms_to_country="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ImageLoader is a process-wide singleton and must be configured before displayImage is
        // called below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and inserted at index 0 of the host frame, so it
        // is drawn beneath any other children of that frame.
        View contentView = inflater.inflate(R.layout.myaccount, null, false);
        ((FrameLayout) findViewById(R.id.nav_host_fragment)).addView(contentView, 0);
        txtname=(TextView)contentView.findViewById(R.id.txtname);
        txtMobile=(TextView)contentView.findViewById(R.id.txtMobile);
        txtemail=(TextView)contentView.findViewById(R.id.txtemail);
        txtaddress=(TextView)contentView.findViewById(R.id.txtaddress);
        txtcountry=(TextView)contentView.findViewById(R.id.txtcountry);
        img_profile=(CircleImageView)contentView.findViewById(R.id.img_profile);
        // These two are looked up through the activity rather than contentView; that works only
        // because contentView was already attached to the window above.
        lbl_email_verify=(TextView)findViewById(R.id.lbl_email_verify);
        lbl_mobile_verify=(TextView)findViewById(R.id.lbl_mobile_verify);
        Button btnChange=(Button)contentView.findViewById(R.id.btnchange);
        Button btnEditProfile=(Button)contentView.findViewById(R.id.btneditprofile);
        Button btnSignOut=(Button)contentView.findViewById(R.id.btnsignout);
        BhajProfileDBAdapter bhajProfileDBAdapter= new BhajProfileDBAdapter(MyAccount.this);
        // A null cursor leaves every view at its layout default and every profile field null, but
        // the listeners below are still installed.
        Cursor ProfileCursor = bhajProfileDBAdapter.fetchlogin();
        if (ProfileCursor!=null)
        {
            String profilepic=ProfileCursor.getString(ProfileCursor.getColumnIndex("profilepic"));
            String title=ProfileCursor.getString(ProfileCursor.getColumnIndex("user_title"));
            String firstname=ProfileCursor.getString(ProfileCursor.getColumnIndex("first_name"));
            String lastname=ProfileCursor.getString(ProfileCursor.getColumnIndex("last_name"));
            String address=ProfileCursor.getString(ProfileCursor.getColumnIndex("uaddress"));
            String country=ProfileCursor.getString(ProfileCursor.getColumnIndex("country"));
            mob_coun_code=ProfileCursor.getString(ProfileCursor.getColumnIndex("mob_coun_code"));
            mobileno=ProfileCursor.getString(ProfileCursor.getColumnIndex("mobileno"));
            uemail=ProfileCursor.getString(ProfileCursor.getColumnIndex("uemail"));
            everify=ProfileCursor.getString(ProfileCursor.getColumnIndex("everify"));
            mverify=ProfileCursor.getString(ProfileCursor.getColumnIndex("mverify"));
            // Joins the parts with single spaces, e.g. title "Mr", first name "A" and last name
            // "B" give "Mr A B".
            txtname.setText(title+" "+firstname+" "+lastname);
            txtaddress.setText(address);
            txtcountry.setText(country);
            // Both parts must be non-empty for the combined form, e.g. code "44" and number
            // "5550100" show "44-5550100"; otherwise the not-available text is shown.
            if (!mob_coun_code.equals("") && !mobileno.equals("")) {
                txtMobile.setText(mob_coun_code + "-" + mobileno);
            } else {
                txtMobile.setText(getResources().getString(R.string.not_avail));
            }
            txtemail.setText(uemail);
            if (!profilepic.equals(""))
            {
                String img_path="";
                // The stored value is only a file name; the full URL is the server domain plus
                // /account/profileimgs/ plus that name.
                img_path=GlobalData.URLDomain + "/account/profileimgs/"+profilepic;
                imageLoader.displayImage(img_path, img_profile, options);
            }
            else
            {
                img_profile.setImageResource(R.drawable.profile_circle);
            }
            // Kept hidden until the server check in onResume decides what each label shows.
            lbl_email_verify.setVisibility(View.GONE);
            lbl_mobile_verify.setVisibility(View.GONE);
            ProfileCursor.close();
        }
        // Password change requires a network and receives the email currently displayed on screen.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()) {
                    Intent intent = new Intent(MyAccount.this, ChangePassword.class);
                    intent.putExtra("uemail", txtemail.getText().toString());
                    startActivity(intent);
                }else
                {
                    Toast.makeText(MyAccount.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()) {
                    Intent intent = new Intent(MyAccount.this, EditProfile.class);
                    startActivity(intent);
                }else
                {
                    Toast.makeText(MyAccount.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(MyAccount.this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage(getResources().getString(R.string.are_u_signout));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.signout),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //delete_login
                                BhajProfileDBAdapter bhajProfileDBAdapter= new BhajProfileDBAdapter(MyAccount.this);
                                // Deletes the local login record, then opens Home and finishes, so
                                // Back does not return to this account screen.
                                bhajProfileDBAdapter.deletelogin();
                                Intent intent = new Intent(MyAccount.this, Home.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();

            }
        });
        // Acts only while the label text equals the verify string; once verified the label has
        // empty text and a check drawable, so taps do nothing.
        lbl_email_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lbl_email_verify.getText().toString().equals(getResources().getString(R.string.verify)))
                {
                    if(isNetworkAvailable()) {
                        Intent intent = new Intent(MyAccount.this, VerifyUserAccount.class);
                        // Passes the latest values of sms_to_country, everify and mverify, which
                        // are still empty or the database values if the server check has not
                        // completed.
                        intent.putExtra("sms_to_country", sms_to_country);
                        intent.putExtra("uemail", txtemail.getText().toString());
                        intent.putExtra("mob_coun_code", mob_coun_code);
                        intent.putExtra("mobileno", mobileno);
                        intent.putExtra("everify", everify);
                        intent.putExtra("mverify", mverify);
                        startActivity(intent);
                    }else
                    {
                        Toast.makeText(MyAccount.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Works like the email label and sends the same extras, so VerifyUserAccount gets the full
        // state whichever label was tapped.
        lbl_mobile_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lbl_mobile_verify.getText().toString().equals(getResources().getString(R.string.verify)))
                {
                    if(isNetworkAvailable()) {
                        Intent intent = new Intent(MyAccount.this, VerifyUserAccount.class);
                        intent.putExtra("sms_to_country", sms_to_country);
                        intent.putExtra("uemail", txtemail.getText().toString());
                        intent.putExtra("mob_coun_code", mob_coun_code);
                        intent.putExtra("mobileno", mobileno);
                        intent.putExtra("everify", everify);
                        intent.putExtra("mverify", mverify);
                        startActivity(intent);
                    }else
                    {
                        Toast.makeText(MyAccount.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.myaccount));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // toolbar comes from MainActivity; its navigation arrow behaves like Back.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, e.g. after EditProfile or
        // VerifyUserAccount closes, so the profile is reloaded from the database and the server
        // check repeats each time.
        super.onResume();
        BhajProfileDBAdapter bhajProfileDBAdapter= new BhajProfileDBAdapter(MyAccount.this);
        Cursor ProfileCursor = bhajProfileDBAdapter.fetchlogin();
        if (ProfileCursor!=null)
        {
            String profilepic=ProfileCursor.getString(ProfileCursor.getColumnIndex("profilepic"));
            String title=ProfileCursor.getString(ProfileCursor.getColumnIndex("user_title"));
            String firstname=ProfileCursor.getString(ProfileCursor.getColumnIndex("first_name"));
            String lastname=ProfileCursor.getString(ProfileCursor.getColumnIndex("last_name"));
            String address=ProfileCursor.getString(ProfileCursor.getColumnIndex("uaddress"));
            String country=ProfileCursor.getString(ProfileCursor.getColumnIndex("country"));
            mob_coun_code=ProfileCursor.getString(ProfileCursor.getColumnIndex("mob_coun_code"));
            mobileno=ProfileCursor.getString(ProfileCursor.getColumnIndex("mobileno"));
            uemail=ProfileCursor.getString(ProfileCursor.getColumnIndex("uemail"));
            everify=ProfileCursor.getString(ProfileCursor.getColumnIndex("everify"));
            mverify=ProfileCursor.getString(ProfileCursor.getColumnIndex("mverify"));
            txtname.setText(title+" "+firstname+" "+lastname);
            txtaddress.setText(address);
            txtcountry.setText(country);
            txtMobile.setText(mob_coun_code+"-"+mobileno);
            txtemail.setText(uemail);
            if (!profilepic.equals(""))
            {
                String img_path="";
                img_path=GlobalData.URLDomain + "/account/profileimgs/"+profilepic;
                imageLoader.displayImage(img_path, img_profile, options);
            }
            else
            {
                img_profile.setImageResource(R.drawable.profile_circle);
            }
            lbl_email_verify.setVisibility(View.GONE);
            lbl_mobile_verify.setVisibility(View.GONE);
            // This choice replaces the plain code-number text set earlier in this method, so an
            // empty code or number shows the not-available text.
            if (!mob_coun_code.equals("") && !mobileno.equals("")) {
                txtMobile.setText(mob_coun_code + "-" + mobileno);
            } else {
                txtMobile.setText(getResources().getString(R.string.not_avail));
            }
            txtemail.setText(uemail);
            // Started before the cursor is closed; the task reads only txtemail, which already
            // holds the email from this record.
            new AccountAsyncTask().execute();
            ProfileCursor.close();
        }
    }
    /**
     * Fetches the verification flags for the displayed email and updates the two labels;
     * onPreExecute and onPostExecute add nothing, so every UI change goes through runOnUiThread
     * inside doInBackground.
     */
    private class AccountAsyncTask extends AsyncTask<Void,Void,Void>
    {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The query carries the language parameter from getlang(), then the trimmed,
                // URL-encoded email taken from txtemail.
                URL url = new URL(GlobalData.URLDomain + "/app-services/myaccount_verify.aspx?"+getlang()+"&email=" +
                        URLEncoder.encode(txtemail.getText().toString().trim()));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // keep entity references unexpanded in the server response
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                // try-with-resources closes the connection stream once parsing ends, even if parse
                // throws.
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                doc.getDocumentElement().normalize();
                // Only the first MyAccountVerify element is read; if there is none, the labels
                // stay hidden as onResume left them.
                NodeList nl = doc.getElementsByTagName("MyAccountVerify");
                if (nl.getLength() > 0)
                {
                    Element e = (Element) nl.item(0);
                    // The success tag is spelled "Sucess" in the reply and is compared after
                    // trimming, so only the exact text True counts; a missing tag makes item(0)
                    // null and throws, and the catch below absorbs that.
                    final String result=e.getElementsByTagName("Sucess").item(0).getTextContent();
                    e.getElementsByTagName("FailCode").item(0).getTextContent();
                    e.getElementsByTagName("Message").item(0).getTextContent();
                    if (result.trim().equals("True"))
                    {
                        // Written on this background thread into the activity fields, then read by
                        // the UI runnable and by later label clicks.
                        everify=e.getElementsByTagName("everify").item(0).getTextContent();
                        mverify=e.getElementsByTagName("mverify").item(0).getTextContent();
                        sms_to_country=e.getElementsByTagName("sms_to_country").item(0).getTextContent();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Email label: a verified address shows the check drawable with no
                                // text; an unverified one shows the tappable verify text.
                                if (everify.equals("True"))
                                {
                                    lbl_email_verify.setVisibility(View.VISIBLE);
                                    lbl_email_verify.setText("");
                                    lbl_email_verify.setBackground(getResources().getDrawable(R.drawable.correct_sign));
                                }
                                else
                                {
                                    lbl_email_verify.setVisibility(View.VISIBLE);
                                    lbl_email_verify.setText(getResources().getString(R.string.verify));
                                    lbl_email_verify.setBackground(null);
                                }
                                // The mobile label has three outcomes: verified shows the check
                                // drawable, unverified with sms_to_country "True" shows the verify
                                // link, and any other case hides the label so it cannot be tapped.
                                if (mverify.equals("True"))
                                {
                                    lbl_mobile_verify.setVisibility(View.VISIBLE);
                                    lbl_mobile_verify.setText("");
                                    lbl_mobile_verify.setBackground(getResources().getDrawable(R.drawable.correct_sign));
                                }
                                else if (sms_to_country.equals("True"))
                                {
                                    lbl_mobile_verify.setVisibility(View.VISIBLE);
                                    lbl_mobile_verify.setText(getResources().getString(R.string.verify));
                                    lbl_mobile_verify.setBackground(null);
                                }
                                else
                                {
                                    lbl_mobile_verify.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    else
                    {
                        // Any result other than True hides both labels, so no verification can be
                        // started from this screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lbl_email_verify.setVisibility(View.GONE);
                                lbl_mobile_verify.setVisibility(View.GONE);
                            }
                        });
                    }
                }

            }
            catch(Exception ex)
            {
                // Network, parse and missing-tag failures are only logged, and the labels keep
                // their hidden state.
                ex.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

        }
    }
}
