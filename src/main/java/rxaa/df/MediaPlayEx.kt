package rxaa.df

import android.media.MediaPlayer
import android.util.Log

/**
 * Plays one voice message from its URL. replay prepares it in the background; start plays it (at
 * once, or as soon as it is prepared); onStop runs when playback ends or fails.
 */
class MediaPlayEx {
    private val player = MediaPlayer()
    private var prepared = false
    private var startWhenPrepared = false
    private var onStop: Runnable? = null

    init {
        player.setOnPreparedListener {
            prepared = true
            if (startWhenPrepared) start()
        }
        player.setOnCompletionListener { onStop?.run() }
        player.setOnErrorListener { _, what, extra ->
            Log.e("MediaPlayEx", "error $what/$extra")
            prepared = false
            startWhenPrepared = false
            onStop?.run()
            true
        }
    }

    fun replay(url: String, start: Boolean): Boolean {
        return try {
            prepared = false
            startWhenPrepared = start
            player.reset()
            player.setDataSource(url)
            player.prepareAsync()
            true
        } catch (e: Exception) {
            Log.e("MediaPlayEx", "replay $url", e)
            false
        }
    }

    fun start() {
        try {
            if (prepared) {
                startWhenPrepared = false
                player.start()
            } else {
                startWhenPrepared = true
            }
        } catch (e: Exception) {
            Log.e("MediaPlayEx", "start", e)
        }
    }

    fun setOnStop(onStop: Runnable?) {
        this.onStop = onStop
    }
}
