/*
 * Stand-in for GSYVideoPlayer's exo2 Exo2PlayerManager: the engine GSYVideoManager makes for a play.
 * It decodes nothing; it keeps the seek parameters it is given (ExoPlayer's, from the served
 * exoplayer-core).
 */
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.SeekParameters;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
    private SeekParameters seekParameters = SeekParameters.DEFAULT;

    public void setSeekParameter(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }
}
