/*
 * Shows an animated satellite or weather GIF picked from a navigation drawer, with seek bars that
 * control playback. onCreate restores the chosen view, speed and zoom from SkySat24DBHandler,
 * works out a screen-fit scale and calls getCurrentImg. getCurrentImg starts SkySat24Service to
 * download the GIF when the stored time for that view is at least five minutes old; otherwise it
 * calls reloadGif to play the file already in the app's files directory. After a download, the
 * inner ResultReceiver calls reloadGif once progress reaches 100. A self-reposting Handler task
 * keeps the frame seek bar in step with playback, and speed and zoom changes go to the drawable or
 * view and are written back to the database.
 */
package com.mibeto.skysat24;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

public class SkySatActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    GifDrawable gifDrawable;
    GifImageButton gifView;
    NumberProgressBar progressBar;
    SeekBar seek;
    SeekBar zoomBar;
    SeekBar speedBar;
    ImageButton zoomBtn;
    ImageButton speedBtn;
    SkySat24DBHandler db;
    /**
     * Screen-fit factor set in onCreate. Every scale applied to gifView is this value times the
     * zoom factor, so zoom 0 shows the image at exactly this scale.
     */
    float multipler = 1.0F;
    /**
     * Speed bar position from 0 to 10, stored as a string. Playback rate is (speed + 10) / 10, so
     * 0 plays at 1.0x and 10 at 2.0x.
     */
    int speed = 1;
    /**
     * Zoom bar position from 0 to 40. The scale factor (zoom + 10) / 10 therefore runs from 1x to
     * 5x of multipler.
     */
    int zoom = 1;
    /**
     * View key. It must match one of the keys that getCurrentImg and reloadGif branch on, or
     * neither method loads anything.
     */
    String currentView = "VIS";
    /**
     * Copies of the drawable's frame index and frame count. The default of 20 is only used as the
     * seek bar maximum until a GIF has loaded.
     */
    int frame = 0;
    int noOfFrames = 20;
    /**
     * At most one of the speed and zoom bars is open at a time, and while either is shown the
     * frame seek bar is hidden and disabled.
     */
    Boolean zoomBarVis = false;
    Boolean speedBarVis = false;
    /**
     * True while the speed and zoom buttons are shown in place of the frame seek bar.
     */
    Boolean menuVisability = false;
    /**
     * Created on the main thread in onCreate, so the posted runnable updates views on the UI
     * thread.
     */
    Handler menuHandler;
    Runnable menuRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skysat);
        progressBar = findViewById(R.id.progress_bar);
        // The download receiver reports progress from 0 to 100, which matches this maximum. The
        // bar stays visible until a cached GIF is shown or the download reaches 100.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        seek = findViewById(R.id.seekBar);
        zoomBar = findViewById(R.id.seekBar2);
        // The zoom and speed controls start hidden and disabled. Only a tap on the GIF reveals the
        // buttons, and only the buttons reveal the bars.
        zoomBar.setEnabled(false);
        zoomBar.setVisibility(View.INVISIBLE);
        // A maximum of 40 caps the zoom at (40 + 10) / 10 = 5 times multipler.
        zoomBar.setMax(40);
        speedBtn = findViewById(R.id.ffwdBtn);
        zoomBtn = findViewById(R.id.zoomBtn);
        speedBtn.setEnabled(false);
        speedBtn.setVisibility(View.INVISIBLE);
        zoomBtn.setEnabled(false);
        zoomBtn.setVisibility(View.INVISIBLE);
        speedBar = findViewById(R.id.seekBar3);
        speedBar.setEnabled(false);
        speedBar.setVisibility(View.INVISIBLE);
        // A maximum of 10 caps the playback rate at (10 + 10) / 10 = 2.0x.
        speedBar.setMax(10);
        gifView = findViewById(R.id.gif);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        db = new SkySat24DBHandler(this);
        // Saved values are restored only when the table holds exactly one row. Any other count,
        // including zero, adds a default row with view "VIS", speed 1 (1.1x playback) and zoom 1
        // (1.1x scale). getCurrentImg later runs Long.parseLong on the stored time values, so they
        // must be numeric or it throws NumberFormatException.
        if(String.valueOf(db.getRowCount()).equals("1") && String.valueOf(db.getRowCount()) != null) {
            currentView = db.getProps().get("current");
            speed = Integer.parseInt(db.getProps().get("speed"));
            zoom = Integer.parseInt(db.getProps().get("zoom"));
        } else {
            db.addProps("VIS","1","1","111111","111111","111111","111111","111111","111111","111111","111111","111111");
            currentView = db.getProps().get("current");
            speed = Integer.parseInt(db.getProps().get("speed"));
            zoom = Integer.parseInt(db.getProps().get("zoom"));
        }
        // Portrait fits the width to 945 units: a 1080 px wide screen gives 1080 / 945 ≈ 1.143.
        // Landscape fits the height, less twice the status bar, to 765: a height of 1080 with a 63
        // px bar gives 954 / 765 ≈ 1.247.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            multipler = width / 945f;
        }
        else {
            // Returns 0 when the platform dimension is missing, and the height is then used in
            // full.
            int statusBarHeight = getStatusBarHeight();
            multipler = (height - statusBarHeight * 2) / 765f;
        }
        // Must run after multipler, speed and zoom are set, because reloadGif uses all three when
        // it applies scale and playback rate.
        getCurrentImg();

        // Handler to refresh seekBar
        menuHandler = new Handler();

        // Reads the live frame index and count when a drawable exists. setProgress from here is
        // not a user change, so the seek listener does not seek the GIF back to the frame it just
        // reported.
        menuRunnable = new Runnable() {
            @Override
            public void run() {
                if(gifDrawable != null) {
                    frame = gifDrawable.getCurrentFrameIndex();
                    noOfFrames = gifDrawable.getNumberOfFrames();
                }
                seek.setMax(noOfFrames);
                seek.setProgress(frame);
                // Reposts itself, so the bar tracks playback every 100 ms until onDestroy removes
                // it.
                menuHandler.postDelayed(this, 100);
            }
        };

        // Start the initial runnable task by posting through the handler
        menuHandler.post(menuRunnable);

        // OnChange for navigation SeekBar
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the animation. Progress set by the refresh task or
                // in code is ignored here.
                if(fromUser) {
                    if(gifDrawable != null) {
                        gifDrawable.seekToFrame(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing while the user drags stops playback from moving the frame under the
                // finger. Releasing restarts from the frame that was picked.
                if (gifDrawable != null) {
                    gifDrawable.stop();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (gifDrawable != null) {
                    gifDrawable.start();
                }
            }
        });

        // On Click Action for Gif Button
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap swaps the frame seek bar for the two buttons. The next tap
                // restores the seek bar.
                if(!menuVisability) {
                    menuVisability = true;
                    speedBtn.setEnabled(true);
                    speedBtn.setVisibility(View.VISIBLE);
                    zoomBtn.setEnabled(true);
                    zoomBtn.setVisibility(View.VISIBLE);
                    seek.setVisibility(View.INVISIBLE);
                    seek.setEnabled(false);
                }
                else {
                    // Hiding the buttons also closes any open bar and clears both flags, so the
                    // next tap shows only the buttons again.
                    menuVisability = false;
                    speedBtn.setEnabled(false);
                    speedBtn.setVisibility(View.INVISIBLE);
                    zoomBtn.setEnabled(false);
                    zoomBtn.setVisibility(View.INVISIBLE);
                    seek.setVisibility(View.VISIBLE);
                    seek.setEnabled(true);
                    zoomBar.setVisibility(View.INVISIBLE);
                    zoomBar.setEnabled(false);
                    zoomBarVis = false;
                    speedBar.setVisibility(View.INVISIBLE);
                    speedBar.setEnabled(false);
                    speedBarVis = false;
                }
            }
        });

        // Open Triangle (Speed)
        speedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Three cases. If the speed bar is open, it closes and the frame seek bar returns. If the
        // zoom bar is open, the two bars swap. Otherwise the frame seek bar is hidden and the
        // speed bar opens. Each path resets the bar to the saved speed.
        speedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedBarVis) {
                    speedBarVis = false;
                    seek.setVisibility(View.VISIBLE);
                    seek.setEnabled(true);
                    speedBar.setVisibility(View.INVISIBLE);
                    speedBar.setEnabled(false);
                    speedBar.setProgress(speed);
                } else {
                    if (zoomBarVis) {
                        zoomBar.setEnabled(false);
                        zoomBar.setVisibility(View.INVISIBLE);
                        zoomBarVis = false;
                        // This setProgress is programmatic, so the zoom listener's fromUser check
                        // keeps it from calling setZoom.
                        zoomBar.setProgress(zoom);
                    } else {
                        seek.setVisibility(View.INVISIBLE);
                        seek.setEnabled(false);
                    }
                    speedBarVis = true;
                    speedBar.setVisibility(View.VISIBLE);
                    speedBar.setEnabled(true);
                    speedBar.setProgress(speed);
                }
            }
        });

        // Mirrors the speed button. The zoom bar opens in place of the speed bar or the frame seek
        // bar, and a second press restores the frame seek bar.
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomBarVis) {
                    zoomBarVis = false;
                    seek.setVisibility(View.VISIBLE);
                    zoomBar.setVisibility(View.INVISIBLE);
                    zoomBar.setEnabled(false);
                    seek.setEnabled(true);
                    zoomBar.setProgress(zoom);
                } else {
                    if (speedBarVis) {
                        speedBar.setEnabled(false);
                        speedBar.setVisibility(View.INVISIBLE);
                        speedBarVis = false;
                    } else {
                        seek.setVisibility(View.INVISIBLE);
                        seek.setEnabled(false);
                    }
                    zoomBarVis = true;
                    zoomBar.setVisibility(View.VISIBLE);
                    zoomBar.setEnabled(true);
                    zoomBar.setProgress(zoom);
                }
            }
        });

        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setSpeed dereferences gifDrawable, so speed changes are ignored while no GIF is
                // loaded, for example during a download after navigation has cleared the drawable.
                if(fromUser) {
                    if(gifDrawable != null) {
                        setSpeed(speedBar.getProgress());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zoom changes are held back under the same condition, although setZoom itself
                // only touches the view and the database.
                if(fromUser) {
                    if(gifDrawable != null) {
                        setZoom(zoomBar.getProgress());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Example: with multipler 1.143 and newZoom 10, the scale is 1.143 × 20 / 10 ≈ 2.286. The
     * value is saved because reloadGif reads zoom from the database, not from this field.
     */
    public void setZoom(Integer newZoom) {
        gifView.setScaleX(multipler * (newZoom + 10) / 10f);
        gifView.setScaleY(multipler * (newZoom + 10) / 10f);
        db.setZoom(String.valueOf(newZoom));
        zoom = newZoom;
    }

    @Override
    protected void onDestroy() {
        // The seek bar refresh reposts itself, so it is removed here or it would keep running and
        // hold this activity.
        menuHandler.removeCallbacks(menuRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only a second press, with the drawer shut, leaves the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each branch runs the same steps. setCurrentView must come before getCurrentImg, because
        // getCurrentImg reads "current" from the database, not from the field. The old drawable is
        // stopped and set to null, so speed, zoom and frame input is ignored until the new GIF
        // loads. An unmatched id only closes the drawer.
        if (id == R.id.nav_visual) {
            currentView = "VIS";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_visual15) {
            currentView = "VIS15";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_visualcl) {
            currentView = "CLD";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_ir) {
            currentView = "INF";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_ir15) {
            currentView = "INF15";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_rain) {
            currentView = "RA";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_km) {
            currentView = "KM";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_li) {
            currentView = "LI";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        else if (id == R.id.nav_lib) {
            currentView = "LIB";
            db.setCurrentView(currentView);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            gifDrawable = null;
            getCurrentImg();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads the view key from the database. The cached file is reused only if less than 300000 ms
     * (five minutes) have passed since the stored time. A time 10 minutes old gives 600000 ≥
     * 300000 and starts a download; one 2 minutes old gives 120000 and plays the file. An unknown
     * key does nothing and leaves the progress bar showing.
     */
    public void getCurrentImg() {
        currentView = db.getProps().get("current");
        if (currentView.equals("VIS")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("vistime")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/vis.gif");
                intent.putExtra("name", "VIS.gif");
                // The receiver's Handler is created here on the main thread, so onReceiveResult
                // runs on the UI thread and may touch views. The "name" extra matches the file
                // name that reloadGif opens for this view.
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                // On the cached path the GIF is loaded before the progress bar is hidden. On the
                // download path the bar stays up until the receiver reports 100.
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("VIS15")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("vistime15")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/vis15.gif");
                intent.putExtra("name", "VIS15.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("INF")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("irtime")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/ir2.gif");
                intent.putExtra("name", "INF.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("INF15")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("irtime15")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/ir15.gif");
                intent.putExtra("name", "INF15.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("CLD")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("cldtime")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/viscl.gif");
                intent.putExtra("name", "CLD.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("RA")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("raintime")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/ra.gif");
                intent.putExtra("name", "RA.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("KM")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("kmtime")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/km.gif");
                intent.putExtra("name", "KM.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("LI")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("litime")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/lig.gif");
                intent.putExtra("name", "LI.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else if (currentView.equals("LIB")) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - Long.parseLong(db.getProps().get("libtime")) >= 300000) {
                Intent intent = new Intent(this, SkySat24Service.class);
                intent.putExtra("url", "https://sat-images.example/ligb.gif");
                intent.putExtra("name", "LIB.gif");
                intent.putExtra("receiver", new SkySat24DownloadReceiver(new Handler()));
                startService(intent);
            } else {
                reloadGif();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Example: newSpeed 5 gives (5 + 10) / 10 = 1.5x. gifDrawable must be non-null here. The value
     * is stored so reloadGif can apply it to the next drawable.
     */
    public void setSpeed(Integer newSpeed) {
        gifDrawable.setSpeed((newSpeed + 10f) / 10f);
        db.setSpeed(String.valueOf(newSpeed));
        speed = newSpeed;
    }

    /**
     * Zoom is re-read from the database, so the stored value overrides the field. Scale is applied
     * even when currentView matches no branch, in which case no drawable is loaded.
     */
    void reloadGif() {
        zoom = Integer.parseInt(db.getProps().get("zoom"));
        gifView.setScaleX(multipler * (zoom + 10) / 10f);
        gifView.setScaleY(multipler * (zoom + 10) / 10f);
        if (currentView.equals("VIS")) {
            getSupportActionBar().setTitle("   Mapa Satelitarna (5m)");
            File gifFile = new File(getApplicationContext().getFilesDir(), "VIS.gif");
            try {
                // If the file can't be opened or decoded, the IOException is only printed.
                // gifDrawable then keeps its earlier value, which after navigation is null, so the
                // control bars stay inert.
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                // The animation runs for 1000 loops, whatever loop count the file itself carries.
                gifDrawable.setLoopCount(1000);
                // Re-applies the saved playback rate to the new drawable, which also writes the
                // same speed back to the database.
                setSpeed(speed);
                // Refreshing these now gives the seek bar the right range before the next 100 ms
                // refresh.
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("VIS15")) {
            getSupportActionBar().setTitle("   Mapa Satelitarna (15m)");
            File gifFile = new File(getApplicationContext().getFilesDir(), "VIS15.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("INF")) {
            getSupportActionBar().setTitle("   Satelita: Podczerwie\u0144 (5m)");
            File gifFile = new File(getApplicationContext().getFilesDir(), "INF.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("INF15")) {
            getSupportActionBar().setTitle("   Satelita: Podczerwie\u0144 (15m)");
            File gifFile = new File(getApplicationContext().getFilesDir(), "INF15.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("KM")) {
            getSupportActionBar().setTitle("   Wysoko\u015b\u0107 Chmur");
            // Same sequence as the other views: set the title, open the file named after the view
            // key, start playback, then restore speed and frame state.
            File gifFile = new File(getApplicationContext().getFilesDir(), "KM.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("CLD")) {
            getSupportActionBar().setTitle("   Mapa Zachmurzenia");
            File gifFile = new File(getApplicationContext().getFilesDir(), "CLD.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("RA")) {
            getSupportActionBar().setTitle("   Mapa Opad\u00f3w");
            File gifFile = new File(getApplicationContext().getFilesDir(), "RA.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("LI")) {
            getSupportActionBar().setTitle("Lightningmaps.org");
            File gifFile = new File(getApplicationContext().getFilesDir(), "LI.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentView.equals("LIB")) {
            getSupportActionBar().setTitle("Blitzortung.org");
            // Same load sequence for the last view key. Keys not listed in any branch leave the
            // drawable and title unchanged.
            File gifFile = new File(getApplicationContext().getFilesDir(), "LIB.gif");
            try {
                gifDrawable = new GifDrawable(gifFile);
                gifView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                gifDrawable.setLoopCount(1000);
                setSpeed(speed);
                frame = gifDrawable.getCurrentFrameIndex();
                noOfFrames = gifDrawable.getNumberOfFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passed to SkySat24Service inside the download intent. It reports progress back to this
     * activity and triggers playback once the file is complete.
     */
    private class SkySat24DownloadReceiver extends ResultReceiver {
        public SkySat24DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only results carrying UPDATE_PROGRESS are handled. Other codes are ignored.
            if(resultCode == SkySat24Service.UPDATE_PROGRESS) {
                // The value is shown as a percentage on the bar, whose maximum was set to 100 in
                // onCreate.
                int progress = resultData.getInt("progress");
                progressBar.setProgress(progress);
                // 100 is the only value that ends the download display. Any lower value just moves
                // the bar, and reloadGif then loads the downloaded file for the current view.
                if (progress == 100) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.INVISIBLE);
                    reloadGif();
                }
            }
        }
    }
}
