/*
 * Shows a photo gallery inside the content frame inherited from MainActivity. It builds lists of
 * drawable resource ids and shows two of them in two-column grids. Tapping either of the two
 * single portraits, or any grid cell, opens SlideshowDialogFragment with the matching list under
 * "images" and the start index under "position". All lists are filled in onCreate before any touch
 * can reach the listeners that read them. The toolbar arrow acts as back, and a share item sends a
 * plain-text link through a chooser.
 */
package quarolor.hymnapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ImageGallery extends MainActivity {
    RecyclerView satgurugallery, matagallery;
    SatguruGalleryAdapter satguruGalleryAdapter;
    MataGalleryAdapter mataGalleryAdapter;
    /**
     * Each list holds drawable resource ids in display order; babaimgz and kakaimgz hold one image
     * each for the two portraits, while satguruimgz and mataimgz back the grids and their
     * slideshows.
     */
    ArrayList<Integer> kakaimgz, satguruimgz, mataimgz, babaimgz;
    ImageView satguru, kaka;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be inserted by hand below; no layout here calls
        // setContentView.
        @SuppressLint("InflateParams") View galleryView = inflater.inflate(R.layout.activity_image_gallery, null, false);
        // Nothing in this class sets a content view, so this lookup relies on super.onCreate
        // having already built the window holding the frame.
        FrameLayout content = findViewById(R.id.nav_host_fragment);
        // Index 0 makes the gallery the first child of the frame, so it is drawn beneath any views
        // already in it.
        content.addView(galleryView, 0);

        satguru = galleryView.findViewById(R.id.satguru);
        kaka = galleryView.findViewById(R.id.kaka);

        satgurugallery = galleryView.findViewById(R.id.satguruimgallery);
        matagallery = galleryView.findViewById(R.id.mataimgallery);

        babaimgz = new ArrayList<>();
        kakaimgz = new ArrayList<>();
        satguruimgz = new ArrayList<>();
        mataimgz = new ArrayList<>();

        babaimgz.add(R.drawable.babajimaharaj);
        satguru.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View sv, MotionEvent se) {
                // a tap: take the touch when it starts, open the slideshow when the finger lifts
                if (se.getAction() != MotionEvent.ACTION_UP) return se.getAction() == MotionEvent.ACTION_DOWN;
                // The list has a single entry, so the slideshow always starts at index 0.
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", babaimgz);
                bundle.putInt("position", 0);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                // show commits the transaction itself, which is why no commit call follows; every
                // launcher in this class uses the same "slideshow" tag.
                newFragment.show(ft, "slideshow");
                return false;
            }
        });

        kakaimgz.add(R.drawable.kaka_photo);
        kaka.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View sv, MotionEvent se) {
                // a tap: take the touch when it starts, open the slideshow when the finger lifts
                if (se.getAction() != MotionEvent.ACTION_UP) return se.getAction() == MotionEvent.ACTION_DOWN;
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", kakaimgz);
                bundle.putInt("position", 0);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
                // Returning false on the lift leaves the event free for other handling after the
                // dialog is opened.
                return false;
            }
        });

        // The order of adds is the grid order and the slideshow order; a cell's position is an
        // index into this same list.
        satguruimgz.add(R.drawable.girnar_1st);
        satguruimgz.add(R.drawable.girnar_2nd);
        satguruimgz.add(R.drawable.girnar_3rd);
        satguruimgz.add(R.drawable.girnar_4th);
        satguruimgz.add(R.drawable.girnar_5th);
        satguruimgz.add(R.drawable.girnar_6th);
        satguruimgz.add(R.drawable.girnar_7th);
        satguruimgz.add(R.drawable.girnar_8th);
        satguruimgz.add(R.drawable.girnar_9th);
        satguruimgz.add(R.drawable.girnar_10th);

        satguruimgz.add(R.drawable.girnar_11th);
        satguruimgz.add(R.drawable.girnar_14th);
        satguruimgz.add(R.drawable.girnar_15th);
        satguruimgz.add(R.drawable.girnar_16th);
        satguruimgz.add(R.drawable.girnar_17th);
        satguruimgz.add(R.drawable.girnar_18th);

        mataimgz.add(R.drawable.maa_1st);
        mataimgz.add(R.drawable.maa_3rd);
        mataimgz.add(R.drawable.maa_4th);
        mataimgz.add(R.drawable.maa_5th);
        mataimgz.add(R.drawable.maa_6th);
        mataimgz.add(R.drawable.maa_7th);

        mataimgz.add(R.drawable.maa_11th);
        mataimgz.add(R.drawable.maa_14th);
        mataimgz.add(R.drawable.maa_16th);
        mataimgz.add(R.drawable.maa_17th);
        mataimgz.add(R.drawable.maa_18th);

        mataimgz.add(R.drawable.mataone);
        mataimgz.add(R.drawable.matatwo);
        mataimgz.add(R.drawable.matathree);
        mataimgz.add(R.drawable.matafour);
        mataimgz.add(R.drawable.matafive);

        // The adapter and the slideshow bundle share one list object, so a tapped position maps
        // straight to the shown image: the third cell gives position 2, which is girnar_3rd.
        satguruGalleryAdapter = new SatguruGalleryAdapter(this, satguruimgz);
        // A span count of 2 fills cells row by row, so the 16 ids in each list make 8 rows.
        RecyclerView.LayoutManager satgurumanager = new GridLayoutManager(getApplicationContext(), 2 );
        satgurugallery.setLayoutManager(satgurumanager);
        satgurugallery.setItemAnimator(new DefaultItemAnimator());
        satgurugallery.setAdapter(satguruGalleryAdapter);

        mataGalleryAdapter = new MataGalleryAdapter(this, mataimgz);
        RecyclerView.LayoutManager matamanager = new GridLayoutManager(getApplicationContext(), 2 );
        matagallery.setLayoutManager(matamanager);
        matagallery.setItemAnimator(new DefaultItemAnimator());
        matagallery.setAdapter(mataGalleryAdapter);

        // Taps are caught by a touch listener on the RecyclerView rather than by the cell views;
        // onClick receives the tapped item view and its position.
        satgurugallery.addOnItemTouchListener(new SatguruGalleryAdapter.RecyclerTouchListener(getApplicationContext(), satgurugallery, new SatguruGalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                ImageView im = view.findViewById(R.id.thumbnail);
                Bundle bundle = new Bundle();
                // Passing satguruimgz here, not mataimgz, keeps the slideshow in step with the
                // grid that was tapped.
                bundle.putSerializable("images", satguruimgz);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        matagallery.addOnItemTouchListener(new MataGalleryAdapter.RecyclerTouchListener(getApplicationContext(), matagallery, new MataGalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Bundle bundle = new Bundle();
                // The same contract as the first grid, but with the list that backs this grid.
                bundle.putSerializable("images", mataimgz);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Set Toolbar title and back navigation
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_gallery));
        // The arrow is shown as up navigation, but the click listener below sends it to
        // onBackPressed, so it behaves like the system back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // toolbar is a field inherited from MainActivity.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The share item is switched on for this screen only; returning true lets the menu be
        // shown.
        menu.findItem(R.id.action_share).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // ACTION_SEND with a text/plain type lets any app that accepts shared text receive the
            // subject and message.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Gallery - Hymn Archive");
            String shareMessage= "\nView the Photo Gallery on Hymn Archive - Bhaav Samadhi Vichaar Samadhi.\n";
            shareMessage = shareMessage + "https://www.hymnarchive.example/gallery/";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // createChooser makes the system offer a picker each time rather than reusing a
            // default app.
            startActivity(Intent.createChooser(shareIntent, "Choose One"));
        }
        // Every item, share included, still reaches the parent, so its handling of the other menu
        // items is kept.
        return super.onOptionsItemSelected(item);
    }
}
