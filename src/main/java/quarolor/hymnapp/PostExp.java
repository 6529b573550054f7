/*
 * Form for submitting an experience: the post_exp layout goes into nav_host_fragment, and a
 * spinner offers three languages. Submit checks the network and the required fields on the UI
 * thread. PostExpTask then sends all six values through PediatricOncallService.InserExp in the
 * background and reads InsertExpResult from the XML reply. The result dialog finishes the activity
 * only after a successful post.
 */
package quarolor.hymnapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

public class PostExp extends MainActivity {
    EditText txtname, txtquali, txtemail, txttitle, txtexp;
    Spinner spinlang;
    ProgressDialog progressDialog;
    /**
     * langs and langcodes are parallel: spinner position i sends langcodes[i], e.g. position 2
     * sends hi, so both arrays must change together.
     */
    String[] langs = {"English", "ગુજરાતી (Gujarati)", "हिन्दी (Hindi)"};
    String[] langcodes = {"en", "gu", "hi"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.post_exp, null, false);
        ((FrameLayout) findViewById(R.id.nav_host_fragment)).addView(view, 0);
        txtname = view.findViewById(R.id.txtname);
        txtquali = view.findViewById(R.id.txtquali);
        txtemail = view.findViewById(R.id.txtemail);
        txttitle = view.findViewById(R.id.txttitle);
        txtexp = view.findViewById(R.id.txtexp);
        spinlang = view.findViewById(R.id.spinlang);
        Button btnsubmit = view.findViewById(R.id.btnsubmit);

        ArrayAdapter<String> langAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, langs);
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinlang.setAdapter(langAdapter);
        // Starts on the app language: a stored gu sits at index 1 of langcodes and selects the
        // Gujarati entry.
        spinlang.setSelection(Arrays.asList(langcodes).indexOf(getSharedPreferences("applang", MODE_PRIVATE).getString("langname", "en")));

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(PostExp.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Qualification is optional. The other four are checked in this order, and only
                // the first empty one is reported, its hint filled into the please_fill text.
                for (EditText required : new EditText[]{txtname, txtemail, txttitle, txtexp}) {
                    if (required.getText().toString().trim().equals("")) {
                        Toast toast = Toast.makeText(PostExp.this, getResources().getString(R.string.please_fill, required.getHint()), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                }
                // The argument order is fixed: doInBackground reads name, quali, email, title, exp
                // and the language code as fields[0] to fields[5].
                new PostExpTask().execute(txtname.getText().toString().trim(), txtquali.getText().toString().trim(),
                        txtemail.getText().toString().trim(), txttitle.getText().toString().trim(),
                        txtexp.getText().toString().trim(), langcodes[spinlang.getSelectedItemPosition()]);
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.share_your_exp));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private class PostExpTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Kept in the field so onPostExecute can dismiss it. Back can cancel it, but a touch
            // outside cannot.
            progressDialog = new ProgressDialog(PostExp.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... fields) {
            // The service call sits outside the try, so only errors from parsing and reading the
            // reply are caught below.
            String response = new PediatricOncallService().InserExp("InsertExp", fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
            try {
                XMLParser parser = new XMLParser();
                // Success means the InsertExpResult text is exactly True. A null or malformed
                // reply or a missing tag throws and counts as failure.
                return parser.getValue(parser.getDomElement(response).getDocumentElement(), "InsertExpResult").equals("True");
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean posted) {
            progressDialog.dismiss();
            AlertDialog alertDialog = new AlertDialog.Builder(PostExp.this).create();
            alertDialog.setCanceledOnTouchOutside(false);
            // posted picks the message: exp_posted when true, something_went_wrong otherwise.
            alertDialog.setMessage(getResources().getString(posted ? R.string.exp_posted : R.string.something_went_wrong));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Closing only on success leaves a failed form filled in for another
                            // try.
                            if (posted) finish();
                        }
                    });
            alertDialog.show();
        }
    }
}
