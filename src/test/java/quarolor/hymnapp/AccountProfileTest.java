/*
 * Drives the account screens end to end under Robolectric, relying on AppTest for the test server,
 * the context and helpers that follow started activities, read dialogs, type text and wait. Each
 * test puts a login row into BhajProfileDBAdapter, opens a screen, acts through clicks and typing,
 * then checks the dialogs, the local row, and what the server recorded or serves back.
 * Verification codes and links are not fixed values: they are read back through sent from the
 * messages recorded for an address, so a test only passes when the code or link the screen was
 * given is the one that got sent.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** My account: the stored profile, verification of mobile and email, password change, profile edit, sign out. */
public class AccountProfileTest extends AppTest {

    @Test
    public void myAccountShowsTheStoredProfileAndSignOutClearsIt() throws Exception {
        signIn();
        Activity account = start(MyAccount.class);
        assertEquals("Mrs. Asha Patel", text(account, R.id.txtname));
        assertEquals("91-9876543210", text(account, R.id.txtMobile));
        assertEquals("asha@example.com", text(account, R.id.txtemail));
        assertEquals("12 Lake Road, Pune", text(account, R.id.txtaddress));
        assertEquals("India", text(account, R.id.txtcountry));
        // The verification labels are filled in after the screen appears, so the test waits rather
        // than checking once.
        waitUntil(() -> isTick(account, R.id.lbl_email_verify) && isTick(account, R.id.lbl_mobile_verify));

        account.findViewById(R.id.btnsignout).performClick();
        AlertDialog sure = shownDialog();
        assertEquals(context.getString(R.string.are_u_signout), message(sure));
        // Confirming sign-out empties the stored login, starts Home and finishes the account
        // screen; the three assertions below check each of these.
        ok(sure);
        assertEquals(0, new BhajProfileDBAdapter(context).fetchlogin().getCount());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }

    @Test
    public void verifiesMobileByCodeAndEmailByLink() throws Exception {
        // Mina's row has both verification flags set to "False", so MyAccount shows Verify labels
        // instead of ticks.
        signInMina();
        Activity account = start(MyAccount.class);
        TextView mobileLabel = account.findViewById(R.id.lbl_mobile_verify);
        waitUntil(mobileLabel::isShown);
        assertEquals("Verify", mobileLabel.getText().toString());
        mobileLabel.performClick();
        Activity verify = follow();
        assertTrue(verify instanceof VerifyUserAccount);
        // The mobile number is shown as "+" country code "-" number, built from the row's "91" and
        // "9123456780".
        assertEquals("+91-9123456780", text(verify, R.id.txt_mobile));

        verify.findViewById(R.id.lbl_mobile_verify).performClick();
        AlertDialog sent = shownDialog();
        assertEquals(context.getString(R.string.verify_sms_Sent), message(sent));
        ok(sent);
        // The code typed is exactly the one recorded in the SMS to that number, so the check has
        // to succeed.
        enterCode(shownDialog(), sent("sms to +91-9123456780"));
        waitUntil(() -> isTick(verify, R.id.lbl_mobile_verify));

        verify.findViewById(R.id.lbl_email_verify).performClick();
        AlertDialog mailed = shownDialog();
        assertEquals(context.getString(R.string.verify_email_Sent), message(mailed));
        ok(mailed);
        openLink(sent("mail to mina@example.com"));
        Activity check = follow();
        AlertDialog verified = shownDialog();
        assertEquals(context.getString(R.string.email_verified_message), message(verified));
        assertTrue(check.findViewById(R.id.verified_btn).isShown());
        ok(verified);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());

        // Opening a fresh MyAccount shows that both verifications were stored, not just shown on
        // VerifyUserAccount.
        Activity again = start(MyAccount.class);
        waitUntil(() -> isTick(again, R.id.lbl_email_verify) && isTick(again, R.id.lbl_mobile_verify));
    }

    @Test
    public void wrongCodeWrongLinkAndUsedLinkAreRefused() throws Exception {
        signInMina();
        // Both flags are "False" here, so both labels start as Verify.
        Activity verify = start(VerifyUserAccount.class, new Intent().putExtra("uemail", "mina@example.com")
                .putExtra("mob_coun_code", "91").putExtra("mobileno", "9123456780").putExtra("sms_to_country", "True")
                .putExtra("everify", "False").putExtra("mverify", "False"));
        verify.findViewById(R.id.lbl_mobile_verify).performClick();
        // The first dialog only reports that the SMS was sent; the code entry dialog comes after
        // it.
        ok(shownDialog());
        AlertDialog codeDialog = shownDialog();
        // This picks a code that is sure to differ from the one sent: "1111" when the sent code is
        // "0000", and "0000" otherwise.
        enterCode(codeDialog, sent("sms to +91-9123456780").equals("0000") ? "1111" : "0000");
        AlertDialog refused = shownDialog();
        assertEquals("The code is not correct.", message(refused));
        ok(refused);
        // After cancelling, the label still reads Verify, so a wrong code leaves the mobile
        // unverified.
        codeDialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Verify", text(verify, R.id.lbl_mobile_verify));

        verify.findViewById(R.id.lbl_email_verify).performClick();
        ok(shownDialog());
        String link = sent("mail to mina@example.com");
        // Only the value of the verify parameter is changed; for example "...verify=ab12" becomes
        // "...verify=WRONG" and the rest of the link stays the same.
        openLink(link.replaceAll("verify=\\w+", "verify=WRONG"));
        Activity wrong = follow();
        AlertDialog invalid = shownDialog();
        assertEquals(context.getString(R.string.invalid_verlink_resnd), message(invalid));
        assertTrue(wrong.findViewById(R.id.btnresend).isShown());
        ok(invalid);

        // The real link still works after a wrong attempt; nextStarted then takes the Home start
        // that follows the OK.
        openLink(link);
        follow();
        ok(shownDialog());
        nextStarted();
        openLink(link); // used a second time
        follow();
        // A second use of the same link gets the already-verified message, not the success or the
        // invalid-link message.
        assertEquals(context.getString(R.string.email_already_verified_message), message(shownDialog()));
    }

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() throws Exception {
        signIn();
        Activity account = start(MyAccount.class);
        account.findViewById(R.id.btnchange).performClick();
        Activity change = follow();
        assertTrue(change instanceof ChangePassword);

        type(change, R.id.txtoldpass, "secret1");
        type(change, R.id.txtnewpass, "newsecret");
        type(change, R.id.txtpassword, "newsecret");
        change.findViewById(R.id.btncontinue).performClick();
        AlertDialog changed = shownDialog();
        assertEquals(context.getString(R.string.pass_change_sucess), message(changed));
        ok(changed);
        assertTrue(change.isFinishing());
        String log = server.requests.toString(); // the passwords travel in the request body, not the URL
        // The whole request log is the assertion message, so a failure shows where a password
        // appeared.
        assertFalse(log, log.contains("secret1") || log.contains("newsecret"));

        // Signing in with the new password shows that the server stored it, not just that the
        // dialog appeared.
        Activity password = start(EnterPassword.class, new Intent().putExtra("uemail", "asha@example.com"));
        type(password, R.id.txtpassword, "newsecret");
        password.findViewById(R.id.btncontinue).performClick();
        waitUntil(password::isFinishing); // signed in
    }

    @Test
    public void wrongOldPasswordAndMismatchedNewPasswordsAreRefused() throws Exception {
        signIn();
        Activity change = start(ChangePassword.class, new Intent().putExtra("uemail", "asha@example.com"));
        type(change, R.id.txtoldpass, "secret1");
        type(change, R.id.txtnewpass, "newsecret");
        // The confirmation "other" differs from "newsecret", so the screen refuses with a toast.
        type(change, R.id.txtpassword, "other");
        change.findViewById(R.id.btncontinue).performClick();
        assertEquals(context.getString(R.string.enter_new_confirm_password), ShadowToast.getTextOfLatestToast());

        // txtnewpass still holds "newsecret" from before, so retyping only the confirmation makes
        // the pair match, leaving the wrong current password as the only fault; it is refused with
        // a dialog and the screen stays open.
        type(change, R.id.txtoldpass, "wrong");
        type(change, R.id.txtpassword, "newsecret");
        change.findViewById(R.id.btncontinue).performClick();
        assertEquals("The current password is not correct.", message(shownDialog()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void editsTheProfileWithACroppedPictureThatIsUploaded() throws Exception {
        signIn();
        Activity account = start(MyAccount.class);
        account.findViewById(R.id.btneditprofile).performClick();
        Activity edit = follow();
        assertTrue(edit instanceof EditProfile);
        assertEquals("Asha", text(edit, R.id.txtfname));

        // Both permissions are granted up front, so tapping the picture goes straight to the
        // chooser instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit.findViewById(R.id.img_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Pick from Gallery
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Returning a media content Uri from the gallery makes EditProfile start the crop step,
        // whose intent is read next.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        String cropped = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // A 20×20 PNG is written to the path the crop was told to write to, so its size can be
        // traced through to the upload.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(cropped));
        // the crop's file as a plain path: Robolectric's legacy graphics cannot decode a file:// Uri at SDK 35
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(cropped)));

        type(edit, R.id.txtfname, "Asha Rani");
        // Saving updates the local row and uploads the picture; both are checked below.
        edit.findViewById(R.id.btncontinue).performClick();
        AlertDialog saved = shownDialog();
        assertEquals(context.getString(R.string.profile_sucess_update), message(saved));
        ok(saved);
        Cursor login = new BhajProfileDBAdapter(context).fetchlogin();
        assertEquals("Asha Rani", login.getString(login.getColumnIndex("first_name")));
        String picture = login.getString(login.getColumnIndex("profilepic"));
        // The row's profilepic is a file name served under /account/profileimgs/, and reading it
        // back at width 20 shows that the cropped image was uploaded at its own size.
        BufferedImage uploaded = ImageIO.read(new URL(server.url() + "/account/profileimgs/" + picture));
        assertEquals(20, uploaded.getWidth());

        Activity shown = start(MyAccount.class);
        // The shown name joins title, first name and last name: "Mrs." + "Asha Rani" + "Patel".
        assertEquals("Mrs. Asha Rani Patel", text(shown, R.id.txtname));
        ImageView photo = shown.findViewById(R.id.img_profile);
        // The photo loads asynchronously, so the test waits until it is a bitmap that is 20 pixels
        // wide.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 20);
    }

    @Test
    public void aLargeCameraPhotoIsScaledDownBeforeTheCrop() throws Exception {
        signIn();
        Activity edit = start(EditProfile.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit.findViewById(R.id.img_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Capture from Camera
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera is told to save to this Uri, so the test writes a 2000×1600 JPEG there
        // through the content resolver.
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(taken)) { // as the camera saves it
            ImageIO.write(new BufferedImage(2000, 1600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result intent is empty because the picture is found through the Uri given earlier,
        // not through the result.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // 2000×1600 halves to 1000×800, 500×400, 250×200 and then 125×100; one more halving would
        // give 62×50, under 70, so the sampling stops at 16.
        BufferedImage shown = ImageIO.read(context.getContentResolver().openInputStream(crop.getData()));
        assertEquals(125, shown.getWidth()); // halved while each half keeps 70 pixels: 2000 / 16
    }

    /**
     * insertlogin takes title, an empty field, first name, last name, address, country, country
     * code, mobile, two verification flags (both "False") and email.
     */
    private void signInMina() {
        new BhajProfileDBAdapter(context).insertlogin("Miss.", "", "Mina", "Desai", "7 Park Lane, Vadodara",
                "India", "91", "9123456780", "False", "False", "mina@example.com");
    }

    /**
     * A label counts as ticked only when it is visible, has no text, and its background was
     * created from correct_sign; a Verify label has text, so it fails this check.
     */
    private static boolean isTick(Activity screen, int id) {
        TextView label = screen.findViewById(id);
        return label.isShown() && label.getText().length() == 0
                && shadowOf(label.getBackground()).getCreatedFromResId() == R.drawable.correct_sign;
    }
}
