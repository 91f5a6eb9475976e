/*
 * Plays a list of songs passed in the launching intent, one AudioPlayer at a time, and can save
 * the current song to external storage. onCreate binds the views, reads the list and start index,
 * starts a half-second progress loop and shows the first song. showSong replaces the player, and
 * completion or the next and previous buttons move currentIndex and call it again. The download
 * panel is a second mode of the same screen: showDownloadView starts a download 5 s after opening,
 * Fetch updates drive its bar, and scheduleHideDownloadView returns to the player 5 s after a
 * finish, failure or refusal.
 */
package com.brideto.raajje;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideto.raajje.app.AppController;
import com.brideto.raajje.model.Song;
import com.github.leonardoxh.customfont.FontText;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import me.itangqi.waveloadingview.WaveLoadingView;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;

import player.AudioPlayer;

public class ActivitySong extends AppCompatActivity {

    private FontText songName, songDetails, songTime, songDuration,songCounter,songArtists;

    private FontText downloadText,downloadSubText,downloadSubTextMore;

    private LinearLayout playButton, previousButton, nextButton, downloadButton, closeButton, cancelButton, shuffleButton;

    private ImageView playImage,shuffleImage;

    private SeekBar seekBar;

    private AudioPlayer player;

    /**
     * Id returned by the last successful enqueue in startDownload; null until a download has been
     * queued.
     */
    private Long downloadId;

    CircularMusicProgressBar albumArt;

    WaveLoadingView waveLoadingView;

    /**
     * Cleared by showSong for each new player and set by its first prepared callback, so the seek
     * bar setup runs once per song.
     */
    private boolean isPrepared;

    public FontText titleText;

    /**
     * Index into songs of the song on screen; playNext wraps it to 0 past the end and playPrevious
     * clamps it at 0.
     */
    private int currentIndex;

    private String songUrl = "";

    LinearLayout downloadView;

    MaterialProgressBar downloadProgress;

    /**
     * Runs only the progress loop; onDestroy clears everything queued on it, which ends that loop.
     */
    private final Handler handler = new Handler();

    /**
     * Path of the file the last download writes, passed to the media scanner once the download is
     * done.
     */
    private String downloadPath = "";

    /**
     * Song name saved when the download is queued, so the done and failure messages name that song
     * even after the player moves on.
     */
    private String downloadTitle = "";

    /**
     * Read once from the intent extra LIST; every index in this class points into it.
     */
    ArrayList<Song> songs;

    Fetch downloader;

    NativeExpressAdView adView;
    VideoController videoController;

    /**
     * When true, playNext picks a random index instead of the following one; previous is
     * unaffected.
     */
    private boolean shuffleEnabled = false;

    /**
     * Turns milliseconds into mm:ss, dropping whole hours. Example: 125000 ms gives 2 minutes and
     * 5 seconds, so "02:05"; 3725000 ms (1 h 2 min 5 s) also gives "02:05".
     */
    private String formatTime(final long millis) {
        StringBuffer buffer = new StringBuffer();
        int millisInt = (int) millis;
        int minutes = (millisInt % (60 * 60 * 1000)) / (60 * 1000);
        int sec = ((millisInt % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
        buffer.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", sec));
        return buffer.toString();
    }

    /**
     * Refreshes the seek bar, time labels and both progress views, then schedules itself again in
     * 500 ms. The loop starts in onCreate and runs until onDestroy whether or not anything is
     * playing, because the repost sits outside the player checks.
     */
    private void updateProgress() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    try {
                        if (player.isPlaying()) {
                            seekBar.setProgress(player.getCurrentPosition());
                            songTime.setText(formatTime(player.getCurrentPosition()));
                            songDuration.setText(formatTime(player.getDuration() - player.getCurrentPosition()));
                            // Multiplying before dividing keeps integer precision: at 30000 of
                            // 120000 ms this gives 25.
                            Integer percent = (((player.getCurrentPosition()) * 100 ) / player.getDuration());
                            // The wave starts at 5 in showSong, so it only moves once playback
                            // passes 5 percent.
                            if(percent > 5){
                              waveLoadingView.setProgressValue(percent);
                            }
                            albumArt.setValue(percent);
                        }
                    }catch(Exception e){

                    }
                }
            }

            // refresh the progress views every half second
            final Runnable r = new Runnable() {
                public void run() {
                    updateProgress();
                }
            };

            handler.postDelayed(r, 500);
        }catch(Exception e){ }

    }


    /**
     * Shows the song at position and starts loading it: labels are reset, the old player is
     * released, and a new one is prepared asynchronously. The prepared callback starts playback,
     * completion moves on through playNext, and an error only swaps the play icon for a warning.
     */
    public void showSong(Integer position){

        // One-based for display, so position 0 of 12 reads "1 / 12".
        songCounter.setText(((position + 1) + " / " + songs.size()));

        currentIndex = position;

        seekBar.setProgress(0);

        albumArt.setValue(0);

        if(songs.get(position).getLink().length() > 0) {
        }

        waveLoadingView.setProgressValue(5);

        // The processing icon stays until the prepared callback sets pause, or an error sets
        // warning.
        playImage.setImageResource(R.drawable.svg_process);

        songTime.setText("00:00");

        // Pads the listed duration with a zero and keeps at most the last five characters: "3:45"
        // becomes "03:45", and "03:45" becomes "003:45" and is cut back to "03:45".
        String songDur = "0" + songs.get(position).getDuration();

        if(songDur.length() > 5){
            songDur = songDur.substring(songDur.length() - 5);
        }

        songDuration.setText(songDur);

        // Releasing first keeps one player alive; the old one's listeners can no longer call back
        // into this screen.
        if(player != null){
            player.release();
            player = null;
        }

        isPrepared = false;
        songName.setText(songs.get(position).getName());
        songDetails.setText(songs.get(position).getDetails());
        if(songs.get(position).getArtists().length() >0) {
            songArtists.setText(songs.get(position).getArtists());
            songArtists.setVisibility(View.VISIBLE);
        }else {
            songArtists.setVisibility(View.GONE);
        }
        songUrl = songs.get(position).getUrl();
        player = AudioPlayer.create(this);
        player.setDataSource(songUrl);
        player.prepareAsync();
        player.setOnPreparedListener(new AudioPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AudioPlayer mediaPlayer) {
                if(!isPrepared) {
                    mediaPlayer.seekTo(0);
                    isPrepared = true;

                    // The seek bar works in milliseconds, so its maximum is the song length and
                    // progress values map straight to positions.
                    seekBar.setMax(player.getDuration());
                    seekBar.setProgress(player.getCurrentPosition());
                    playImage.setImageResource(R.drawable.svg_pause);


                }
                player.start();
            }
        });

        player.setOnCompletionListener(new AudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(AudioPlayer mp) {
                // Playback continues through the list, wrapping to the start after the last song.
                playNext();
            }
        });

        player.setOnErrorListener(new AudioPlayer.OnErrorListener() {
            @Override
            public void onError(Exception e, AudioPlayer mp) {
                playImage.setImageResource(R.drawable.svg_warning);
            }
        });
    }

    public void showSnackbar(String text){
        // The later setDuration call overrides the short length, so the bar is shown for the long
        // duration.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
        snackbar.setDuration(Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void requestDownloadInfo(String value){
        // Queues a GET for the song's download info on the shared Volley queue; both listeners
        // leave the response unused.
        final String URL = "https://songbox.example/download/" + value;
        JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * Switches the screen to the download panel for the current song, loads an ad into it and
     * starts the download after 5 s. If startDownload returns false, the panel closes 5 s after
     * that.
     */
    public void showDownloadView(){
        titleText.setText("SONGBOX DOWNLOADER");
        downloadView.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);
        loadAd();
        requestDownloadInfo(songs.get(currentIndex).getId());
        downloadText.setText(songs.get(currentIndex).getName());
        downloadSubText.setText(songs.get(currentIndex).getDetails());
        if(songs.get(currentIndex).getArtists().length() > 0) {
            downloadSubTextMore.setVisibility(View.VISIBLE);
           downloadSubTextMore.setText( songs.get(currentIndex).getArtists());
        } else {
            downloadSubTextMore.setVisibility(View.GONE);
            downloadSubTextMore.setText("");
        }

        // This local Handler is separate from the field one, so onDestroy does not remove the
        // delayed start; only the cancel button does.
        final Handler handler = new Handler();
        final Runnable delayedStart = new Runnable() {
            public void run() {
                try {
                    if (startDownload() == false) {
                        scheduleHideDownloadView();
                    }
                }catch (Exception e){

                }
            }
        };
        // Cancelling drops the delayed start, removes the queued download and returns to the
        // player at once. The delayed hide later finds the panel already gone and does nothing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(delayedStart);
                cancelDownload();
                showPlayerView();
            }
        });
        handler.postDelayed(delayedStart, 5000);
    }

    public void loadAd(){
        // Video ads begin muted.
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());

        videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(videoController.hasVideoContent()){
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hides the download panel if shown and binds every player control. setOnClickListener
     * replaces any earlier listener, so calling this again after each download does not stack
     * handlers.
     */
    public void showPlayerView(){
        if(downloadView.getVisibility() == View.VISIBLE){
            downloadView.setVisibility(View.GONE);
        }
        titleText.setText("SONGBOX PLAYER");
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player.isPlaying()){
                    player.pause();
                    playImage.setImageResource(R.drawable.svg_play);
                }else{
                    // start does not play until the song is prepared, so the icon only changes to
                    // pause if playback really began.
                    player.start();
                    if(player.isPlaying()){
                        playImage.setImageResource(R.drawable.svg_pause);
                    }
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadView();
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShuffle();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the labels here; progress set by updateProgress is
                // ignored.
                if(fromUser) {
                    songTime.setText(formatTime(seekBar.getProgress()));
                    songDuration.setText(formatTime(player.getDuration() - player.getCurrentPosition()));
                    // Before the song is prepared its duration is 0, and the ring stays at 0.
                    Integer percent = player.getDuration() > 0 ? (((seekBar.getProgress()) * 100 ) / player.getDuration()) : 0;
                    albumArt.setValue(percent);
                    if(percent > 5){
                        waveLoadingView.setProgressValue(percent);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                songTime.setText(formatTime(seekBar.getProgress()));
                // While dragging, the remaining-time label shows the full length until the finger
                // moves.
                songDuration.setText(formatTime(player.getDuration()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                try {
                    if (player != null) {
                        // The player seeks only when the drag ends, so moving the thumb just
                        // previews the time.
                        player.seekTo(seekBar.getProgress());
                        songTime.setText(formatTime(player.getCurrentPosition()));
                        songDuration.setText(formatTime(player.getDuration() - player.getCurrentPosition()));
                    }
                } catch (Exception e){

                }
            }

        });
    }

    /**
     * Removes the tracked download unless it is done, so a finished file is kept. Before
     * any download, downloadId and downloader are null. The resulting exception is swallowed, so
     * cancelling then does nothing.
     */
    public void cancelDownload(){
        try {
            if (downloader.get(downloadId).getStatus() != Fetch.STATUS_DONE) {
                downloader.remove(downloadId);
            }
            if (downloader != null) {
                downloader.release();
            }
        }catch (Exception e){

        }
    }
    /**
     * Queues a download of the current song into a songBox folder on external storage, named after
     * the song with .mp3. Returns true when the download is queued or a permission request is
     * pending, and false when enqueue fails.
     */
    public Boolean startDownload() {
        Boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns at once. The result arrives later in
            // onRequestPermissionsResult under request code 50, which starts the download once the
            // permission is granted, so the panel stays until then.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
            return true;
        }
        // Each call uses a fresh Fetch instance, so listeners from an earlier download stop
        // receiving updates.
        if (downloader != null) {
            downloader.release();
        }
        downloader = Fetch.newInstance(this);
        downloader.addFetchListener(new FetchListener() {
            @Override
            public void onUpdate(long id, int status, int progress, long downloadedBytes, long totalBytes, int error) {
                // Any status but done or downloading counts as a failure
                if (status == Fetch.STATUS_DONE) {
                    try {
                        downloadProgress.setProgress(100);
                        showSnackbar(downloadTitle + " has been downloaded!");
                        // Tells the media scanner about the new file so it shows up in other apps'
                        // media lists.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downloadPath)));
                    } catch (Exception e) {

                    }
                    scheduleHideDownloadView();
                } else if (status == Fetch.STATUS_DOWNLOADING) {
                    downloadProgress.setProgress(progress);
                } else {
                    showSnackbar("Failed to download " + downloadTitle +  "!");
                    // Failure removes the unfinished download before the panel closes.
                    cancelDownload();
                    scheduleHideDownloadView();
                }
            }
        });

        File folder_F = new File(Environment.getExternalStorageDirectory() +"/songBox");
        if (!folder_F.exists()) {
            folder_F.mkdir();
        }
        Uri folder = Uri.parse(Environment.getExternalStorageDirectory().toString()+"/songBox");
        Request request = new Request(songs.get(currentIndex).getUrl(), folder.toString(), songs.get(currentIndex).getName() + ".mp3");
        // Same folder and file name as the request, kept for the scanner broadcast and the
        // duplicate check below.
        downloadPath = Uri.parse(Environment.getExternalStorageDirectory().toString()+"/songBox/" +songs.get(currentIndex).getName() + ".mp3").toString();
        long dId = downloader.enqueue(request);
        // A -1 id means the download was not queued; downloadId and downloadTitle then keep their
        // earlier values.
        if (dId != -1) {
            downloadId = dId;
            downloadTitle = songs.get(currentIndex).getName();
            status = true;
        } else {
            // When the target file already exists, the user is told about the name clash;
            // otherwise the panel just closes later.
            if(new File(downloadPath).exists()){
                showSnackbar("There's already a song named " + songs.get(currentIndex).getName() + "!" );
            }

        }
        return status;
    }

    /**
     * Returns to the player view 5 s from now. The visibility check makes this do nothing if the
     * panel was already closed, for example by cancel.
     */
    public void scheduleHideDownloadView(){
        Handler handler = new Handler();
        Runnable delayedHide = new Runnable() {
            public void run() {
                try {
                    if (downloadView.getVisibility() == View.VISIBLE) {
                        showPlayerView();
                    }
                }catch (Exception e){

                }
            }
        };
        handler.postDelayed(delayedHide, 5000);
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("NOT", "1");
        startActivity(intent);
        finish();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_song);

        adView = (NativeExpressAdView) findViewById(R.id.adView);

        albumArt = (CircularMusicProgressBar) findViewById(R.id.album_art);

        waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);

        waveLoadingView.setVisibility(View.VISIBLE);

        downloadView = (LinearLayout) findViewById(R.id.download_view);

        downloadProgress = (MaterialProgressBar) findViewById(R.id.download_progress_view);

        titleText = (FontText) findViewById(R.id.text_title);

        seekBar = (SeekBar) findViewById(R.id.seekBar);

        downloadButton = (LinearLayout) findViewById(R.id.btn_download);

        closeButton = (LinearLayout) findViewById(R.id.btn_close);

        playButton = (LinearLayout) findViewById(R.id.btn_play);

        previousButton = (LinearLayout) findViewById(R.id.btn_previous);

        nextButton = (LinearLayout) findViewById(R.id.btn_next);

        shuffleButton = (LinearLayout) findViewById(R.id.btn_shuffle);

        songName = (FontText) findViewById(R.id.song_name);

        songDetails = (FontText) findViewById(R.id.song_details);

        songTime = (FontText) findViewById(R.id.song_time);

        songDuration = (FontText) findViewById(R.id.song_duration);

        songCounter = (FontText) findViewById(R.id.song_counter);

        downloadText = (FontText) findViewById(R.id.download_text);

        downloadSubText = (FontText) findViewById(R.id.download_sub_text);

        downloadSubTextMore  = (FontText) findViewById(R.id.download_sub_text_more);

        songArtists = (FontText) findViewById(R.id.song_artists);

        songArtists.setVisibility(View.GONE);

        playImage = (ImageView) findViewById(R.id.btn_play_image);

        shuffleImage = (ImageView) findViewById(R.id.btn_play_shuffle);

        cancelButton = (LinearLayout) findViewById(R.id.btn_cancel);

        Intent in = getIntent();

        // The list and start index come from the launching intent; pressed_id defaults to the
        // first song.
        songs = (ArrayList<Song>) in.getSerializableExtra("LIST");

        currentIndex = in.getIntExtra("pressed_id", 0);


        // The loop must start after the views are bound, since each tick writes to them.
        updateProgress();

        // Listeners are bound before showSong creates the player, so the controls are ready when
        // it loads.
        showPlayerView();

        showSong(currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending progress tick, which ends the loop that would otherwise keep
        // touching released views.
        handler.removeCallbacksAndMessages(null);
        cancelDownload();
        if(player != null){
            player.release();
            player = null;
        }
        if(downloader != null){
            downloader.release();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 50 matches the one used in startDownload.
            case 50:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Please enable the Write External Storage Permission", Toast.LENGTH_LONG).show();
                    scheduleHideDownloadView();
                } else if (!startDownload()) {
                    scheduleHideDownloadView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    /**
     * Flips shuffle and shows the matching icon and a toast.
     */
    public void toggleShuffle(){
        if(shuffleEnabled){
            shuffleEnabled = false;
            shuffleImage.setImageResource(R.drawable.svg_repeat);
            Toast.makeText(this, "Shuffle has been disabled", Toast.LENGTH_LONG).show();
        }else{
            shuffleEnabled = true;
            shuffleImage.setImageResource(R.drawable.svg_shuffle);
            Toast.makeText(this, "Shuffle has been enabled", Toast.LENGTH_LONG).show();
        }
    }
    public void playNext(){
        currentIndex = currentIndex + 1;
        if(shuffleEnabled){
            Random rand = new Random();
            // The random pick ranges over the whole list, so it can repeat the current song.
            currentIndex = rand.nextInt(songs.size());
        }
        // Wraps past the end: with 3 songs at index 2, 3 becomes 0.
        if(currentIndex > (songs.size() - 1)){
            currentIndex  = 0;
        }
        showSong(currentIndex);
    }

    public void playPrevious(){
        currentIndex = currentIndex - 1;
        // No wrap backwards: at index 0 the first song restarts.
        if(currentIndex < 0){
            currentIndex  = 0;
        }
        showSong(currentIndex);
    }

    /**
     * Pauses if playing, then releases and clears the player field.
     */
    public void releasePlayer(){
        if(player.isPlaying()){
            player.pause();
        }
        player.release();
        player = null;
    }
}
