/*
 * Handles an email verification link opened inside the app. onCreate reads the email and verify
 * query parameters from the "weburl" extra and shows the email. It then runs
 * CheckMailVerifyAsyncTask, which fetches an XML reply on a background thread and posts panel
 * changes and dialogs back through runOnUiThread. On a wrong code the user stays here and can
 * press resend, which runs SentEmailAsyncTask to request a new mail. Dialog buttons that leave the
 * screen call takedecision, which finishes the activity and opens Home, EnterScreen or
 * EnterPassword depending on the stored login cursor and the route string passed in.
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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Both background tasks are inner classes, so they read and change this activity's fields and
 * views directly. That includes str_email, str_verify, txtemail, linearbtn and progressDialog.
 */
public class opendeeplinkmailverify extends AppCompatActivity {

    WebView mWebView;

    public ProgressBar progressBar = null;
    /**
     * Decoded query values taken from the link in onCreate, and null when a parameter is absent.
     * CheckMailVerifyAsyncTask sends both trimmed and URL-encoded.
     */
    String str_email,str_verify;
    /**
     * Shows the email from the link. Its text, not str_email, is what SentEmailAsyncTask sends and
     * what takedecision("PASS") passes on as "uemail".
     */
    TextView txtemail;
    /**
     * Result panels. The verified one is shown after a successful check, and the other one after a
     * "WrongCode" failure.
     */
    LinearLayout verified_btn,noverified_btn;
    /**
     * Created in SentEmailAsyncTask.onPreExecute and dismissed in its onPostExecute, so it is only
     * set once a resend has started.
     */
    ProgressDialog progressDialog;
    RelativeLayout btn_progress;
    /**
     * Made visible while a check runs, then hidden by the result handlers, by onPostExecute, and
     * when no network is found.
     */
    LinearLayout linearbtn;
    Button btn_cancel,btnresend,btnretry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailverify_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Extras can be null, in which case bweburl stays "" and the broken-link dialog below is
        // shown.
        Bundle mbundle = getIntent().getExtras();
        String bweburl = "";
        if (mbundle != null) {
            bweburl = mbundle.getString("weburl");
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.email_verification));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtemail = (TextView) findViewById(R.id.txtemail);
        btn_progress = (RelativeLayout) findViewById(R.id.btn_progress);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btnresend = (Button) findViewById(R.id.btnresend);
        btnretry = (Button) findViewById(R.id.btnretry);
        linearbtn = (LinearLayout) findViewById(R.id.linearbtn);
        verified_btn = (LinearLayout) findViewById(R.id.verified_btn);
        noverified_btn = (LinearLayout) findViewById(R.id.noverified_btn);

        // An empty link, a link missing either parameter, and a link where either parameter is
        // empty all end in the same broken-link dialog. Its only button leads on through
        // takedecision("LOGIN").
        if(!bweburl.equals("")){
            // getQueryParameter decodes each value, so a link ending "?email=x&verify=12%33" gives
            // str_email "x" and str_verify "123".
            Uri uri = Uri.parse(bweburl);
            str_email = uri.getQueryParameter("email");
            str_verify = uri.getQueryParameter("verify");
            if(str_email != null && str_verify != null){
                if(str_email.equals("") || str_verify.equals("")){
                    // Touching outside does not close this dialog, so the user normally leaves
                    // through its OK button.
                    final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setMessage(getResources().getString(R.string.broken_verlink));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            takedecision("LOGIN");
                        }
                    });
                    alertDialog.show();
                }else{
                    txtemail.setText(str_email);
                    // Retry is hidden while the check runs. If the check cannot start, retry is
                    // shown instead and the spinner area is hidden.
                    if(isNetworkAvailable()){
                        btnretry.setVisibility(View.GONE);
                        new CheckMailVerifyAsyncTask().execute();
                    }else{
                        Toast.makeText(opendeeplinkmailverify.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                        btnretry.setVisibility(View.VISIBLE);
                        linearbtn.setVisibility(View.GONE);
                    }
                }
            }else{
                final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage(getResources().getString(R.string.broken_verlink));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takedecision("LOGIN");
                    }
                });
                alertDialog.show();
            }
        }else{
            final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMessage(getResources().getString(R.string.broken_verlink));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    takedecision("LOGIN");
                }
            });
            alertDialog.show();
        }

        // SDK holds the API level as a string. Level 21 is where Window.setStatusBarColor becomes
        // available.
        int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

        if(currentapiVersion >= 21) {
            Window window = getWindow();
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
            // for the status bar colour set next to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(opendeeplinkmailverify.this, R.color.colorPrimaryDark));
        }

        // Asks for confirmation first. Continue abandons verification through
        // takedecision("LOGIN"), while Cancel only closes the dialog and keeps the user here.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage(getResources().getString(R.string.cancel_process));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.continute_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takedecision("LOGIN");
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        // Requests a fresh verification mail for the email shown on screen. Offline, only a toast
        // is shown.
        btnresend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()){
                    new SentEmailAsyncTask().execute();
                }else{
                    Toast.makeText(opendeeplinkmailverify.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs the same check as onCreate again. When still offline, retry stays visible and
        // linearbtn is hidden.
        btnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()){
                    btnretry.setVisibility(View.GONE);
                    new CheckMailVerifyAsyncTask().execute();
                }else{
                    Toast.makeText(opendeeplinkmailverify.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                    linearbtn.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Leaves this screen and picks the next one. finish() only schedules the close, so the
     * startActivity calls below still run. If fetchlogin's cursor has any row, Home opens whatever
     * str is. Otherwise "PASS" opens EnterPassword with the on-screen email as "uemail", and
     * "LOGIN" or any other value opens EnterScreen. For example, after a successful check with an
     * empty cursor, takedecision("PASS") opens EnterPassword.
     */
    public void takedecision(String str){
        finish();
        Cursor cur;
        BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(opendeeplinkmailverify.this);
        cur = bhajProfileDBAdapter.fetchlogin();

        // A null cursor is routed exactly like an empty one.
        if(cur != null){
            if ( cur.getCount() != 0 ) {
                Intent intenthome = new Intent(getApplicationContext(), Home.class);
                startActivity(intenthome);
            }else{
                if(str.equals("LOGIN")){
                    Intent intenthome = new Intent(getApplicationContext(), EnterScreen.class);
                    startActivity(intenthome);
                }else if(str.equals("PASS")){
                    Intent intenthome = new Intent(opendeeplinkmailverify.this, EnterPassword.class);
                    intenthome.putExtra("uemail", txtemail.getText().toString());
                    startActivity(intenthome);
                }else{
                    Intent intenthome = new Intent(getApplicationContext(), EnterScreen.class);
                    startActivity(intenthome);
                }
            }
            // The cursor is closed once its row count has been read.
            cur.close();
        }else{
            if(str.equals("LOGIN")){
                Intent intenthome = new Intent(getApplicationContext(), EnterScreen.class);
                startActivity(intenthome);
            }else if(str.equals("PASS")){
                Intent intenthome = new Intent(opendeeplinkmailverify.this, EnterPassword.class);
                intenthome.putExtra("uemail", txtemail.getText().toString());
                startActivity(intenthome);
            }else{
                Intent intenthome = new Intent(getApplicationContext(), EnterScreen.class);
                startActivity(intenthome);
            }
        }
    }
    /**
     * Only tests that the system reports an active network. It does not check that the server can
     * be reached, so a failed request still ends in the task's catch block.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Builds the query fragment for both requests from the "applang" preferences (mode 0,
     * private), defaulting to "en". A stored "fr" would give "language=fr".
     */
    public String getlang(){
        SharedPreferences langPref = this.getSharedPreferences("applang", 0);
        String str = "language="+langPref.getString("langname", "en");
        return str;
    }

    /**
     * Asks the server whether str_verify is valid for str_email and updates the screen from the
     * XML reply. All view work from doInBackground is posted with runOnUiThread, because views
     * must only be touched on the UI thread.
     */
    private class CheckMailVerifyAsyncTask extends AsyncTask<Void, Void, Void>{
        /**
         * Parsed reply values, written on the worker thread and then read inside runnables posted
         * to the UI thread.
         */
        String Sucess,FailCode,Message,AlreadyVerify;
        @Override
        protected void onPreExecute() {
            linearbtn.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // The request URL is the domain, then
                // "/app-services/check_mail_verify.aspx?language=..&email=..&verify=..". The
                // one-argument URLEncoder.encode turns spaces into "+", so a trimmed code "12 ab"
                // is sent as "12+ab".
                URL url = new URL(GlobalData.URLDomain+"/app-services/check_mail_verify.aspx?"+getlang()+"&email=" + URLEncoder.encode(str_email.trim()) + "&verify=" + URLEncoder.encode(str_verify.trim()));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                org.w3c.dom.Document doc;
                // try-with-resources closes the connection's stream as soon as parsing finishes,
                // even when parse throws.
                try (InputStream in = url.openStream()) {
                    InputSource is = new InputSource(in);
                    doc = db.parse(is);
                }
                // normalize merges adjacent text nodes before the values are read.
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("HymnCheckVerify");
                int count = nodeList.getLength();

                // With no HymnCheckVerify element nothing is shown. onPostExecute then just hides
                // linearbtn and the user can press cancel or resend.
                if ( count > 0 )
                {
                    Element el = (Element) nodeList.item(0);
                    // item(0) returns null when a child tag is missing, so getTextContent throws
                    // and the catch block takes the LOGIN route. Sucess, FailCode and Message must
                    // therefore all be present, even on success.
                    Sucess = el.getElementsByTagName("Sucess").item(0).getTextContent();
                    FailCode = el.getElementsByTagName("FailCode").item(0).getTextContent();
                    Message = el.getElementsByTagName("Message").item(0).getTextContent();

                    // Only "True" after trimming counts as success. Any other value, including
                    // "true", goes to the failure branch.
                    if(Sucess.trim().equals("True")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linearbtn.setVisibility(View.GONE);
                                verified_btn.setVisibility(View.VISIBLE);
                                noverified_btn.setVisibility(View.GONE);
                                // Read here on the UI thread from the element captured above.
                                // Unlike Sucess, this value is compared without trimming.
                                AlreadyVerify = el.getElementsByTagName("AlreadyVerify").item(0).getTextContent();
                                // Both outcomes end in takedecision("PASS"). Only the dialog
                                // message differs between a fresh verification and an earlier one.
                                if(AlreadyVerify.equals("True")){
                                    linearbtn.setVisibility(View.GONE);
                                    // This code is already on the UI thread, so runOnUiThread runs
                                    // the block at once rather than queueing it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.setMessage(getResources().getString(R.string.email_already_verified_message));
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    takedecision("PASS");
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    });
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.setMessage(getResources().getString(R.string.email_verified_message));
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    takedecision("PASS");
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    });
                                }
                            }
                        });
                    }else{
                        // Every failure hides linearbtn before the failure code decides what else
                        // to show.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linearbtn.setVisibility(View.GONE);
                            }
                        });
                        // "WrongCode" keeps the user here with the not-verified panel and the
                        // resend button, and its dialog only closes. Any other code shows the
                        // server's Message and leaves through takedecision("LOGIN"). The
                        // comparison is exact and untrimmed.
                        if(FailCode.equals("WrongCode")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    verified_btn.setVisibility(View.GONE);
                                    noverified_btn.setVisibility(View.VISIBLE);
                                    btnresend.setVisibility(View.VISIBLE);
                                    final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.setMessage(getResources().getString(R.string.invalid_verlink_resnd));
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    // The server's own Message text is shown as received.
                                    alertDialog.setMessage(Message);
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            takedecision("LOGIN");
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    }
                }
            }catch (Exception e) {
                // The catch covers URL, network, parser and missing-tag failures alike. Each one
                // shows a generic toast and then routes through takedecision("LOGIN").
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(opendeeplinkmailverify.this,getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        takedecision("LOGIN");
                    }
                });
            }
            // The task type is Void, so there is nothing to return. Results reach the screen only
            // through the posted runnables.
            return null;
        }

        /**
         * Hides linearbtn on every path, including when the reply had no HymnCheckVerify element.
         */
        protected void onPostExecute(Void result) {
            linearbtn.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server to send a new verification mail to the on-screen email. A modal progress
     * dialog is shown until the request ends, and the reply is handled the same way as in
     * CheckMailVerifyAsyncTask.
     */
    private class SentEmailAsyncTask extends AsyncTask<Void, Void, Void>{
        String Sucess,FailCode,Message;
        @Override
        protected void onPreExecute() {
            // Stored in the activity field so onPostExecute can dismiss it. setCancelable(true)
            // lets the back key close the dialog, but that does not stop the running request.
            progressDialog = new ProgressDialog(opendeeplinkmailverify.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // The address is sent with "sendreq=email" and the shared language fragment.
                // Spaces are encoded as "+" in the same way as in the check request.
                URL url = new URL(GlobalData.URLDomain+"/app-services/send_verify.aspx?"+getlang()+"&sendreq=email&email=" + URLEncoder.encode(txtemail.getText().toString().trim()));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                org.w3c.dom.Document doc;
                try (InputStream in = url.openStream()) {
                    InputSource is = new InputSource(in);
                    doc = db.parse(is);
                }
                doc.getDocumentElement().normalize();
                // With no HymnSendVerify element, no dialog is shown. The progress dialog is
                // dismissed and the user stays on this screen.
                NodeList nodeList = doc.getElementsByTagName("HymnSendVerify");
                int count = nodeList.getLength();

                if ( count > 0 )
                {
                    Element el = (Element) nodeList.item(0);
                    Sucess = el.getElementsByTagName("Sucess").item(0).getTextContent();
                    FailCode = el.getElementsByTagName("FailCode").item(0).getTextContent();
                    Message = el.getElementsByTagName("Message").item(0).getTextContent();

                    // A successful send confirms with a dialog and then leaves through
                    // takedecision("LOGIN").
                    if(Sucess.trim().equals("True")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(getResources().getString(R.string.verify_email_Sent));
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        takedecision("LOGIN");
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    }else  {
                        // The match needs exactly this spelling of the server's code. An
                        // already-verified address is sent on toward EnterPassword through
                        // takedecision("PASS").
                        if(FailCode.equals("EmailAlreadyVeified")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.setMessage(getResources().getString(R.string.email_already_verified_message));
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            takedecision("PASS");
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkmailverify.this).create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    // For any other failure code, the server's Message is shown as
                                    // received before leaving through takedecision("LOGIN").
                                    alertDialog.setMessage(Message);
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            takedecision("LOGIN");
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    }
                }
            }catch (Exception e) {
                // As in the check task, any exception leads to a generic toast and then to
                // takedecision("LOGIN").
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(opendeeplinkmailverify.this,getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        takedecision("LOGIN");
                    }
                });
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The dialog may already be closed by the back key, so it is only dismissed while
            // still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
