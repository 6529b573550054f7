/*
 * Verifies a password-reset deep link and routes the user onward. onCreate reads the "weburl"
 * extra and takes its uid query parameter. When online, it starts CheckResetLinkAsyncTask, which
 * asks the server about that uid and parses the XML reply. A valid link opens ResetPassword with
 * the returned email; any other outcome shows a dialog or toast that ends in takedecision, which
 * closes this screen and picks the next one. str_uid is the shared state: it is written in
 * onCreate and read by the task, and linearbtn is shown while a check runs and hidden when it
 * ends.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class opendeeplinkresetpass extends AppCompatActivity {

    public ProgressBar progressBar = null;
    ProgressDialog progressDialog;
    WebView mWebView;
    Button btn_cancel,btnretry;
    LinearLayout linearbtn;
    RelativeLayout btn_progress;
    TextView txtemail;
    /**
     * Holds the link's uid parameter; the task reads it in the background, so the task is only
     * started after it has been checked to be non-null and non-empty.
     */
    String str_uid;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetverify_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With no extras bundle, weburl stays empty, and the empty-URL branch below shows the
        // broken-link dialog.
        String weburl="";
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            weburl = extras.getString("weburl");
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.reset_password));
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        txtemail = (TextView)findViewById(R.id.txtemail);
        btn_progress = (RelativeLayout)findViewById(R.id.btn_progress);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btnretry = (Button)findViewById(R.id.btnretry);
        linearbtn = (LinearLayout)findViewById(R.id.linearbtn);

        // With no link to inspect, the user gets a dialog that touching outside cannot close, and
        // OK is its only way out; OK hands off to takedecision("LOGIN").
        if(weburl.equals(""))
        {
            AlertDialog proceed = new AlertDialog.Builder(this).create();
            proceed.setCanceledOnTouchOutside(false);
            proceed.setMessage(getResources().getString(R.string.broken_verlink_reset));
            proceed.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    takedecision("LOGIN");
                }});

            proceed.show();
        }
        else
        {

            // Uri.getQueryParameter returns the decoded value, or null when the key is absent. For
            // example, "...?uid=abc123" yields "abc123", while a link without uid takes the null
            // branch further down.
            Uri uri = Uri.parse(weburl);
            str_uid = uri.getQueryParameter("uid");
            if(str_uid!=null) {
                if(!str_uid.equals("")) {
                    // When offline, no request is made; the retry button is shown instead, and the
                    // check waits until the user taps it.
                    if(isNetworkAvailable())
                    {
                        // The retry button is hidden while a check is in flight, so a second task
                        // cannot be started on top of the first.
                        btnretry.setVisibility(View.GONE);
                        CheckResetLinkAsyncTask checkLink = new CheckResetLinkAsyncTask();
                        checkLink.execute();
                    }
                    else
                    {
                        Toast.makeText(this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                        btnretry.setVisibility(View.VISIBLE);
                        linearbtn.setVisibility(View.GONE);
                    }
                }
                else {
                    AlertDialog proceed = new AlertDialog.Builder(this).create();
                    proceed.setCanceledOnTouchOutside(false);
                    proceed.setMessage(getResources().getString(R.string.broken_verlink_reset));
                    proceed.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            takedecision("LOGIN");
                        }});

                    proceed.show();
                }
            }
            else {
                AlertDialog proceed = new AlertDialog.Builder(this).create();
                proceed.setCanceledOnTouchOutside(false);
                proceed.setMessage(getResources().getString(R.string.broken_verlink_reset));
                proceed.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takedecision("LOGIN");
                    }});

                proceed.show();
            }
        }

        // Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison;
        // Window.setStatusBarColor exists only from API 21 onward.
        Integer sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        if (sdkVersion >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // Cancel needs confirmation: the positive button abandons the reset through
        // takedecision("LOGIN"), and the negative one only closes the dialog and leaves this
        // screen open.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog proceed = new AlertDialog.Builder(opendeeplinkresetpass.this).create();
                proceed.setCanceledOnTouchOutside(false);
                proceed.setMessage(getResources().getString(R.string.cancel_process));
                proceed.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.continute_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takedecision("LOGIN");
                    }});

                proceed.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});
                proceed.show();
            }
        });

        // Retry repeats onCreate's check. If the device is still offline, the retry button is left
        // visible, so the user can tap it again.
        btnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isNetworkAvailable())
                {
                    btnretry.setVisibility(View.GONE);
                    CheckResetLinkAsyncTask checkLink = new CheckResetLinkAsyncTask();
                    checkLink.execute();
                }
                else
                {
                    Toast.makeText(opendeeplinkresetpass.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                    linearbtn.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Picks the next screen. If the stored login cursor has any row, Home opens whatever str is.
     * Otherwise "PASS" opens EnterPassword with the text of txtemail, and any other value, such as
     * "LOGIN", opens EnterScreen. A null cursor is treated like an empty one.
     */
    public void takedecision(String str)
    {
        // finish() only schedules this activity's removal, so the method runs on and starts the
        // next screen, and this screen drops out of the back stack.
        finish();
        BhajProfileDBAdapter bhajprofiledb = null;
        bhajprofiledb = new BhajProfileDBAdapter(this);
        Cursor chkprofile = bhajprofiledb.fetchlogin();
        if (chkprofile != null) {
            if (chkprofile.getCount() != 0) {
                startActivity(new Intent(getApplicationContext(), Home.class));
            } else {
                if(str.equals("LOGIN"))
                {
                    startActivity(new Intent(getApplicationContext(), EnterScreen.class));
                }
                else if(str.equals("PASS"))
                {
                    Intent intent = new Intent(this, EnterPassword.class);
                    intent.putExtra("uemail",txtemail.getText().toString());
                    startActivity(intent);
                }
                else
                {
                    startActivity(new Intent(getApplicationContext(), EnterScreen.class));
                }
            }
            // Only a non-null cursor is closed here; the adapter itself is closed at the end,
            // after either branch.
            chkprofile.close();
        } else {
            if(str.equals("LOGIN"))
            {
                startActivity(new Intent(getApplicationContext(), EnterScreen.class));
            }
            else if(str.equals("PASS"))
            {
                Intent intent = new Intent(this, EnterPassword.class);
                intent.putExtra("uemail",txtemail.getText().toString());
                startActivity(intent);
            }
            else
            {
                startActivity(new Intent(getApplicationContext(), EnterScreen.class));
            }
        }
        bhajprofiledb.close();
    }

    /**
     * Only checks that an active network exists, not that it is connected or that the server can
     * be reached. A failed request therefore ends in the task's catch block.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Builds the query fragment for the request URL from the "applang" preferences: "langname" set
     * to "hi" gives "language=hi", and an unset key gives "language=en".
     */
    public String getlang() {
        SharedPreferences pref;
        pref = getSharedPreferences("applang", 0);
        String language = "language=" + pref.getString("langname", "en");
        return language;
    }

    /**
     * Takes no parameters and returns no result. Every outcome is pushed to the UI thread from
     * doInBackground through runOnUiThread, and onPostExecute only does cleanup.
     */
    private class CheckResetLinkAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so linearbtn is visible for the whole
            // check.
            linearbtn.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // With uid "abc123" and the "en" default, the URL is the domain plus
                // "/app-services/chk_reset_pass.aspx?language=en&uid=abc123". The uid is trimmed
                // and URL-encoded; the one-argument encode uses the platform default charset.
                URL url = new URL(GlobalData.URLDomain+"/app-services/chk_reset_pass.aspx?"+getlang()+"&uid="+ URLEncoder.encode(str_uid.trim()));
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc;
                // try-with-resources closes the stream once parsing finishes, whether it succeeds
                // or throws.
                try (InputStream in = url.openStream()) {
                    doc = dBuilder.parse(new InputSource(in));
                }
                // normalize merges adjacent text nodes, so each getTextContent below reads a whole
                // value.
                doc.getDocumentElement().normalize();
                // If the reply has no HymnResetPass element, no dialog or navigation happens;
                // onPostExecute just hides linearbtn and the screen stays as it is. A missing
                // child tag makes item(0) null, which throws and lands in the catch block.
                NodeList node = doc.getElementsByTagName("HymnResetPass");

                if (node.getLength() > 0) {
                    final Element el = (Element) node.item(0);
                    // The child tags are looked up by exactly these names, spelling included; they
                    // have to match what the server sends.
                    final String Success = el.getElementsByTagName("Sucess").item(0).getTextContent();
                    final String FailCode = el.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = el.getElementsByTagName("Message").item(0).getTextContent();
                    // Only the exact text "True" (after trimming) counts as success; "true" or "1"
                    // takes the failure branch.
                    if(Success.trim().equals("True"))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linearbtn.setVisibility(View.GONE);
                                final String Email = el.getElementsByTagName("Email").item(0).getTextContent();
                                // This runs inside a Runnable already on the UI thread, where
                                // runOnUiThread runs its Runnable at once, so finish and the new
                                // activity follow immediately.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        Intent intent = new Intent(opendeeplinkresetpass.this, ResetPassword.class);
                                        intent.putExtra("uemail",Email);
                                        // FLAG_ACTIVITY_NO_HISTORY keeps ResetPassword off the
                                        // back stack once the user leaves it.
                                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linearbtn.setVisibility(View.GONE);
                            }
                        });
                        // "WrongCode" shows the generic broken-link text, while any other fail
                        // code shows the server's own Message; both dialogs route to login on OK.
                        if(FailCode.equals("WrongCode"))
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog proceed = new AlertDialog.Builder(opendeeplinkresetpass.this).create();
                                    proceed.setCanceledOnTouchOutside(false);
                                    proceed.setMessage(getResources().getString(R.string.broken_verlink_reset));
                                    proceed.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            takedecision("LOGIN");
                                        }});
                                    proceed.show();
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog proceed = new AlertDialog.Builder(opendeeplinkresetpass.this).create();
                                    proceed.setCanceledOnTouchOutside(false);
                                    proceed.setMessage(Message);
                                    proceed.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            takedecision("LOGIN");
                                        }});
                                    proceed.show();
                                }
                            });
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception lands here, including a bad URL, an IO error, a parse error or a
                // missing tag, and each one ends with a toast and takedecision("LOGIN").
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(opendeeplinkresetpass.this,getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                        takedecision("LOGIN");
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides linearbtn in every outcome, including a reply without HymnResetPass, where
            // nothing else would hide it.
            linearbtn.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }
}
