/*
 * Stand-in for the Ximalaya open SDK's XmPlayerManager: a player of a list of tracks that hands on to
 * android.media.MediaPlayer and reports to the IXmPlayerStatusListener callbacks on the main thread.
 * init connects it (the connect listeners hear of it on the main thread, posted). The notification
 * given to init is shown while a sound is playing or paused, and removed by stop() and release().
 * When a sound ends, the next one follows the play mode.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * In this stub the player plays in the app's own process on an android.media.MediaPlayer, unlike
 * the SDK, whose player runs in a separate player service that init connects to, which is why the
 * connect listeners exist.
 */
public class XmPlayerManager {
    public interface IConnectListener {
        void onConnected();
    }

    private enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR }

    private static final int PROGRESS_INTERVAL_MS = 1000;

    private static XmPlayerManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IConnectListener> connectListeners = new ArrayList<>();
    private final List<IXmPlayerStatusListener> statusListeners = new ArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private State state = State.IDLE;
    private boolean startWhenPrepared;
    private boolean connected;
    private int notificationId;
    private Notification notification;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private int currentIndex;
    // the sound the media player holds
    private Track currentSound;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            for (IXmPlayerStatusListener listener : listeners()) {
                listener.onPlayProgress(position, duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private XmPlayerManager(Context context) {
        this.context = context;
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context.getApplicationContext());
        }
        return instance;
    }

    // Ends playback, frees the media player and removes the notification; the next getInstance
    // makes a new player.
    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        instance.handler.removeCallbacksAndMessages(null);
        if (instance.mediaPlayer != null) {
            instance.mediaPlayer.release();
        }
        instance.cancelNotification();
        instance = null;
    }

    public void init(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                connected = true;
                for (IConnectListener listener : new ArrayList<>(connectListeners)) {
                    listener.onConnected();
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void addOnConnectedListerner(IConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeOnConnectedListerner(IConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        statusListeners.add(listener);
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    // Sets the list and the index of the sound that play() plays; a sound already playing goes on.
    public void setPlayList(List<Track> list, int startIndex) {
        playList.clear();
        playList.addAll(list);
        currentIndex = startIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    // Plays the sound at index; if it is the sound the player holds, playing goes on from where it is.
    public void play(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        currentIndex = index;
        Track track = playList.get(index);
        boolean sameSound = currentSound != null && currentSound.getId() == track.getId();
        if (!sameSound) {
            Track last = currentSound;
            currentSound = track;
            for (IXmPlayerStatusListener listener : listeners()) {
                listener.onSoundSwitch(last, track);
            }
        }
        if (sameSound && holdsSound()) {
            play();
        } else {
            prepare(track);
        }
    }

    // Starts or resumes the current sound.
    public void play() {
        switch (state) {
            case PREPARING:
                startWhenPrepared = true;
                break;
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                start();
                break;
            case STARTED:
                break;
            default:
                play(currentIndex);
        }
    }

    public void pause() {
        if (state == State.PREPARING) {
            startWhenPrepared = false;
        } else if (state == State.STARTED) {
            mediaPlayer.pause();
            state = State.PAUSED;
            handler.removeCallbacks(progressTick);
            for (IXmPlayerStatusListener listener : listeners()) {
                listener.onPlayPause();
            }
        }
    }

    public void stop() {
        if (mediaPlayer == null || state == State.IDLE || state == State.STOPPED) {
            return;
        }
        mediaPlayer.reset();
        state = State.STOPPED;
        handler.removeCallbacks(progressTick);
        cancelNotification();
        for (IXmPlayerStatusListener listener : listeners()) {
            listener.onPlayStop();
        }
    }

    public void seekTo(int position) {
        if (holdsPreparedSound()) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getDuration() {
        return holdsPreparedSound() ? mediaPlayer.getDuration() : 0;
    }

    public int getPlayCurrPositon() {
        return holdsPreparedSound() ? mediaPlayer.getCurrentPosition() : 0;
    }

    private boolean holdsPreparedSound() {
        return state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMPLETED;
    }

    private boolean holdsSound() {
        return state == State.PREPARING || holdsPreparedSound();
    }

    private void prepare(Track track) {
        handler.removeCallbacks(progressTick);
        if (mediaPlayer == null) {
            createMediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        state = State.PREPARING;
        startWhenPrepared = true;
        for (IXmPlayerStatusListener listener : listeners()) {
            listener.onBufferingStart();
        }
        try {
            mediaPlayer.setDataSource(track.getPlayUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new XmPlayerException(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, track.getPlayUrl() + ": " + e.getMessage()));
        }
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = State.PREPARED;
                for (IXmPlayerStatusListener listener : listeners()) {
                    listener.onBufferingStop();
                    listener.onSoundPrepared();
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = State.COMPLETED;
                handler.removeCallbacks(progressTick);
                for (IXmPlayerStatusListener listener : listeners()) {
                    listener.onSoundPlayComplete();
                }
                playNextByMode();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new XmPlayerException(what, extra, "MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (IXmPlayerStatusListener listener : listeners()) {
                    listener.onBufferProgress(percent);
                }
            }
        });
    }

    private void start() {
        mediaPlayer.start();
        state = State.STARTED;
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
        }
        for (IXmPlayerStatusListener listener : listeners()) {
            listener.onPlayStart();
        }
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    private void playNextByMode() {
        if (playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP) {
            start();
        } else if (currentIndex + 1 < playList.size()) {
            play(currentIndex + 1);
        } else if (playMode == PlayMode.PLAY_MODEL_LIST_LOOP && !playList.isEmpty()) {
            play(0);
        }
    }

    private void fail(XmPlayerException exception) {
        state = State.ERROR;
        handler.removeCallbacks(progressTick);
        for (IXmPlayerStatusListener listener : listeners()) {
            listener.onError(exception);
        }
    }

    private void cancelNotification() {
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }

    private List<IXmPlayerStatusListener> listeners() {
        return new ArrayList<>(statusListeners);
    }
}
