/*
 * Collects a password for an email handed in by the previous screen, then logs in or starts
 * password recovery against the app's web service. Button and label clicks check connectivity and
 * launch one of two AsyncTasks. Each task shows a progress dialog, fetches and parses an XML reply
 * on a background thread, and posts its outcome back to the UI thread: navigation, a dialog with
 * the server's message, or an error toast. Both tasks share the progressDialog field and the
 * txtemail and txtpassword views, and both build their query string with getlang, which reads the
 * saved language preference.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EnterPassword extends AppCompatActivity {
    /**
     * Shared by LoginAsyncTask and ForgotAsyncTask. Each onPreExecute replaces it with a new
     * dialog, and each onPostExecute dismisses whatever dialog it holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the email passed in under "uemail"; both tasks read the email from this view rather
     * than from the intent.
     */
    TextView txtemail;
    EditText txtpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView lblforgot = (TextView) findViewById(R.id.lblforgot);
        TextView lblforgot_link = (TextView) findViewById(R.id.lblforgot_link);
        txtemail = (TextView) findViewById(R.id.txtemail);
        txtpassword = (EditText) findViewById(R.id.txtpassword);

        Button btncontinue = (Button) findViewById(R.id.btncontinue);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar;
        // SDK is a string and is parsed before the comparison.
        if (Integer.valueOf(Build.VERSION.SDK) >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // If the activity is started without extras, txtemail keeps its layout text, and that text
        // is what the tasks send.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String strmail = bundle.getString("uemail");
            txtemail.setText(strmail);
        }


        // Both forgot-password labels trigger the same request; only connectivity is checked here,
        // not whether an email is present.
        lblforgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    new ForgotAsyncTask().execute();
                } else {
                    Toast.makeText(EnterPassword.this,
                            getResources().getString(R.string.net_not_avail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        lblforgot_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    new ForgotAsyncTask().execute();
                } else {
                    Toast.makeText(EnterPassword.this,
                            getResources().getString(R.string.net_not_avail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // A password made only of spaces trims to "" and is rejected here, and the
                    // trimmed value is also what LoginAsyncTask sends.
                    if (!txtpassword.getText().toString().trim().equals("")) {
                        new LoginAsyncTask().execute();
                    } else {
                        Toast toast = Toast.makeText(EnterPassword.this,
                                getResources().getString(R.string.enter_password),
                                Toast.LENGTH_SHORT);
                        // Gravity.CENTER with zero offsets places the toast mid-screen instead of
                        // in its default bottom position.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Toast.makeText(EnterPassword.this,
                            getResources().getString(R.string.net_not_avail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_login));

    }

    /**
     * Treats any active network reported by ConnectivityManager as available; it does not test
     * whether a request will reach the server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    private class LoginAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            // setCancelable(true) lets the back key dismiss the dialog while outside touches are
            // ignored; dismissing it does not stop the background request, which still runs to the
            // end.
            progressDialog = new ProgressDialog(EnterPassword.this);
            progressDialog.setMessage(EnterPassword.this.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                final String email = txtemail.getText().toString().trim();
                String password = txtpassword.getText().toString().trim();


                URL url = new URL(GlobalData.URLDomain + "/app-services/app_login.aspx?" + getlang() + "&email=" + URLEncoder.encode(email));
                // the password goes in a POST body, not the URL
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // With output enabled, HttpURLConnection sends a POST. The body has to be fully
                // written and its stream closed before getInputStream is called to read the reply.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("pwd=" + URLEncoder.encode(password)).getBytes("UTF-8"));
                }

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Makes the parser reject any reply that contains a DOCTYPE declaration. A
                    // parser that does not know this feature throws ParserConfigurationException,
                    // which is swallowed so parsing still goes ahead without it.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                try (InputStream in = connection.getInputStream()) {
                    doc = db.parse(new InputSource(in));
                }
                // Merges adjacent text nodes so each element's text is held as a single node.
                doc.getDocumentElement().normalize();

                // Only the first HymnLogin element is read. If there is none, the task ends with
                // no message, and only the progress dialog is dismissed.
                NodeList nodeList = doc.getElementsByTagName("HymnLogin");
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    // A missing child tag makes item(0) return null and the call on it throw,
                    // which the outer catch turns into the generic error toast. The check below is
                    // exact after trimming, so "true" or "TRUE" counts as a failure.
                    String Sucess = element.getElementsByTagName("Sucess").item(0).getTextContent();
                    element.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = element.getElementsByTagName("Message").item(0).getTextContent();
                    if (Sucess.trim().equals("True")) {
                        String user_title = element.getElementsByTagName("user_title").item(0).getTextContent();
                        String profilepic = element.getElementsByTagName("profilepic").item(0).getTextContent();
                        String first_name = element.getElementsByTagName("first_name").item(0).getTextContent();
                        String last_name = element.getElementsByTagName("last_name").item(0).getTextContent();
                        String uaddress = element.getElementsByTagName("uaddress").item(0).getTextContent();
                        String country = element.getElementsByTagName("country").item(0).getTextContent();
                        String mob_coun_code = element.getElementsByTagName("mob_coun_code").item(0).getTextContent();
                        String mobileno = element.getElementsByTagName("mobileno").item(0).getTextContent();
                        String everify = element.getElementsByTagName("everify").item(0).getTextContent();
                        String mverify = element.getElementsByTagName("mverify").item(0).getTextContent();

                        // Stores the returned profile together with the email typed here; FavHymns
                        // later reads that email back through fetchlogin to identify the user.
                        BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(EnterPassword.this);
                        bhajProfileDBAdapter.insertlogin(user_title, profilepic, first_name, last_name, uaddress, country, mob_coun_code, mobileno, everify, mverify, email);

                        EnterPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // finish drops this screen, so pressing back on Home does not
                                // return to the password form.
                                EnterPassword.this.finish();
                                Intent intent = new Intent(EnterPassword.this, Home.class);
                                EnterPassword.this.startActivity(intent);
                            }
                        });

                    } else {
                        EnterPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Message was made final on the background thread so this
                                // UI-thread runnable can show the server's own failure text; OK
                                // clears the password for another attempt.
                                AlertDialog alertDialog = new AlertDialog.Builder(EnterPassword.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        txtpassword.setText("");
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Network, HTTP and XML errors and missing tags all end here, and every one
                // produces the same toast with no detail for the user.
                e.printStackTrace();
                EnterPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EnterPassword.this,
                                getResources().getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns; the isShowing check skips
            // dismissal when the user already cancelled the dialog with back.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Follows the same flow as LoginAsyncTask, but sends a plain GET to forgot.aspx carrying only
     * the language and email.
     */
    private class ForgotAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EnterPassword.this);
            progressDialog.setMessage(EnterPassword.this.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                final String email = txtemail.getText().toString().trim();


                URL url = new URL(GlobalData.URLDomain + "/app-services/forgot.aspx?" + getlang() + "&email=" + URLEncoder.encode(email));

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                // openStream issues a GET and returns the reply body; closing it after parse is
                // fine, because parse has already read the whole document into the DOM.
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("HymnForgot");
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    String Sucess = element.getElementsByTagName("Sucess").item(0).getTextContent();
                    element.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = element.getElementsByTagName("Message").item(0).getTextContent();
                    if (Sucess.trim().equals("True")) {
                        // On success, these recovery and contact fields are forwarded unparsed as
                        // string extras, alongside "uemail", for ForgotPassword to read.
                        final String smsoption = element.getElementsByTagName("smsoption").item(0).getTextContent();
                        final String mailoption = element.getElementsByTagName("mailoption").item(0).getTextContent();
                        final String mob_coun_code = element.getElementsByTagName("mob_coun_code").item(0).getTextContent();
                        final String mobileno = element.getElementsByTagName("mobileno").item(0).getTextContent();
                        final String everify = element.getElementsByTagName("everify").item(0).getTextContent();
                        final String mverify = element.getElementsByTagName("mverify").item(0).getTextContent();


                        EnterPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(EnterPassword.this, ForgotPassword.class);
                                intent.putExtra("uemail", email);
                                intent.putExtra("smsoption", smsoption);
                                intent.putExtra("mailoption", mailoption);
                                intent.putExtra("mob_coun_code", mob_coun_code);
                                intent.putExtra("mobileno", mobileno);
                                intent.putExtra("everify", everify);
                                intent.putExtra("mverify", mverify);
                                // Unlike the login path, this screen is not finished, so going
                                // back from ForgotPassword returns here with the email still
                                // shown.
                                EnterPassword.this.startActivity(intent);
                            }
                        });

                    } else {
                        EnterPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(EnterPassword.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The failure dialog also clears the password field, even
                                        // though this request does not send it.
                                        txtpassword.setText("");
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EnterPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EnterPassword.this,
                                getResources().getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the "language=" query pair from the "applang" preferences, opened in mode 0
     * (private), and defaults to en; a stored "hi" yields "language=hi". Both request URLs in this
     * file start their query with this pair.
     */
    public String getlang() {
        String lang = "language=";
        SharedPreferences prferences = getSharedPreferences("applang", 0);
        lang += prferences.getString("langname", "en");
        return lang;


    }

}
