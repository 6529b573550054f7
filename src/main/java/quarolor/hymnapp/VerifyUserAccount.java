/*
 * Drives an account-verification screen that shows the user's email and mobile number with a
 * verified mark or a tappable verify label for each, using flags passed in the launching intent.
 * Tapping a verify label starts a background task that calls a web service and parses its XML
 * reply, and UI updates are posted back to the main thread. A successful SMS request opens a
 * four-box OTP dialog built once in onCreate. Its boxes move focus among themselves, and its okay
 * button joins the digits into the otp field for a check task. The three tasks share one progress
 * dialog field, which each replaces in onPreExecute and dismisses in onPostExecute.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Screen that sits inside the parent activity's nav_host_fragment frame and uses the inherited
 * getlang() and GlobalData.URLDomain to build service requests.
 */
public class VerifyUserAccount extends MainActivity {
    TextView txtemail,txt_mobile,lblmobile, lbl_email_verify, lbl_mobile_verify;
    ImageView mobile_icon;
    Button btncontinue;
    /**
     * Values read from the intent extras, where everify, mverify and sms_to_country are compared
     * against the exact string "True"; otp is written by the OTP dialog's okay button and read by
     * CheckSMSAsyncTask.
     */
    String uemail, mob_coun_code, mobileno, sms_to_country, everify, mverify, otp;
    /**
     * Shared by all three tasks: each onPreExecute overwrites it with a new dialog, so
     * onPostExecute dismisses whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * The four OTP boxes in left-to-right order; the pin listeners index into this array, so it
     * must be filled before they are created.
     */
    private EditText[] editTexts;
    /**
     * The OTP entry dialog, created once in onCreate and reopened by the SMS task each time a code
     * is sent.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.verify_user_account, null, false);
        ((FrameLayout)findViewById(R.id.nav_host_fragment)).addView(v, 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView lblskip = (TextView) v.findViewById(R.id.lblskip);
        txtemail = (TextView) v.findViewById(R.id.txtemail);
        txt_mobile = (TextView) v.findViewById(R.id.txt_mobile);
        btncontinue = (Button) v.findViewById(R.id.btncontinue);
        lblmobile = (TextView) v.findViewById(R.id.lblmobile);
        lbl_email_verify = (TextView) v.findViewById(R.id.lbl_email_verify);
        lbl_mobile_verify = (TextView) v.findViewById(R.id.lbl_mobile_verify);
        mobile_icon = (ImageView) v.findViewById(R.id.mobile_icon);

        // Every display field below depends on these extras; the mobile label shows code and
        // number joined, so code "1" and number "5550100" appear as "+1-5550100".
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            uemail = extras.getString("uemail");
            txtemail.setText(uemail);
            mob_coun_code = extras.getString("mob_coun_code");
            mobileno = extras.getString("mobileno");
            String mobile_no=mob_coun_code+"-"+mobileno;
            txt_mobile.setText("+"+mobile_no);
            sms_to_country = extras.getString("sms_to_country");
            everify = extras.getString("everify");
            mverify = extras.getString("mverify");
        }

        // A verified email gets the check drawable and empty text; otherwise the label shows the
        // verify string, which its click handler uses as the sign that a request may still be
        // sent.
        if (everify.equals("True")){
            lbl_email_verify.setText("");
            lbl_email_verify.setBackground(getResources().getDrawable(R.drawable.correct_sign));
        } else {
            lbl_email_verify.setText(getResources().getString(R.string.verify));
            lbl_email_verify.setBackground(null);
        }

        // The mobile row has three states: verified shows the check mark, unverified with
        // sms_to_country "True" shows a verify label, and anything else hides the whole row.
        if (mverify.equals("True")){
            mobile_icon.setVisibility(View.VISIBLE);
            lblmobile.setVisibility(View.VISIBLE);
            txt_mobile.setVisibility(View.VISIBLE);
            lbl_mobile_verify.setVisibility(View.VISIBLE);
            lbl_mobile_verify.setText("");
            lbl_mobile_verify.setBackground(getResources().getDrawable(R.drawable.correct_sign));
        } else {
            if (sms_to_country.equals("True")) {
                mobile_icon.setVisibility(View.VISIBLE);
                lblmobile.setVisibility(View.VISIBLE);
                txt_mobile.setVisibility(View.VISIBLE);
                lbl_mobile_verify.setVisibility(View.VISIBLE);
                lbl_mobile_verify.setText(getResources().getString(R.string.verify));
                lbl_mobile_verify.setBackground(null);
            } else {
                mobile_icon.setVisibility(View.GONE);
                lblmobile.setVisibility(View.GONE);
                txt_mobile.setVisibility(View.GONE);
                lbl_mobile_verify.setVisibility(View.GONE);
            }
        }

        if (everify.equals("True") || (mverify.equals("True"))){
            btncontinue.setVisibility(View.VISIBLE);
        } else {
            btncontinue.setVisibility(View.GONE);
        }
        btncontinue.setVisibility(View.GONE);
        // The label's text doubles as its state: once a check mark replaces the text with "", the
        // comparison fails and taps do nothing.
        lbl_email_verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (lbl_email_verify.getText().toString().equals(getResources().getString(R.string.verify))) {
                    if (isNetworkAvailable()) {
                            SentEmailAsyncTask sendemail = new SentEmailAsyncTask();
                            sendemail.execute();
                    } else {
                        Toast.makeText(VerifyUserAccount.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same text-as-state rule as the email label; this path sends the SMS whose success opens
        // the OTP dialog.
        lbl_mobile_verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (lbl_mobile_verify.getText().toString().equals(getResources().getString(R.string.verify))) {
                    if (isNetworkAvailable()) {
                        SentSMSAsyncTask sendsms = new SentSMSAsyncTask();
                        sendsms.execute();
                    } else {
                        Toast.makeText(VerifyUserAccount.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Skip and continue both only close this screen and send nothing to the service.
        lblskip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        btncontinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // The OTP dialog is built here but not shown; SentSMSAsyncTask shows it after the service
        // reports the SMS was sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        EditText txt_input1 = (EditText) dialogView.findViewById(R.id.txt_input1);
        EditText txt_input2 = (EditText) dialogView.findViewById(R.id.txt_input2);
        EditText txt_input3 = (EditText) dialogView.findViewById(R.id.txt_input3);
        EditText txt_input4 = (EditText) dialogView.findViewById(R.id.txt_input4);
        // Assigned before the watchers are built, because the PinTextWatcher constructor reads
        // editTexts.length to mark the last box.
        editTexts = new EditText[]{txt_input1, txt_input2, txt_input3, txt_input4};
        // Each watcher and key listener gets its box's index, matching the position in editTexts,
        // so focus moves to the neighbouring box.
        txt_input1.addTextChangedListener(new PinTextWatcher(0));
        txt_input2.addTextChangedListener(new PinTextWatcher(1));
        txt_input3.addTextChangedListener(new PinTextWatcher(2));
        txt_input4.addTextChangedListener(new PinTextWatcher(3));
        txt_input1.setOnKeyListener(new PinOnKeyListener(0));
        txt_input2.setOnKeyListener(new PinOnKeyListener(1));
        txt_input3.setOnKeyListener(new PinOnKeyListener(2));
        txt_input4.setOnKeyListener(new PinOnKeyListener(3));

        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btn_okay = (Button) dialogView.findViewById(R.id.btn_okay);
        Button btn_resend = (Button) dialogView.findViewById(R.id.btn_resend);
        builder.setView(dialogView);
        alertDialog = builder.create();

        // Touches outside do not close the dialog; it is left only through cancel, resend or a
        // successful check.
        alertDialog.setCanceledOnTouchOutside(false);

        // Resend clears the boxes and hides this dialog before asking for a new SMS; the dialog
        // comes back only if that request succeeds.
        btn_resend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    txt_input1.setText("");
                    txt_input2.setText("");
                    txt_input3.setText("");
                    txt_input4.setText("");
                    alertDialog.dismiss();
                    SentSMSAsyncTask sendsms = new SentSMSAsyncTask();
                    sendsms.execute();
                } else {
                    Toast.makeText(VerifyUserAccount.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel empties all four boxes so a later reopening starts with no old digits.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txt_input1.setText("");
                txt_input2.setText("");
                txt_input3.setText("");
                txt_input4.setText("");
                alertDialog.dismiss();
            }
        });

        // The check runs only when every box holds text; since each box is cut to one character, a
        // full entry is four characters.
        btn_okay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    if (!txt_input1.getText().toString().equals("") && !txt_input2.getText().toString().equals("") && !txt_input3.getText().toString().equals("") && !txt_input4.getText().toString().equals("")) {
                            // Joins the boxes in order, so boxes "1", "2", "3", "4" give otp
                            // "1234", which CheckSMSAsyncTask then sends.
                            otp = txt_input1.getText().toString() + txt_input2.getText().toString() + txt_input3.getText().toString() + txt_input4.getText().toString();
                            CheckSMSAsyncTask checksms = new CheckSMSAsyncTask();
                            checksms.execute();
                    } else {
                        Toast toast = Toast.makeText(VerifyUserAccount.this, getResources().getString(R.string.plz_enter_OTP), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Toast.makeText(VerifyUserAccount.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets the toolbar title and back arrow; the arrow runs onBackPressed, so it acts like the
        // system back key.
        getSupportActionBar().setTitle(getResources().getString(R.string.verify_account));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns true whenever the system reports an active network, based only on whether the active
     * NetworkInfo is non-null.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Matches the whole string against the pattern below without regard to case and returns the
     * result.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Moves focus back one box when delete is pressed in a box that is already empty, a case where
     * no text changes and the PinTextWatcher therefore never runs.
     */
    public class PinOnKeyListener implements View.OnKeyListener {
        private int currentIndex;

        PinOnKeyListener(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of the delete key counts, so one press moves focus once and
            // not twice.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (editTexts[currentIndex].getText().toString().isEmpty()) {
                    if (currentIndex != 0) {
                        editTexts[currentIndex - 1].requestFocus();
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the box still handles the delete
            // itself.
            return false;
        }

    }

    /**
     * Keeps each OTP box to at most one character and moves focus forward after a character is
     * entered and backward after one is removed.
     */
    public class PinTextWatcher implements TextWatcher {
        private int currentIndex;
        /**
         * Fixed at construction from the index: index 0 is first and index editTexts.length - 1 is
         * last, so with four boxes index 3 is last.
         */
        private boolean isFirst = false, isLast = false;
        /**
         * Holds only the characters inserted by the latest edit, passed from onTextChanged to
         * afterTextChanged.
         */
        private String newTypedString = "";

        PinTextWatcher(int currentIndex) {
            this.currentIndex = currentIndex;

            if (currentIndex == 0) {
                this.isFirst = true;
            } else if (currentIndex == editTexts.length - 1) {
                this.isLast = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Takes only the inserted span: if a box holds "3" and the user types "7", s is "37"
            // with start 1 and count 1, giving "7"; a deletion has count 0 and gives "".
            newTypedString = s.subSequence(start, start + count).toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Uses the new input, not the full box content, so typing over an existing digit
            // replaces it instead of keeping two characters.
            String text = newTypedString;
            /* Detect paste event and set first char */
            if (text.length() > 1) {
                // A paste of "1234" into one box gives a four-character span, and only "1" is
                // kept.
                text = String.valueOf(text.charAt(0));
            }
            // The watcher is removed while the box text is replaced and added back afterwards,
            // since setText would otherwise run this watcher again on its own change.
            editTexts[currentIndex].removeTextChangedListener(this);
            editTexts[currentIndex].setText(text);
            editTexts[currentIndex].setSelection(text.length());
            editTexts[currentIndex].addTextChangedListener(this);

            // One character moves focus forward and an empty result moves it back; a paste is
            // already cut to one character by this point.
            if (text.length() == 1) {
                moveToNext();
            } else if (text.length() == 0) {
                moveToPrevious();
            }
        }

        /**
         * The last box has no next box, so once every box holds a character focus is cleared there
         * and the keyboard is hidden.
         */
        private void moveToNext() {
            if (!isLast) {
                editTexts[currentIndex + 1].requestFocus();
            }
            if (isAllEditTextsFilled() && isLast) {
                editTexts[currentIndex].clearFocus();
                hideKeyboard();
            }
        }

        /**
         * The first box has no previous box, so emptying it leaves focus where it is.
         */
        private void moveToPrevious() {
            if (!isFirst) {
                editTexts[currentIndex - 1].requestFocus();
            }
        }


        /**
         * Counts a box holding only whitespace as empty, since the text is trimmed.
         */
        private boolean isAllEditTextsFilled() {
            for (EditText editText : editTexts)
                if (editText.getText().toString().trim().length() == 0)
                    return false;
            return true;
        }

        /**
         * Needs a focused view for its window token and does nothing when nothing has focus.
         */
        private void hideKeyboard() {
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Sends the email address and entered OTP to the check service and marks the mobile verified
     * when the reply reports success.
     */
    private class CheckSMSAsyncTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            // Touching outside does not cancel this dialog, though the back key can close it;
            // onPostExecute dismisses it only if it is still showing.
            progressDialog = new ProgressDialog(VerifyUserAccount.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            try{
                // The query carries the getlang() text, sendreq=mobile, the trimmed email from the
                // on-screen label and the otp field, each URL-encoded except getlang().
                URL url = new URL(GlobalData.URLDomain+"/app-services/check_verify.aspx?"+getlang()+"&sendreq=mobile&email="+URLEncoder.encode(txtemail.getText().toString().trim())+"&otp="+URLEncoder.encode(otp));
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                // Only the first HymnCheckVerify element is read; if the reply has none, no
                // message is shown and only the progress dialog closes.
                NodeList nodeListItem=doc.getElementsByTagName("HymnCheckVerify");
                if(nodeListItem.getLength()>0) {
                    Element element=(Element)nodeListItem.item(0);
                    String Sucess =  element.getElementsByTagName("Sucess").item(0).getTextContent();
                    String FailCode =  element.getElementsByTagName("FailCode").item(0).getTextContent();
                    String Message =  element.getElementsByTagName("Message").item(0).getTextContent();
                    // Success is the Sucess element's trimmed text equal to "True"; anything else
                    // shows the service's Message in a plain dialog.
                    if (Sucess.trim().equals("True")){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Closes the OTP dialog and puts the check mark on the mobile
                                // label, whose emptied text stops further verify taps.
                                alertDialog.dismiss();
                                lbl_mobile_verify.setText("");
                                lbl_mobile_verify.setBackground(getResources().getDrawable(R.drawable.correct_sign));
                                btncontinue.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // A new local dialog carries the service's Message; the OTP dialog stays
                        // open so the user can correct the code or resend.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(VerifyUserAccount.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    }
                }
            }
            catch (Exception e){
                // Any network, parse or missing-element error ends here and shows a generic toast
                // on the main thread.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(VerifyUserAccount.this,getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, whatever the outcome, and closes
         * the progress dialog if it is still showing.
         */
        protected void onPostExecute(Void result) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the service to send a verification SMS for the shown email, then opens the OTP dialog,
     * marks the mobile verified, or shows the service's message, depending on the reply.
     */
    private class SentSMSAsyncTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VerifyUserAccount.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            try{
                // Same request shape as the check task but against send_verify with sendreq=mobile
                // and no otp.
                URL url = new URL(GlobalData.URLDomain+"/app-services/send_verify.aspx?"+getlang()+"&sendreq=mobile&email="+URLEncoder.encode(txtemail.getText().toString().trim()));
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                NodeList nodeListItem=doc.getElementsByTagName("HymnSendVerify");
                if(nodeListItem.getLength()>0) {
                    Element element=(Element)nodeListItem.item(0);
                    String Sucess =  element.getElementsByTagName("Sucess").item(0).getTextContent();
                    String FailCode =  element.getElementsByTagName("FailCode").item(0).getTextContent();
                    String Message =  element.getElementsByTagName("Message").item(0).getTextContent();
                    // Success first shows a notice; only its OK button shows the OTP dialog, so
                    // the user enters the code after confirming the SMS was sent.
                    if (Sucess.trim().equals("True")){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // This local alertDialog hides the OTP dialog field, which is why
                                // the button below reaches the field through
                                // VerifyUserAccount.this.
                                AlertDialog alertDialog = new AlertDialog.Builder(VerifyUserAccount.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(getResources().getString(R.string.verify_sms_Sent));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // open the OTP entry dialog
                                                VerifyUserAccount.this.alertDialog.show();
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    }else  if(FailCode.equals("MobileAlreadyVeified")) {
                        // A MobileAlreadyVeified fail code is treated as verified: after OK the
                        // mobile label gets the check mark and its text is cleared.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(VerifyUserAccount.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                lbl_mobile_verify.setText("");
                                                lbl_mobile_verify.setBackground(getResources().getDrawable(R.drawable.correct_sign));
                                                btncontinue.setVisibility(View.GONE);
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    } else {
                        // Any other failure shows the service's Message and leaves the label
                        // unchanged, so the user can tap verify again.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(VerifyUserAccount.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    }
                }
            }
            catch (Exception e){
                // Errors lead to a generic toast on the main thread and no OTP dialog, since that
                // dialog is only shown from the success path.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(VerifyUserAccount.this,getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        /**
         * Dismisses the shared progress dialog after the reply has been handled or after an error.
         */
        protected void onPostExecute(Void result) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the service to send a verification email; unlike the SMS path, success only shows a
     * notice and this screen takes no code.
     */
    private class SentEmailAsyncTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VerifyUserAccount.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            try{
                // Same send_verify request as the SMS task with sendreq=email.
                URL url = new URL(GlobalData.URLDomain+"/app-services/send_verify.aspx?"+getlang()+"&sendreq=email&email="+URLEncoder.encode(txtemail.getText().toString().trim()));
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                NodeList nodeListItem=doc.getElementsByTagName("HymnSendVerify");
                if(nodeListItem.getLength()>0) {
                    Element element=(Element)nodeListItem.item(0);
                    String Sucess =  element.getElementsByTagName("Sucess").item(0).getTextContent();
                    String FailCode =  element.getElementsByTagName("FailCode").item(0).getTextContent();
                    String Message =  element.getElementsByTagName("Message").item(0).getTextContent();
                    // A sent email leaves the label showing the verify text, since confirming
                    // happens outside this screen; the user can still tap it again.
                    if (Sucess.trim().equals("True")){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(VerifyUserAccount.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(getResources().getString(R.string.verify_email_Sent));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    } else  if(FailCode.equals("EmailAlreadyVeified")) {
                        // An EmailAlreadyVeified fail code puts the check mark on the email label
                        // after OK, and the emptied text stops further requests.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(VerifyUserAccount.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                lbl_email_verify.setText("");
                                                lbl_email_verify.setBackground(getResources().getDrawable(R.drawable.correct_sign));
                                                btncontinue.setVisibility(View.GONE);
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    } else {
                        // Other failures show the service's Message and leave the email label as
                        // it was.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(VerifyUserAccount.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    }
                }
            }
            catch (Exception e){
                // Parse and network errors end in the same generic toast as the other tasks.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(VerifyUserAccount.this,getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        /**
         * Closes the progress dialog after the email request finishes or fails.
         */
        protected void onPostExecute(Void result) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
