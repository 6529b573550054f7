/*
 * Shows the signed-in user's profile in an editable form and saves changes to the server. onCreate
 * fills the form from the local profile store, wires country and dialling-code pickers, and sets
 * up the save button. A photo change runs opendialog, then the camera or gallery, then
 * onActivityResult, beginCrop or beginCropCallery, the square crop, and finally handleCrop, which
 * shows the crop in both image views. On save, the fields are checked and EditProfileAsyncTask
 * sends them to the server; on success it updates the local store and uploads the photo bytes left
 * in profileimage. The camera target is held in imageUri and the no-photo placeholder in res, and
 * both are shared between these steps.
 */
package quarolor.hymnapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Adds its own layout to the parent activity's nav_host_fragment container and reuses the
 * inherited toolbar, so it relies on the view hierarchy the parent builds.
 */
public class EditProfile extends  MainActivity {

    Spinner titlespin;
    EditText txtfname,txtlname,txtMobile,txtaddress;
    TextView txtMobileCode,txtcountry,txtemail;
    ProgressDialog progressDialog;
    /**
     * Titles shown in the spinner; the saved title is matched to these by exact text, and the
     * chosen position maps back through this array when saving, so order and spelling must match
     * stored values.
     */
    String[] title_spin={"Dr.","Mr.","Mrs.","Miss.","Prof."};
    CircleImageView img_profile;
    /**
     * MediaStore entry that the camera writes into; opendialog sets it before launching the
     * camera, and onActivityResult reads it, so it must still be set when the camera returns.
     */
    Uri imageUri;
    ImageView red_profile;
    String[] listItems,countrynames,countrycodes;
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 3;
    /**
     * No-photo placeholder, compared by reference (not by content) with red_profile's drawable to
     * decide whether a photo exists to offer for removal or to upload.
     */
    Drawable res;
    /**
     * PNG bytes of the photo to upload; filled on the save click just before the task starts and
     * read in doInBackground, where null sends pic=False and skips the upload.
     */
    byte[] profileimage = null;

    /**
     * Every loading, empty-URL and failure state shows the placeholder circle; caching is off, and
     * EXIF orientation is applied when the server image is shown.
     */
    DisplayImageOptions options= new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.profile_circle) // resource or drawable
            .showImageForEmptyUri(R.drawable.profile_circle) // resource or drawable
            .showImageOnFail(R.drawable.profile_circle) // resource or drawable
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    ImageLoader imageLoader=ImageLoader.getInstance();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // This class never calls setContentView, so the nav_host_fragment container and toolbar
        // used below must already exist after the parent's onCreate.
        super.onCreate(savedInstanceState);

        // The shared loader must be initialised before the displayImage calls that prefill the
        // photo further down.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        imageLoader.init(config);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and inserted at index 0, so the form sits beneath any children
        // already in the container.
        View contentView = inflater.inflate(R.layout.editprofile, null, false);

        FrameLayout fl = (FrameLayout) findViewById(R.id.nav_host_fragment);
        fl.addView(contentView, 0);
        txtfname = (EditText) findViewById(R.id.txtfname);
        txtlname = (EditText) findViewById(R.id.txtlname);
        txtMobileCode =(TextView) findViewById(R.id.txtMobileCode);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtemail = (TextView) findViewById(R.id.txtemail);
        txtaddress = (EditText) findViewById(R.id.txtaddress);
        txtcountry = (TextView) findViewById(R.id.txtcountry);
        titlespin = (Spinner) findViewById(R.id.titlespin);
        final Button btncontinue = (Button) findViewById(R.id.btncontinue);

        img_profile = (CircleImageView) findViewById(R.id.img_profile);
        red_profile=(ImageView)findViewById(R.id.red_profile);

        // Resolved by name at runtime; this one instance becomes res, the marker every "no photo"
        // comparison checks against.
        int imageResource = getResources().getIdentifier("drawable/profile_circle", null, getPackageName());
        res = getResources().getDrawable(imageResource);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (EditProfile.this, android.R.layout.simple_spinner_item,title_spin);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        titlespin.setAdapter(dataAdapter);

        BhajProfileDBAdapter bhajProfileDBAdapter=new BhajProfileDBAdapter(EditProfile.this);
        // A null cursor skips all prefill and leaves the form empty; columns are read without
        // moving the cursor, so fetchlogin must return one already placed on the profile row.
        Cursor cp= bhajProfileDBAdapter.fetchlogin();

        if(cp != null)
        {
            String profilepic = cp.getString(cp.getColumnIndex("profilepic"));
            String user_title = cp.getString(cp.getColumnIndex("user_title"));
            String first_name = cp.getString(cp.getColumnIndex("first_name"));
            String last_name = cp.getString(cp.getColumnIndex("last_name"));
            String uaddress = cp.getString(cp.getColumnIndex("uaddress"));
            String country = cp.getString(cp.getColumnIndex("country"));
            String mob_coun_code = cp.getString(cp.getColumnIndex("mob_coun_code"));
            String mobileno = cp.getString(cp.getColumnIndex("mobileno"));
            String uemail = cp.getString(cp.getColumnIndex("uemail"));
            String everify = cp.getString(cp.getColumnIndex("everify"));
            cp.getString(cp.getColumnIndex("mverify"));
            // Keeps the last index whose text equals the stored title, and defaults to 0 when
            // nothing matches; for example, a stored "Mrs." selects position 2, and an unknown
            // title selects "Dr.".
            int x=0;
            for(int i=0;i<title_spin.length;i++)
            {
                if(title_spin[i].equals(user_title))
                {
                    x=i;
                }
            }
            titlespin.setSelection(x);
            txtfname.setText(first_name);
            txtlname.setText(last_name);
            txtaddress.setText(uaddress);
            txtcountry.setText(country);
            txtMobileCode.setText(mob_coun_code);
            txtMobile.setText(mobileno);
            txtemail.setText(uemail);

            // A non-empty file name is appended to the server's profile image path and loaded into
            // both views; an empty one sets red_profile to res, so the remove option stays hidden
            // and no photo is uploaded.
            if(!profilepic.equals(""))
            {
                String urlimage=GlobalData.URLDomain + "/account/profileimgs/" + profilepic;
                imageLoader.displayImage(urlimage, img_profile, options);
                imageLoader.displayImage(urlimage, red_profile, options);
            }
            else
            {
                red_profile.setImageDrawable(res);
            }

            // When the stored everify value is exactly "False", the dialling code and mobile
            // number are locked and cannot be edited here.
            if(everify.equals("False"))
            {
                txtMobileCode.setEnabled(false);
                txtMobile.setEnabled(false);
            }
            cp.close();


        }

        listItems=getResources().getStringArray(R.array.country_names);

        final AlertDialog.Builder mBuilder= new AlertDialog.Builder(EditProfile.this);
        mBuilder.setTitle(getResources().getString(R.string.select_country));
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                txtcountry.setText(listItems[i]);
                dialogInterface.dismiss();

            }
        });

        // Both pickers index country_names and country_codes in parallel, so country_names needs
        // at least as many entries as country_codes; an entry with code 44 shows as "Name (+44)".
        List<String> mob_code_items = new ArrayList<String>();
        List<String> country_items = new ArrayList<String>();
        countrynames=getResources().getStringArray(R.array.country_names);
        countrycodes=getResources().getStringArray(R.array.country_codes);
        for (int i = 0; i < countrycodes.length; i++) {
            mob_code_items.add(new String(countrynames[i] + " (+"+countrycodes[i]+")"));
            country_items.add(new String(countrynames[i]));
        }
        final CharSequence[] mobcodeitems = mob_code_items.toArray(new CharSequence[mob_code_items.size()]);
        final CharSequence[] countryitems = country_items.toArray(new CharSequence[country_items.size()]);

        txtMobileCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AlertDialog.Builder(EditProfile.this)
                        .setTitle("Select country code")
                        .setSingleChoiceItems(mobcodeitems, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Only the bare code is stored, without the plus shown in the
                                // list, and the dialog index is used directly on countrycodes
                                // because the list was built in that order.
                                txtMobileCode.setText(countrycodes[whichButton].toString());
                                // Picking a dialling code fills the country only when none is set
                                // yet, so an existing country choice is never overwritten.
                                if(txtcountry.getText().toString().equals(""))
                                {
                                    txtcountry.setText(countrynames[whichButton].toString());
                                }
                                dialog.dismiss();

                            }
                        })

                        .create()
                        .show();
            }
        });

        txtcountry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AlertDialog.Builder(EditProfile.this)
                        .setTitle("Select Country")
                        .setSingleChoiceItems(countryitems, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                txtcountry.setText(countrynames[whichButton].toString());
                                dialog.dismiss();

                            }
                        })

                        .create()
                        .show();
            }
        });

        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtemail.getText().toString().trim();

                // Checks run in order: network, first name, last name, then code and number
                // together; only the first failure is reported, and a field holding only spaces
                // passes because the test is against the untrimmed empty string.
                if(isNetworkAvailable()) {
                    if(txtfname.getText().toString().equals("")) {
                        Toast toast= Toast.makeText(EditProfile.this, getResources().getString(R.string.enter_fname), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else if(txtlname.getText().toString().equals("")) {
                        Toast toast= Toast.makeText(EditProfile.this, getResources().getString(R.string.enter_lname), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else if(txtMobileCode.getText().toString().equals("") || txtMobile.getText().toString().equals(""))
                    {
                        Toast toast= Toast.makeText(EditProfile.this, getResources().getString(R.string.enter_mobnumber), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        // Only the exact res instance counts as no photo; any other drawable is
                        // cast to BitmapDrawable and re-encoded as lossless PNG, so a server photo
                        // shown at load time is sent again too.
                        if(red_profile.getDrawable() != res) {
                            BitmapDrawable drawable = (BitmapDrawable) red_profile.getDrawable();
                            Bitmap bitmap = drawable.getBitmap();
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                            profileimage = bytes.toByteArray();

                        }
                        else
                        {
                            profileimage=null;
                        }
                        // Starts the save task, which reads the form fields and profileimage from
                        // its background thread.
                        new EditProfileAsyncTask().execute();
                    }
                }else
                {
                    Toast.makeText(EditProfile.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }

            }
        });

        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // the camera permission is only asked for once storage is granted
                if(isStoragePermissionGranted() && isCameraPermissionGranted())
                {

                    // Each permission check asks the user and returns false when the permission is
                    // missing, so the photo dialog opens only on a tap where both are already
                    // granted.
                    opendialog();

                }

            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.editprofile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow runs the same path as the system back button, leaving without saving.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

    }


    /**
     * Builds a non-cancellable chooser with camera, gallery and, when a photo is present, remove;
     * choices are matched by their label text, so the labels added here and the tests below must
     * stay identical.
     */
    private void opendialog() {
        AlertDialog.Builder alertdialog=new AlertDialog.Builder(EditProfile.this);
        alertdialog.setTitle("Select Photo");
        alertdialog.setCancelable(false);
        final ArrayAdapter arrayAdapter=new ArrayAdapter(EditProfile.this,android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Capture from Camera");
        arrayAdapter.add("Pick from Gallery");
        if(red_profile.getDrawable() != res) {
            arrayAdapter.add("Remove Photo");
        }


        alertdialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        alertdialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String stritem = (String) arrayAdapter.getItem(which);
                if (stritem.equals("Capture from Camera")) {
                    // Inserts an empty entry in external MediaStore images to get a URI, then asks
                    // the camera to write the full-size picture there instead of returning a
                    // thumbnail.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                    dialog.dismiss();

                } else if (stritem.equals("Pick from Gallery")) {
                    Intent intent;
                    // Both branches start a chooser with request code PICK_FROM_GALLERY:
                    // ACTION_PICK below API 19 and ACTION_GET_CONTENT from 19 upward.
                    if (Build.VERSION.SDK_INT < 19) {
                        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");

                        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_GALLERY);
                    } else {
                        intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_GALLERY);
                    }
                    dialog.dismiss();
                } else if(stritem.equals("Remove Photo")) {
                    // Putting back the res instance makes the next save send pic=False and no
                    // image bytes.
                    img_profile.setImageDrawable(res);
                    red_profile.setImageDrawable(res);
                    dialog.dismiss();
                }
            }
        });


        alertdialog.show();
    }

    /**
     * Crops the picked gallery URI directly into a square; every crop writes the same cache file
     * named cropped, replacing the previous one.
     */
    private void beginCropCallery(Uri source) {
        Uri destUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Log.d("destination_uri",String.valueOf(destUri));
        Crop.of(source, destUri).asSquare().start(EditProfile.this);
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column of the first row; a
     * missing cursor or column throws, and the camera branch of onActivityResult turns that into a
     * toast.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor mCursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            mCursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = mCursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            mCursor.moveToFirst();
            return mCursor.getString(column_index);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Camera images go through a file path first: the path is found with the API 11 to 18 helper
     * or the generic query, then decoded small and upright, saved as a new MediaStore image, and
     * that new URI is cropped into the shared cropped file.
     */
    private void beginCrop(Uri source) {
        Uri destUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 18) {
            Crop.of(getImageUri(EditProfile.this,decodeFile(RealPathUtil.getRealPathFromURI_API11to18(EditProfile.this, source))), destUri).asSquare().start(EditProfile.this);
        }else{
            Crop.of(getImageUri(EditProfile.this,decodeFile(getRealPathFromURI(EditProfile.this, source))), destUri).asSquare().start(EditProfile.this);
        }
    }
    /**
     * Saves the bitmap as a new gallery image titled "Title" and returns the parsed URI string
     * that insertImage gives back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * The two lookups by id return the same views as img_profile and red_profile.
     */
    private void handleCrop(int resultCode, Intent result) {

        ImageView btn_addphoto = (ImageView) findViewById(R.id.img_profile);
        ImageView umImage = (ImageView) findViewById(R.id.red_profile);

        // Resetting both views to res first clears the URI the ImageView remembers, so setImageURI
        // reloads even though every crop reuses the same file name; it also makes red_profile
        // differ from res, so the next save uploads the crop.
        if (resultCode == RESULT_OK) {
            img_profile.setImageDrawable(res);
            red_profile.setImageDrawable(res);
            btn_addphoto.setImageURI(Crop.getOutput(result));
            umImage.setImageURI(Crop.getOutput(result));

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(EditProfile.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /// decodes image and rotates it by its EXIF orientation

    public Bitmap decodeFile(String filePath) {
        // Returns null for a null path, and also for any decode or EXIF failure, through the catch
        // below.
        Bitmap bitmap = null;

        if (filePath == null) {
            return null;
        }
        try {

            // First pass reads only the image size, without allocating pixels.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);
            int width, height;

            width = o.outWidth;
            height = o.outHeight;

            // Halves while both halves stay at least 70 pixels; for 1000x800 the steps give
            // 500x400, 250x200 and 125x100, then 62 stops the loop, so scale is 8.
            int scale = 1;

            while (true) {

                if (width / 2 < 70 || height / 2 < 70)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(filePath, o2);
            // Rotating Bitmap
            ExifInterface exif = new ExifInterface(filePath);
            // EXIF orientation codes 3, 6 and 8 mean rotate by 180, 90 and 270 degrees clockwise;
            // any other value returns the bitmap unrotated.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("ExifInteface .........", "rotation =" + rotation);
            Log.e("orientation", "" + rotation);
            Matrix matrix = new Matrix();
            if (rotation == 3) {
                matrix.postRotate(180);
                Log.e("in orientation", "" + rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                return bitmap;
            } else if (rotation == 6) {

                matrix.postRotate(90);
                Log.e("in orientation", "" + rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                return bitmap;
            } else if (rotation == 8) {
                matrix.postRotate(270);
                Log.e("in orientation", "" + rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                return bitmap;
            }

            return bitmap;

        } catch (Exception e) {

            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Results are routed by request code, and only RESULT_OK results are handled; a cancelled
        // camera, gallery or crop does nothing.
        super.onActivityResult(requestCode, resultCode, result);
        Log.d("requestCode",String.valueOf(requestCode));
        Log.d("PICK_FROM_GALLERY",String.valueOf(PICK_FROM_GALLERY));

        // Only the camera branch is wrapped, because its path lookup and decode can throw, or
        // yield a null bitmap that fails when compressed.
        if(requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK)
        {
            try {
                beginCrop(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditProfile.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode ==PICK_FROM_GALLERY && resultCode == RESULT_OK) {
            // Gallery results carry their URI in the returned intent, unlike the camera, which
            // wrote to imageUri.
            beginCropCallery(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Crop.REQUEST_CROP is the request code the crop library starts its screen with.
            handleCrop(resultCode, result);
        }
    }

    /**
     * From API 23, returns true only when already granted; otherwise it starts a runtime request
     * with code 1 and returns false at once, before the user answers.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("","Permission is granted");
                return true;
            } else {

                Log.v("","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("","Permission is granted");
            return true;
        }
    }

    /**
     * Same pattern as the storage check, for the camera, also using request code 1.
     */
    public boolean isCameraPermissionGranted() {

        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("","Permission is granted");
                return true;
            } else {

                Log.v("","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("","Permission is granted");
            return true;
        }
    }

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
     * Runs the profile save off the UI thread, shows a progress dialog meanwhile, and reports the
     * outcome in dialogs posted back to the UI thread.
     */
    private class EditProfileAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditProfile.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // The user can dismiss the spinner with back, but not by tapping outside; the request
            // carries on either way.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                // Tells the server whether a photo upload follows; the value is "True" exactly
                // when profileimage holds bytes.
                String isphotoExits="False";
                if(profileimage != null)
                {
                    isphotoExits="True";
                }

                // Every field is trimmed and URL-encoded into a GET query; the title is taken from
                // title_spin at the spinner's position, and getlang supplies the leading
                // parameters as given.
                URL url = new URL(GlobalData.URLDomain + "/app-services/edit_profile.aspx?"+getlang()+"&utitle=" + URLEncoder.encode(title_spin[titlespin.getSelectedItemPosition()]) +
                        "&fname=" + URLEncoder.encode(txtfname.getText().toString().trim()) + "&lname=" + URLEncoder.encode(txtlname.getText().toString().trim()) +
                        "&uaddress=" + URLEncoder.encode(txtaddress.getText().toString().trim()) + "&country=" + URLEncoder.encode(txtcountry.getText().toString().trim()) +
                        "&mobcode=" + URLEncoder.encode(txtMobileCode.getText().toString().trim()) + "&mobno=" + URLEncoder.encode(txtMobile.getText().toString().trim()) +
                        "&email=" + URLEncoder.encode(txtemail.getText().toString().trim())+"&pic="+isphotoExits);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc;
                // The stream is closed as soon as parsing ends, even when parsing throws.
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                doc.getDocumentElement().normalize();
                // Only the first HymnEditProfile element is read; a reply without one ends the
                // task with no dialog or toast.
                NodeList fileList = doc.getElementsByTagName("HymnEditProfile");
                if (fileList.getLength() > 0) {
                    Element eElement = (Element) fileList.item(0);
                    // Sucess, FailCode and Message must each be present, or item(0) is null and
                    // the catch shows the generic error toast.
                    String Sucess = eElement.getElementsByTagName("Sucess").item(0).getTextContent();
                    eElement.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message=eElement.getElementsByTagName("Message").item(0).getTextContent();
                    // Only the text "True", ignoring surrounding spaces, counts as success;
                    // anything else shows the server's Message in a dialog.
                    if(Sucess.trim().equals("True"))
                    {
                        String mverify = eElement.getElementsByTagName("mverify").item(0).getTextContent();
                        String profilepic = eElement.getElementsByTagName("profilepic").item(0).getTextContent();
                        BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(EditProfile.this);
                        // The local profile row is updated with the form values plus the server's
                        // mverify and profilepic, so the next screen load shows what was saved.
                        bhajProfileDBAdapter.updatelogin(title_spin[titlespin.getSelectedItemPosition()].toString(), profilepic,
                                txtfname.getText().toString().trim(), txtlname.getText().toString().trim(),
                                txtaddress.getText().toString().trim(), txtcountry.getText().toString().trim(),
                                txtMobileCode.getText().toString().trim(), txtMobile.getText().toString().trim(),
                                mverify);


                        // The photo upload runs after the local update and passes the profilepic
                        // value the server returned, with a description built from the first name.
                        if (profileimage != null) {
                            ByteArrayInputStream in = new ByteArrayInputStream(profileimage);
                            String description = "Photo of " + txtfname.getText().toString().trim();
                            HttpFileUpload hfu = new HttpFileUpload(GlobalData.URLDomain + "/app-services/UploadProfileImage.aspx", profilepic, description);

                            hfu.Send_Now(in);

                        }

                        // Dialogs must be created on the UI thread; pressing OK here also closes
                        // this screen.
                        EditProfile.this.runOnUiThread(new Runnable() {
                            public void run() {

                                AlertDialog alertdialog = new AlertDialog.Builder(EditProfile.this).create();
                                alertdialog.setCanceledOnTouchOutside(false);
                                alertdialog.setMessage(getResources().getString(R.string.profile_sucess_update));
                                alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                alertdialog.show();
                            }
                        });
                    }
                    else
                    {
                        EditProfile.this.runOnUiThread(new Runnable() {
                            public void run() {

                                AlertDialog alertdialog = new AlertDialog.Builder(EditProfile.this).create();
                                alertdialog.setCanceledOnTouchOutside(false);
                                alertdialog.setMessage(Message);
                                alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertdialog.show();
                            }
                        });
                    }

                }
            }
            catch (final Exception e)
            {
                // Any failure, from network and parsing to a missing tag or the upload, lands here
                // as one generic toast, and no details are shown to the user.
                e.printStackTrace();
                EditProfile.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(EditProfile.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }


        protected void onPostExecute(Void result)
        {
            // Guarded because the user may already have dismissed the cancellable progress dialog.
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }


    }
}
