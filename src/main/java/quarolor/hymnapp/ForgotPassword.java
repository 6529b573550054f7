/*
 * Lets a user recover a password, either by having the server send a reset email or by getting a
 * four-digit code by SMS and checking it against the server. onCreate reads the account's email,
 * mobile number and channel flags from the launching intent and shows only the enabled channels.
 * It also builds a code-entry dialog whose four one-character fields are chained by PinTextWatcher
 * and PinOnKeyListener. Tapping the email or mobile row starts a send task; a successful SMS send
 * reopens the code dialog, and confirming a code runs CheckSMSAsyncTask, which on success opens
 * ResetPassword. The three AsyncTasks share progressDialog, build their URLs from
 * GlobalData.URLDomain plus getlang(), and read an XML reply with Sucess, FailCode and Message
 * elements.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ForgotPassword extends AppCompatActivity {
    TextView txtemail, txt_mobile, lbl_email_verify,lbl_mobile_verify;
    TextView lblemail, lblmobile;
    /**
     * Each task's onPreExecute replaces this with a new dialog and its onPostExecute dismisses it,
     * so it holds only the most recently created progress dialog.
     */
    ProgressDialog progressDialog;
    /**
     * The code-entry dialog, built once in onCreate and reused: the resend and cancel buttons
     * dismiss it, and a successful SMS send shows it again.
     */
    AlertDialog alertDialog;
    /**
     * otp is filled by the OK button just before CheckSMSAsyncTask starts, because that task reads
     * it from its background thread; mailoption and smsoption are compared against "True" in
     * onCreate.
     */
    String otp, uemail, mailoption, smsoption, mob_coun_code, mobileno, sms_to_country;
    String everify,mverify;

    ImageView email_icon, mobile_icon;
    /**
     * The four code fields in display order; the index handed to each watcher and key listener is
     * a position in this array.
     */
    private EditText[] editTexts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView lblskip=findViewById(R.id.lblskip);

        txtemail = findViewById(R.id.txtemail);

        txt_mobile = findViewById(R.id.txt_mobile);
        lblemail = findViewById(R.id.lblemail);
        lblmobile = findViewById(R.id.lblmobile);

        lbl_email_verify = findViewById(R.id.lbl_email_verify);
        lbl_mobile_verify = findViewById(R.id.lbl_mobile_verify);

        email_icon = findViewById(R.id.email_icon);
        mobile_icon = findViewById(R.id.mobile_icon);

        // Build.VERSION.SDK is a string, so it is parsed before comparing; setStatusBarColor
        // exists from API 21 on.
        if (Integer.valueOf(Build.VERSION.SDK) >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ForgotPassword.this, R.color.colorPrimaryDark));
        }

        // toolbar fancy stuff
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // These extras must be supplied: without them mailoption and smsoption stay null and the
        // equals checks below throw NullPointerException.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uemail = extras.getString("uemail");
            txtemail.setText(uemail);
            mailoption = extras.getString("mailoption");
            smsoption = extras.getString("smsoption");
            mob_coun_code = extras.getString("mob_coun_code");
            mobileno = extras.getString("mobileno");
            // Shows the number as "+code-number"; for example, code 44 and number 7700900123
            // display as "+44-7700900123".
            txt_mobile.setText("+" + mob_coun_code + "-" + mobileno);
            sms_to_country = extras.getString("sms_to_country");


            everify = extras.getString("everify");
            mverify = extras.getString("mverify");

        }

        // Only the exact string "True" shows the email row; any other value, including "true",
        // hides it.
        if (mailoption.equals("True")) {
            lblemail.setVisibility(View.VISIBLE);
            email_icon.setVisibility(View.VISIBLE);
            txtemail.setVisibility(View.VISIBLE);


        } else {
            lblemail.setVisibility(View.GONE);
            email_icon.setVisibility(View.GONE);
            txtemail.setVisibility(View.GONE);

        }

        // Same rule for the SMS row: only "True" makes the mobile number visible and tappable.
        if (smsoption.equals("True")) {
            lblmobile.setVisibility(View.VISIBLE);
            mobile_icon.setVisibility(View.VISIBLE);
            txt_mobile.setVisibility(View.VISIBLE);



        } else {
            lblmobile.setVisibility(View.GONE);
            mobile_icon.setVisibility(View.GONE);
            txt_mobile.setVisibility(View.GONE);




        }

        // The dialog is inflated once here; its four fields are captured as finals by the button
        // listeners below.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ForgotPassword.this);
        View layout = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        final EditText txt_input1 = layout.findViewById(R.id.txt_input1);
        final EditText txt_input2 = layout.findViewById(R.id.txt_input2);
        final EditText txt_input3 = layout.findViewById(R.id.txt_input3);
        final EditText txt_input4 = layout.findViewById(R.id.txt_input4);

        // Must be assigned before the PinTextWatcher constructors run, because they read
        // editTexts.length to decide which field is last.
        editTexts = new EditText[]{txt_input1, txt_input2, txt_input3, txt_input4};

        // Each watcher's index matches its field's array position: index 0 is marked first and
        // index 3 is marked last.
        txt_input1.addTextChangedListener((new PinTextWatcher(0)));
        txt_input2.addTextChangedListener((new PinTextWatcher(1)));
        txt_input3.addTextChangedListener(new PinTextWatcher(2));
        txt_input4.addTextChangedListener(new PinTextWatcher(3));

        txt_input1.setOnKeyListener(new PinOnKeyListener(0));
        txt_input2.setOnKeyListener(new PinOnKeyListener(1));
        txt_input3.setOnKeyListener(new PinOnKeyListener(2));
        txt_input4.setOnKeyListener(new PinOnKeyListener(3));

        final Button cancelButton = layout.findViewById(R.id.btn_cancel);
        final Button okayButton = layout.findViewById(R.id.btn_okay);
        final Button resendButton = layout.findViewById(R.id.btn_resend);

        dialogBuilder.setView(layout);
        alertDialog = dialogBuilder.create();
        // Touching outside does not close the code dialog, so the user leaves it through its
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);

        // Resend clears the fields and closes the dialog; SentSMSAsyncTask shows it again once the
        // server confirms a new SMS.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    txt_input1.setText("");
                    txt_input2.setText("");
                    txt_input3.setText("");
                    txt_input4.setText("");
                    alertDialog.dismiss();
                    new SentSMSAsyncTask().execute();
                } else {
                    Toast.makeText(ForgotPassword.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_input1.setText("");
                txt_input2.setText("");
                txt_input3.setText("");
                txt_input4.setText("");
                alertDialog.dismiss();
            }
        });

        // Checks the network first, then requires all four fields; each holds at most one
        // character because PinTextWatcher cuts input down to one.
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {


                    if (txt_input1.getText().toString().equals("") || txt_input2.getText().toString().equals("") || txt_input3.getText().toString().equals("") || txt_input4.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(ForgotPassword.this, getResources().getString(R.string.plz_enter_OTP), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {
                        // Joins the digits in field order; for example, fields 4, 7, 0, 2 give otp
                        // "4702".
                        otp = txt_input1.getText().toString() + txt_input2.getText().toString() + txt_input3.getText().toString() + txt_input4.getText().toString();
                        new CheckSMSAsyncTask().execute();
                    }
                } else {
                    Toast.makeText(ForgotPassword.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Tapping the email text asks the server to send a reset email to that address.
        txtemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {

                    new SentEmailAsyncTask().execute();
                } else {
                    Toast.makeText(ForgotPassword.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the mobile number asks the server to send a code by SMS; the request still
        // identifies the account by email.
        txt_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {

                    new SentSMSAsyncTask().execute();
                } else {
                    Toast.makeText(ForgotPassword.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Skip returns to EnterScreen with CLEAR_TOP and CLEAR_TASK, which empties the task so
        // Back cannot return to this screen.
        lblskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgotPassword.this, EnterScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.forgot_password));
    }
    /**
     * Moves focus back one field when delete is pressed in a field that is already empty, so
     * repeated deletes walk left through the code.
     */
    public class PinOnKeyListener implements View.OnKeyListener {

        private int currentIndex;

        PinOnKeyListener(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Acts only when the field is empty; if it holds a digit, delete erases it
                // normally and PinTextWatcher then moves focus back.
                if (editTexts[currentIndex].getText().toString().isEmpty()) {

                    // The first field has no previous field, so a delete there does nothing extra.
                    if (currentIndex != 0)
                        editTexts[currentIndex - 1].requestFocus();
                }
            }

            // Returning false leaves the key event unconsumed, so the field's own delete handling
            // still runs.
            return false;
        }

    }

    /**
     * Keeps each code field to a single character and moves focus forward or back as characters
     * are typed or removed.
     */
    public class PinTextWatcher implements TextWatcher {

        private int currentIndex;
        private boolean isFirst = false, isLast = false;
        private String newTypedString = "";

        PinTextWatcher(int currentIndex) {
            this.currentIndex = currentIndex;

            // With four fields, index 0 is first, index 3 is last and the middle two are neither,
            // so they move both ways.
            if (currentIndex == 0)
                this.isFirst = true;
            else if (currentIndex == editTexts.length - 1)
                this.isLast = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Keeps only the characters just inserted, trimmed. For example, typing "5" after an
            // existing "3" gives start 1 and count 1, so "5" is kept and then replaces the field's
            // whole text; a deletion has count 0 and gives "".
            newTypedString = s.subSequence(start, start + count).toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

            String text = newTypedString;

            /* Detect paste event and set first char */
            if (text.length() > 1)
                text = String.valueOf(text.charAt(0));

            // The listener is removed while setText runs; otherwise setText would call
            // afterTextChanged again and recurse. It is re-added right after.
            editTexts[currentIndex].removeTextChangedListener(this);
            editTexts[currentIndex].setText(text);
            // Puts the cursor after the single character, or at position 0 when the field is
            // empty.
            editTexts[currentIndex].setSelection(text.length());
            editTexts[currentIndex].addTextChangedListener(this);

            // One character moves focus forward; an empty field moves it back. A whitespace-only
            // entry trims to "" and so also moves back.
            if (text.length() == 1)
                moveToNext();
            else if (text.length() == 0)
                moveToPrevious();
        }

        private void moveToNext() {
            // The last field keeps focus, since there is no field after it.
            if (!isLast)
                editTexts[currentIndex + 1].requestFocus();

            // Only when the last field receives a character and all four hold text is focus
            // cleared and the keyboard hidden, signalling that the code is complete.
            if (isAllEditTextsFilled() && isLast) {
                editTexts[currentIndex].clearFocus();
                hideKeyboard();
            }
        }

        private void moveToPrevious() {
            if (!isFirst)
                editTexts[currentIndex - 1].requestFocus();
        }

        /**
         * Trims each field's text, so a field holding only spaces counts as empty.
         */
        private boolean isAllEditTextsFilled() {
            for (EditText editText : editTexts)
                if (editText.getText().toString().trim().length() == 0)
                    return false;
            return true;
        }

        private void hideKeyboard() {
            // With nothing focused there is no window token to pass, so the keyboard is left as it
            // is.
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

    }

    /**
     * Sends the entered code with the displayed email to the check endpoint and, on success, moves
     * on to ResetPassword.
     */
    private class CheckSMSAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(ForgotPassword.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // Back closes this progress dialog, but no cancel listener is set, so the task itself
            // keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The query starts with the language pair from getlang(); for example,
                // "...check_forgotkey.aspx?language=en&email=...&otp=4702". The one-argument
                // URLEncoder.encode uses the platform's default charset.
                URL otpurl = new URL(GlobalData.URLDomain + "/app-services/check_forgotkey.aspx?" + getlang() + "&email=" + URLEncoder.encode(txtemail.getText().toString().trim()) + "&otp=" + URLEncoder.encode(otp));
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc;
                // Try-with-resources closes the response stream once parsing ends, including when
                // parsing throws.
                try (InputStream in = otpurl.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                // Merges adjacent text nodes so getTextContent returns each value whole.
                doc.getDocumentElement().normalize();
                NodeList nsu = doc.getElementsByTagName("HymnCheckForgot");
                // When the reply has no HymnCheckForgot element, nothing is shown apart from
                // closing the progress dialog.
                if (nsu.getLength() > 0) {

                    Element eUser = (Element) nsu.item(0);
                    // Each of the three child elements must be present; a missing one makes
                    // item(0) null, and the resulting exception reaches the catch below and shows
                    // the generic toast.
                    String Sucess = eUser.getElementsByTagName("Sucess").item(0).getTextContent();
                    String FailCode = eUser.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = eUser.getElementsByTagName("Message").item(0).getTextContent();

                    // Success means the trimmed Sucess text equals exactly "True"; any other value
                    // shows the server's Message.
                    if (Sucess.trim().equals("True")) {
                        // doInBackground runs on a worker thread, so navigation and dialogs are
                        // posted to the UI thread.
                        ForgotPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Intent newIntent = new Intent(ForgotPassword.this, ResetPassword.class);
                                // Passes uemail from the launching intent rather than the text
                                // shown in txtemail.
                                newIntent.putExtra("uemail", uemail);
                                startActivity(newIntent);
                            }
                        });

                    } else {
                        ForgotPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog builder1 = new AlertDialog.Builder(ForgotPassword.this).create();
                                builder1.setCanceledOnTouchOutside(false);
                                builder1.setMessage(Message);
                                builder1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder1.show();

                            }
                        });

                    }

                }

            } catch (Exception e) {
                // Any failure, whether network, parsing or a missing element, is logged here and
                // shown as one generic toast.
                e.printStackTrace();
                ForgotPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ForgotPassword.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The task carries no result; onPostExecute uses it only to close the progress dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The user may already have closed the dialog with Back, so it is dismissed only if it
            // is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Asks the server to send a code by SMS (sendreq=mobile) for the displayed email; on success
     * it reopens the code dialog.
     */
    private class SentSMSAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(ForgotPassword.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Same query layout as the check task, but sent to send_forgot.aspx with
                // sendreq=mobile and no otp.
                URL otpurl = new URL(GlobalData.URLDomain + "/app-services/send_forgot.aspx?" + getlang() + "&sendreq=mobile&email=" + URLEncoder.encode(txtemail.getText().toString().trim()));
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc;
                try (InputStream in = otpurl.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                doc.getDocumentElement().normalize();
                // Both send tasks read their result from a HymnSendForgot element, unlike the
                // check task's HymnCheckForgot.
                NodeList nsu = doc.getElementsByTagName("HymnSendForgot");
                if (nsu.getLength() > 0) {

                    Element eUser = (Element) nsu.item(0);
                    String Sucess = eUser.getElementsByTagName("Sucess").item(0).getTextContent();
                    String FailCode = eUser.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = eUser.getElementsByTagName("Message").item(0).getTextContent();
                    if (Sucess.trim().equals("True")) {
                        ForgotPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog builder1 = new AlertDialog.Builder(ForgotPassword.this).create();
                                builder1.setCanceledOnTouchOutside(false);
                                builder1.setMessage(getResources().getString(R.string.verify_sms_Sent));
                                builder1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Reopens the shared code-entry dialog from onCreate
                                                // so the user can type the code that was just sent.
                                                alertDialog.show();
                                                dialog.dismiss();
                                            }
                                        });
                                builder1.show();
                            }
                        });

                    } else {

                        ForgotPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog builder1 = new AlertDialog.Builder(ForgotPassword.this).create();
                                builder1.setCanceledOnTouchOutside(false);
                                // Shows the server's own Message text when the send is refused.
                                builder1.setMessage(Message);
                                builder1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder1.show();

                            }
                        });

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                ForgotPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ForgotPassword.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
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
     * Asks the server to send a reset email (sendreq=email); on success it returns the user to
     * EnterScreen.
     */
    private class SentEmailAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(ForgotPassword.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Differs from the SMS request only in sendreq=email.
                URL otpurl = new URL(GlobalData.URLDomain + "/app-services/send_forgot.aspx?" + getlang() + "&sendreq=email&email=" + URLEncoder.encode(txtemail.getText().toString().trim()));
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc;
                try (InputStream in = otpurl.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                doc.getDocumentElement().normalize();
                NodeList nsu = doc.getElementsByTagName("HymnSendForgot");
                if (nsu.getLength() > 0) {

                    Element eUser = (Element) nsu.item(0);
                    String Sucess = eUser.getElementsByTagName("Sucess").item(0).getTextContent();
                    String FailCode = eUser.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = eUser.getElementsByTagName("Message").item(0).getTextContent();

                    if (Sucess.trim().equals("True")) {
                        ForgotPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog builder1 = new AlertDialog.Builder(ForgotPassword.this).create();
                                builder1.setCanceledOnTouchOutside(false);
                                builder1.setMessage(getResources().getString(R.string.reset_email_Sent));
                                builder1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Confirming the success message dismisses it and
                                                // leaves the flow, using the same task-clearing
                                                // navigation as Skip.
                                                dialog.dismiss();

                                                Intent intent = new Intent(ForgotPassword.this, EnterScreen.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                builder1.show();
                            }
                        });

                    } else {


                        ForgotPassword.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog builder1 = new AlertDialog.Builder(ForgotPassword.this).create();
                                builder1.setCanceledOnTouchOutside(false);
                                // As in the other tasks, a refused request shows the server's
                                // Message and the user stays on this screen.
                                builder1.setMessage(Message);
                                builder1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder1.show();

                            }
                        });

                    }

                }

            } catch (Exception e) {
                // Errors are logged and reported with the same generic toast as in the other two
                // tasks.
                e.printStackTrace();
                ForgotPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ForgotPassword.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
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
     * Returns true whenever the system reports an active network; it does not check
     * NetworkInfo.isConnected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public String getlang() {
        // Reads "langname" from the "applang" preferences, defaulting to "en", so it returns
        // "language=en" when nothing is stored; each URL places it directly after "?".
        String lang = "language=" + getSharedPreferences("applang", 0).getString("langname", "en");
        return lang;
    }
}
