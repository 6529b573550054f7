/*
 * Sets a new password for the account whose email arrives in the uemail extra. The button first
 * checks the network, then that both fields are filled and equal. ResetAsyncTask then sends the
 * email and language in the query and the new password in a POST body. It parses the XML reply off
 * the UI thread and posts the outcome back with runOnUiThread. On success, OK replaces this screen
 * with EnterPassword for the same email; a refusal shows the server's message, and any exception
 * shows a toast.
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

public class ResetPassword extends AppCompatActivity {
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is kept in a field both can
     * reach.
     */
    ProgressDialog progressDialog;
    EditText txtnewpass, txtpassword;
    /**
     * Empty until onCreate reads the uemail extra. It is both the account key sent to the server
     * and the extra passed on to EnterPassword.
     */
    String uemail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);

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

        txtnewpass = (EditText) findViewById(R.id.txtnewpass);
        txtpassword = (EditText) findViewById(R.id.txtpassword);
        Button btncontinue = (Button) findViewById(R.id.btncontinue);

        // Colouring the status bar needs API 21. The translucent flag is cleared and bar
        // backgrounds are enabled first so the colour shows.
        if (Integer.valueOf(Build.VERSION.SDK) >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras uemail stays empty. With extras but no uemail key, getString gives null,
        // and encoding it later throws, which ends in the error toast.
        if (bundle != null)
            uemail = bundle.getString("uemail");

        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = txtnewpass.getText().toString().trim();
                String confirmpass = txtpassword.getText().toString().trim();
                // The network is checked before the fields, so when offline the user sees that
                // toast even if both fields are empty.
                if (!isNetworkAvailable()) {
                    Toast.makeText(ResetPassword.this,
                            getResources().getString(R.string.net_not_avail),
                            Toast.LENGTH_SHORT).show();
                } else if (pass.equals("")) {
                    showToast(R.string.enter_new_password);
                } else if (confirmpass.equals("")) {
                    showToast(R.string.enter_new_confirm_password);
                } else if (!confirmpass.equals(pass)) {
                    showToast(R.string.password_not_match);
                } else {
                    // A new task is made per click, since an AsyncTask instance runs only once.
                    new ResetAsyncTask().execute();
                }
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.reset_password));
    }

    /**
     * Shows a centred short toast from a string resource; the three field checks use it.
     */
    private void showToast(int resid) {
        Toast toast = Toast.makeText(ResetPassword.this, getResources().getString(resid), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    private class ResetAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ResetPassword.this);
            progressDialog.setMessage(ResetPassword.this.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The field is read again here, so the password sent is its trimmed text when the
                // task runs.
                String password = txtnewpass.getText().toString().trim();

                URL url = new URL(GlobalData.URLDomain + "/app-services/reset_password.aspx?" + getlang() + "&email=" + URLEncoder.encode(uemail));
                // the password goes in a POST body, not the URL
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Asking for output makes HttpURLConnection send a POST instead of a GET.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is form-encoded: a password a&b goes as pwd=a%26b, so the & cannot
                    // start another parameter. The stream is closed before the reply is read.
                    out.write(("pwd=" + URLEncoder.encode(password)).getBytes("UTF-8"));
                }

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // With this feature set, a reply containing a DOCTYPE is rejected and ends in
                    // the error toast. Parsers without the feature go on without it.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                // getInputStream sends the request and waits. An error status throws here and ends
                // in the toast.
                try (InputStream in = connection.getInputStream()) {
                    doc = db.parse(new InputSource(in));
                }
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("ResetPass");
                // With no ResetPass element no dialog appears; the progress dialog still closes.
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    // A missing Sucess, FailCode or Message tag throws a NullPointerException,
                    // caught below as the error toast. The FailCode value is not used.
                    String Sucess = element.getElementsByTagName("Sucess").item(0).getTextContent();
                    element.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = element.getElementsByTagName("Message").item(0).getTextContent();
                    // Only the trimmed text True counts as a change.
                    final boolean changed = Sucess.trim().equals("True");

                    ResetPassword.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alertDialog = new AlertDialog.Builder(ResetPassword.this).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            // On success the app's own text replaces the server message; on
                            // failure the server's Message is shown as sent.
                            alertDialog.setMessage(changed ? getResources().getString(R.string.pass_change_sucess) : Message);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // On failure OK just closes the dialog, and the user can try
                                    // again.
                                    if (changed) {
                                        // sign in with the new password
                                        ResetPassword.this.finish();
                                        // finish closes this screen so Back from EnterPassword
                                        // does not return here. The new activity still starts from
                                        // the finishing one.
                                        Intent intent = new Intent(ResetPassword.this, EnterPassword.class);
                                        intent.putExtra("uemail", uemail);
                                        ResetPassword.this.startActivity(intent);
                                    }
                                }
                            });
                            alertDialog.show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                ResetPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ResetPassword.this,
                                getResources().getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back may already have cancelled the dialog, so it is dismissed only while showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Returns language= plus the stored langname, or language=en when none is stored. Mode 0 is
     * MODE_PRIVATE.
     */
    public String getlang() {
        String lang = "language=";
        SharedPreferences prferences = getSharedPreferences("applang", 0);
        lang += prferences.getString("langname", "en");
        return lang;
    }

}
