/*
 * Shows a change-password form inside the host activity's nav_host_fragment and sends the change
 * to a web service. The account email comes from the "uemail" intent extra. The continue button
 * checks network access, checks that all three fields are filled and that the new and confirm
 * fields match, then starts ChangePasswordAsyncTask. The task posts the old and new passwords and
 * parses the XML reply. On the UI thread it then shows either a success dialog that closes the
 * screen or the server's message. The shared progressDialog field is created in onPreExecute and
 * dismissed in onPostExecute.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Relies on members it does not declare: the toolbar field, isNetworkAvailable and getlang, all
 * reached unqualified through MainActivity.
 */
public class ChangePassword extends MainActivity {
	EditText txtoldpass;
	EditText txtnewpass;
	EditText txtpassword;
	ProgressDialog progressDialog;
	/**
	 * Set only when the intent carries extras; the background task sends it as the email query
	 * parameter.
	 */
	String uemail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.change_password, null, false);
		((FrameLayout) findViewById(R.id.nav_host_fragment)).addView(contentView, 0);
		txtoldpass = (EditText)contentView.findViewById(R.id.txtoldpass);
		txtnewpass = (EditText)contentView.findViewById(R.id.txtnewpass);
		txtpassword = (EditText)contentView.findViewById(R.id.txtpassword);
		
		Button btncontinue = (Button)contentView.findViewById(R.id.btncontinue);
		Button btncancel = (Button)contentView.findViewById(R.id.btncancel);
		
		Bundle b = getIntent().getExtras();
	    if(b != null)
	    	uemail = b.getString("uemail");
		btncontinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable()) {	
					String oldpass = txtoldpass.getText().toString().trim();
					String pass = txtnewpass.getText().toString().trim();
					String confirmpass = txtpassword.getText().toString().trim();
					// The checks run in the order old, new, confirm, so only the first empty field
					// is reported; a mismatch reuses the confirm-password message.
					if (!oldpass.equals("")) {
						if (!pass.equals("")) {
							if (!confirmpass.equals("")) {
								if (confirmpass.equals(pass)) {
									new ChangePasswordAsyncTask().execute();								
								} else {
									Toast toast = Toast
											.makeText(ChangePassword.this,
													getResources()
															.getString(
																	R.string.enter_new_confirm_password),
													Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								
							} else {
								Toast toast = Toast
										.makeText(ChangePassword.this,
												getResources()
														.getString(
																R.string.enter_new_confirm_password),
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}
						} else {
							Toast toast = Toast
									.makeText(ChangePassword.this,
											getResources().getString(
													R.string.enter_new_password),
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(ChangePassword.this,
								getResources().getString(
										R.string.enter_old_password),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}					
				} else {
					Toast.makeText(ChangePassword.this,
							getResources().getString(R.string.net_not_avail),
							Toast.LENGTH_SHORT).show();

				}
			}
		});
		
		
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().setTitle(getResources().getString(
				R.string.changepassword)); 
		  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		  toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		  toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

	}

	private class ChangePasswordAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ChangePassword.this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reads the confirm field as the new password; the click handler already required
				// it to equal the new-password field.
				String pass = txtpassword.getText().toString().trim();
				// getlang supplies the start of the query string, and the one-argument
				// URLEncoder.encode encodes the email with the platform default charset.
				URL url = new URL(
						GlobalData.URLDomain+"/app-services/change_password.aspx?" + getlang()
								+ "&email="
								+ URLEncoder.encode(uemail));
				// the passwords go in a POST body, not the URL
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// setDoOutput turns the request into a POST carrying the body written below; the
				// body stream is closed before getInputStream reads the reply.
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					// The body is form-encoded as pwd=old&newpwd=new, each value URL-encoded so
					// that an & or = inside a password does not split the fields.
					out.write(("pwd="
							+ URLEncoder.encode(txtoldpass.getText()
									.toString().trim()) + "&newpwd="
							+ URLEncoder.encode(pass)).getBytes("UTF-8"));
				}
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Entity references are kept as reference nodes instead of being replaced by their
				// text.
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc;
				try (InputStream in = connection.getInputStream()) {
					doc = db.parse(new InputSource(in));
				}
				doc.getDocumentElement().normalize();
				// Expects a HymnChangePass element with Sucess, FailCode and Message children.
				// With no such element nothing is shown beyond the progress dialog closing. A
				// missing child makes item(0) null, and the exception that follows lands in the
				// catch below.
				NodeList nuser = doc.getElementsByTagName("HymnChangePass");
				if (nuser.getLength() > 0) {
					Element euser = (Element) nuser.item(0);
					final String Sucess = euser.getElementsByTagName("Sucess")
							.item(0).getTextContent();
					final String FailCode = euser
							.getElementsByTagName("FailCode").item(0)
							.getTextContent();
					final String Message = euser
							.getElementsByTagName("Message").item(0)
							.getTextContent();

					// Only the exact text "True", after trimming, counts as success; any other
					// value shows the server's Message instead.
					if (Sucess.trim().equals("True")) {

						// doInBackground runs off the UI thread, so the dialog is built and shown
						// through runOnUiThread.
						ChangePassword.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								AlertDialog alertDialog = new AlertDialog.Builder(
										ChangePassword.this).create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setMessage(getResources().getString(
										R.string.pass_change_sucess));
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
										getResources().getString(R.string.ok_txt),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The screen closes only after the user acknowledges
												// the success dialog.
												ChangePassword.this.finish();
											}
										});
								alertDialog.show();
							}
						});

					} else {
						ChangePassword.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								AlertDialog alertDialog = new AlertDialog.Builder(
										ChangePassword.this).create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setMessage(Message);
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
										getResources().getString(R.string.ok_txt),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// On failure the screen stays open, so the user can
												// correct the fields and try again.
												dialog.dismiss();
												
											}
										});
								alertDialog.show();
							}
						});
						
					}
				}
			} catch (Exception exp) {
				// Any exception here, from the network, the parser or a missing element, ends in
				// the generic error toast.
				exp.printStackTrace();
				ChangePassword.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(
								ChangePassword.this,
								getResources()
										.getString(R.string.something_went_wrong),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Checked with isShowing because the dialog is cancelable, so the user may already
			// have closed it with back.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}

	}

}
