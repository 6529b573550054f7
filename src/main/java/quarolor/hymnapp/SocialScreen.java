/*
 * Lets the user ask a server to send a reset email to the address passed in by the launching
 * intent. onCreate reads the "uemail", "gluser" and "fbuser" extras, fills the email field, and
 * shows or hides three tag views from the two flags. The continue button checks for a network and
 * then runs SentEmailAsyncTask, which works in three phases. onPreExecute shows the shared
 * progressDialog. doInBackground fetches and parses an XML reply and posts its dialogs or toasts
 * to the UI thread. onPostExecute dismisses the progress dialog. The skip label opens EnterScreen
 * without sending anything.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SocialScreen extends AppCompatActivity {
    TextView txtemail,lblemail;
    Button btncontinue;
    private EditText[] editTexts;
    /**
     * Filled from the intent extras in onCreate. The two flags are compared with the exact string
     * "True", and uemail is read later by the background task to build the request.
     */
    String uemail, gluser, fbuser;
    AlertDialog alertDialog;
    TextView fb_image_tag, or_tag, google_image_tag;
    ImageView email_icon;
    /**
     * Replaced by a new dialog each time the task runs, and dismissed by that run's onPostExecute.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView lblSkip = findViewById(R.id.lblskip);
        txtemail = findViewById(R.id.txtemail);
        lblemail = findViewById(R.id.lblemail);
        email_icon = findViewById(R.id.email_icon);
        fb_image_tag = findViewById(R.id.fb_image_tag);
        or_tag = findViewById(R.id.or_tag);
        google_image_tag = findViewById(R.id.google_image_tag);

        // Parses the SDK level string so the status bar colour is only set on Lollipop (API 21) or
        // later, where Window.setStatusBarColor exists.
        int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the translucent status flag is cleared and
            // the window draws the system bar backgrounds itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }

        //Read Intent details
        Bundle extrasget = getIntent().getExtras();
        if (extrasget != null){
            uemail = extrasget.getString("uemail");
            txtemail.setText(uemail);

            gluser = extrasget.getString("gluser");
            fbuser = extrasget.getString("fbuser");

        }

        btncontinue = findViewById(R.id.btncontinue);
        // The comparison is case-sensitive, so a value of "true" or "TRUE" hides the tag just like
        // "False".
        if (gluser.equals("True") )
        {
            google_image_tag.setVisibility(View.VISIBLE);
        }
        else
        {
            google_image_tag.setVisibility(View.GONE);
        }

        if (fbuser.equals("True") )
        {
            fb_image_tag.setVisibility(View.VISIBLE);
        }
        else
        {
            fb_image_tag.setVisibility(View.GONE);
        }
        // The separator is shown only when both tags are visible. For example, gluser "True" with
        // fbuser "False" shows the gluser tag and hides both the fbuser tag and the separator.
        if(fbuser.equals("True") && gluser.equals("True"))
        {
            or_tag.setVisibility(View.VISIBLE);

        }
        else
        {
            or_tag.setVisibility(View.GONE);
        }
        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an active network no task is started and only a short toast appears.
                if (isNetworkAvailable()){
                    new SentEmailAsyncTask().execute();
                }
                else {
                    Toast.makeText(SocialScreen.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }

            }
        });

        lblSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This activity is not finished, so pressing back on EnterScreen returns here.
                Intent i = new Intent(SocialScreen.this, EnterScreen.class);
                startActivity(i);

            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_login));

    }
    /**
     * Treats any non-null active NetworkInfo as available. The method does not look at whether
     * that network is actually connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    /**
     * Reads "langname" from the private "applang" preferences, defaulting to "en", and returns it
     * as a query fragment. For example, a stored "hi" yields "language=hi", which is placed
     * straight after the "?" of the request URL.
     */
    public String getlang(){

        String applang = "en";
        SharedPreferences prefs = getSharedPreferences(
                "applang", Context.MODE_PRIVATE);
        applang = prefs.getString("langname", "en");

        String strreturn = "language="+applang;
        return  strreturn;
    }
    /**
     * Sends the request off the UI thread. Every piece of UI work done from doInBackground goes
     * through runOnUiThread, because that method runs on a worker thread.
     */
    private class SentEmailAsyncTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute()
        {

            progressDialog = new ProgressDialog(SocialScreen.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // Back can close the dialog but a touch outside cannot. Closing it only hides the
            // dialog, and the request keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {



            try {

                String urlsending = GlobalData.URLDomain + "/app-services/send_forgot.aspx?" + getlang() + "&sendreq=email&email=" + URLEncoder.encode(uemail.trim());

                URL url=new URL(urlsending);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Do not expand entities declared in the server response
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc;
                // try-with-resources closes the connection stream once parsing ends, whether the
                // parse succeeds or throws.
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                // Merges adjacent text nodes so that getTextContent below reads each value as one
                // piece.
                doc.getDocumentElement().normalize();

                //Data Section
                NodeList nodeList = doc.getElementsByTagName("HymnSendForgot");
                // If the reply has no HymnSendForgot element, no message is shown and
                // onPostExecute just removes the progress dialog.
                if (nodeList.getLength() > 0) {


                    Element entry = (Element) nodeList.item(0);
                    // The tag is matched with this exact spelling. If it is absent, item(0) is
                    // null and the call below throws, which the outer catch turns into the generic
                    // error toast.
                    Node sucess_e = entry.getElementsByTagName("Sucess").item(0);
                    String success_str = sucess_e.getTextContent();


                    Node FailCode = entry.getElementsByTagName("FailCode").item(0);
                    FailCode.getTextContent();
                    Node Message = entry.getElementsByTagName("Message").item(0);
                    // Declared final so the failure Runnable below can capture it.
                    final String message_str = Message.getTextContent();


                    // Only a trimmed, exact "True" counts as success. Any other value shows the
                    // server's own message instead.
                    if (success_str.trim().equals("True")) {
                    runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                        AlertDialog alertDialog = new AlertDialog.Builder(SocialScreen.this).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        // On success a fixed localized text is shown rather than the server
                        // message, and OK moves on to EnterScreen.
                        alertDialog.setMessage(getResources().getString(R.string.reset_email_Sent));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                                Intent i = new Intent(SocialScreen.this, EnterScreen.class);

                                startActivity(i);

                            }
                        });
                        alertDialog.show();
                    }
                            });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(SocialScreen.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                // On failure the server's Message text is shown, and OK only
                                // closes the dialog.
                                alertDialog.setMessage(message_str);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                alertDialog.show();
                            }
                        });

                    }
                }
            } catch (Exception ex) {
               // Any network, parse or missing-element exception ends up here. The method still
               // returns null, so onPostExecute runs and removes the progress dialog.
               ex.printStackTrace();

              runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SocialScreen.this,getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                });
            }


            return null;
        }

        protected void onPostExecute(Void result)
        {
            // The user may already have cancelled the dialog with back, so it is only dismissed if
            // still showing.
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            super.onPostExecute(result);
        }

    }
}
