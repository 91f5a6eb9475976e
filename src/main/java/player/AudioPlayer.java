/*
 * Plays a single audio address by wrapping one MediaPlayer. Callers set the source, register
 * listeners and then call prepareAsync; start is only meaningful after the prepared listener has
 * fired. Errors from MediaPlayer and failures while setting the source both go through reportError
 * to the one OnErrorListener, and the listeners receive this wrapper rather than the MediaPlayer.
 */
package player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Plays one song from its address over Android's MediaPlayer. Errors, including a source that
 * can't be set, reach the OnErrorListener as an exception on the main thread.
 */
public class AudioPlayer {

    public interface OnPreparedListener {
        void onPrepared(AudioPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(AudioPlayer player);
    }

    public interface OnErrorListener {
        void onError(Exception e, AudioPlayer player);
    }

    /**
     * Created with the wrapper, so each AudioPlayer owns exactly one MediaPlayer until release.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * A Handler built without a Looper binds to the creating thread, so create must run on a
     * thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private String source;
    private OnErrorListener errorListener;

    private AudioPlayer() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener after an error.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The what and extra codes are only carried in the message text.
                reportError(new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
    }

    /**
     * The context is not used; the private constructor leaves create as the only way to build one.
     */
    public static AudioPlayer create(Context context) {
        return new AudioPlayer();
    }

    /**
     * Only stores the address; MediaPlayer receives it in prepareAsync.
     */
    public void setDataSource(String source) {
        this.source = source;
    }

    public void prepareAsync() {
        try {
            // Must come before prepareAsync; a bad address throws here and never reaches
            // preparing.
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            // Posted rather than called directly, so the error listener runs later on the
            // handler's thread and not inside the caller's prepareAsync.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(e);
                }
            });
        }
    }

    private void reportError(Exception e) {
        // With no listener registered, the error is dropped.
        if (errorListener != null) {
            errorListener.onError(e, this);
        }
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        // Each call replaces MediaPlayer's listener; the wrapper passes this AudioPlayer on to the
        // caller's listener.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AudioPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AudioPlayer.this);
            }
        });
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * After release the MediaPlayer can't be used again, so a new AudioPlayer is needed to play
     * another song.
     */
    public void release() {
        mediaPlayer.release();
    }
}
