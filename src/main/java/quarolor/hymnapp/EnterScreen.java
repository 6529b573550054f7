/*
 * First step of sign-in: the user types an email, and after local checks for an empty field and a
 * network, CheckEmailAsyncTask asks the web service whether that email has an account. The task
 * shows a progress dialog on the UI thread and runs the request and XML parsing in the background.
 * It posts every UI result back with runOnUiThread. A known email moves on to SocialScreen or
 * EnterPassword with the email as the uemail extra. Any other answer shows the server's message in
 * a dialog, and a request or parse error shows a toast.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EnterScreen extends AppCompatActivity {
    /**
     * Kept in a field so onPostExecute can dismiss the dialog that onPreExecute opened.
     */
    ProgressDialog progressDialog;
    /**
     * Read again by the background task, so the email sent is the field's text at the moment the
     * task runs.
     */
    EditText txtemail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_screen);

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

        txtemail = (EditText) findViewById(R.id.txtemail);
        Button btncontinue = (Button) findViewById(R.id.btncontinue);

        // Build.VERSION.SDK is the API level as a string. setStatusBarColor exists only from API
        // 21, so older devices keep the default status bar.
        if (Integer.valueOf(Build.VERSION.SDK) >= 21) {
            Window window = this.getWindow();
            // The translucent flag must be cleared and bar backgrounds drawn by the window, or the
            // colour set next does not show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check trims, so an email of only spaces is refused with a centred toast. No
                // format check is made here; the server decides whether the address is known.
                if (txtemail.getText().toString().trim().equals("")) {
                    Toast toast = Toast.makeText(EnterScreen.this,
                            getResources().getString(R.string.enter_email),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (isNetworkAvailable()) {
                    // A new task object is made per click, since an AsyncTask instance can run
                    // only once.
                    new CheckEmailAsyncTask().execute();
                } else {
                    Toast.makeText(EnterScreen.this,
                            getResources().getString(R.string.net_not_avail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_login));
    }

    /**
     * Counts the device as online whenever an active network exists. A request can still fail
     * later, which the task reports as the error toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    private class CheckEmailAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Back can cancel the dialog but a touch outside cannot. Cancelling only hides it and
            // does not stop the request.
            progressDialog = new ProgressDialog(EnterScreen.this);
            progressDialog.setMessage(EnterScreen.this.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                final String email = txtemail.getText().toString().trim();

                URL url = new URL(GlobalData.URLDomain + "/app-services/check_email.aspx?" + getlang() + "&email=" + URLEncoder.encode(email));

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // With this feature set, a reply containing a DOCTYPE is rejected and ends in
                    // the error toast. Parsers without the feature go on without it.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                // Merges adjacent text nodes so getTextContent below returns each value whole.
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("CheckEmail");
                // With no CheckEmail element nothing is shown: the progress dialog closes and the
                // user stays on this screen.
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    // Each child is taken as item(0) of its tag. A missing Sucess, FailCode or
                    // Message gives a NullPointerException, which the outer catch turns into the
                    // error toast.
                    String Sucess = element.getElementsByTagName("Sucess").item(0).getTextContent();
                    // The FailCode value is not used.
                    element.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = element.getElementsByTagName("Message").item(0).getTextContent();
                    // Only the exact text True after trimming counts as success. Values such as
                    // true or 1 go to the message dialog.
                    if (Sucess.trim().equals("True")) {
                        final String gluser = element.getElementsByTagName("gluser").item(0).getTextContent();
                        final String fbuser = element.getElementsByTagName("fbuser").item(0).getTextContent();

                        // Views may only be touched on the main thread, so the screen change is
                        // posted from the background thread.
                        EnterScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent;
                                // These flags are compared untrimmed, so only exactly True sends
                                // the user to SocialScreen, which receives both flags. Otherwise
                                // EnterPassword opens.
                                if (gluser.equals("True") || fbuser.equals("True")) {
                                    // account made through Google or Facebook
                                    intent = new Intent(EnterScreen.this, SocialScreen.class);
                                    intent.putExtra("gluser", gluser);
                                    intent.putExtra("fbuser", fbuser);
                                } else {
                                    intent = new Intent(EnterScreen.this, EnterPassword.class);
                                }
                                intent.putExtra("uemail", email);
                                EnterScreen.this.startActivity(intent);
                            }
                        });

                    } else {
                        EnterScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Touching outside cannot close the dialog. OK only dismisses it,
                                // leaving the email in place for another try.
                                AlertDialog alertDialog = new AlertDialog.Builder(EnterScreen.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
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
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether from the URL, the network, the parser or a missing tag,
                // ends here with the same toast.
                EnterScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EnterScreen.this,
                                getResources().getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread after doInBackground returns, errors included.
            // The dialog is checked first because Back may already have cancelled it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Returns the query pair for the app language, e.g. language=hi. Without a stored langname it
     * falls back to language=en. Mode 0 is MODE_PRIVATE.
     */
    public String getlang() {
        String lang = "language=";
        SharedPreferences prferences = getSharedPreferences("applang", 0);
        lang += prferences.getString("langname", "en");
        return lang;
    }

}
