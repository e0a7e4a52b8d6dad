/*
 * Shows one timeline video in a media pager, either starting playback at once or waiting for a tap
 * on a play button. onCreateView reads the "IsOnlyItem" flag, and onViewCreated then calls
 * setupPlayback to choose which of the two to do. showPlayer shows the loading indicator and
 * builds an ExoPlayer. Its source reads a local path directly, or streams the remote URL through
 * the app's OkHttp client wrapped in the shared video cache. Player events toggle the loading
 * indicator, and controller visibility is forwarded to the media host. The player is released on
 * pause and before each setupPlayback.
 */
package com.prirera.interact.timeline.mediaAdapter.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.services.VideoCache

class VideoFragment : BaseMediaFragment() {

    /**
     * Created by initPlayer; releasePlayer stops and releases it but leaves the reference set.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Overwritten in onCreateView from the "IsOnlyItem" argument, which also defaults to true when
     * absent.
     */
    private var isOnlyItem = true

    private fun showPlayer() {
        // The indicator stays visible until the player listener sees STATE_READY or an error.
        requireView().findViewById<LinearLayout>(R.id.loadingProgress)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.playButton)?.visibility = View.GONE

        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        val progress = requireView().findViewById<LinearLayout>(R.id.loadingProgress)

        initPlayer(playerView, progress, getTimelineFile())
    }

    private fun releasePlayer() {
        player?.stop()
        player?.release()
    }

    fun setupPlayback() {
        // setupPlayback is public and may run when no view exists; returning here keeps
        // requireView from throwing IllegalStateException.
        if (view == null) {
            return
        }

        // Releases any earlier player so a repeated call does not leave two players decoding at
        // once.
        releasePlayer()

        if (isOnlyItem) {
            showPlayer()
        } else {
            requireView().findViewById<ImageView>(R.id.playButton)?.visibility = View.VISIBLE
            // The tap calls showPlayer, which hides this button, so one setup builds at most one
            // player from it.
            requireView().findViewById<ImageView>(R.id.playButton)?.setOnClickListener { showPlayer() }
        }
    }

    fun pausePlayer() {
        player?.setPlayWhenReady(false)
    }

    override fun onPause() {
        super.onPause()
        // Playback does not resume by itself after this; a new player is only built when
        // setupPlayback runs again.
        releasePlayer()
    }

    /**
     * Counts as loaded while the download service does not report this file as cached.
     */
    override fun isMediaLoaded(): Boolean {
        return !getDownloadService().isCached(getTimelineFile())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment must be created with arguments; the !! throws a NullPointerException
        // otherwise.
        val arguments = getArguments()!!
        isOnlyItem = arguments.getBoolean("IsOnlyItem", true)
        return inflater.inflate(R.layout.video_viewpager_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = getArguments()!!
        // Stores the raw "FileJson" argument string on the root view as its tag.
        view.tag = arguments.getString("FileJson")
        setupPlayback()
    }

    @Suppress("DEPRECATION")
    private fun initPlayer(playView: PlayerView, progress: View, file: TimelineFile) {
        player = ExoPlayerFactory.newSimpleInstance(requireContext())
        // The remote URL is built with the tenant's API domain; only the non-local branch below
        // uses it.
        val videoPath = file.getUrl(ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo.apiDomain)

        playView.setPlayer(player)
        // Setting playWhenReady before prepare makes playback begin as soon as enough data is
        // buffered.
        player?.setPlayWhenReady(true)

        val videoSource: ExtractorMediaSource

        // A local file is read straight from file.path. Remote bytes are fetched with the shared
        // HTTP client and device user agent and pass through CacheDataSourceFactory, so data
        // already in VideoCache is served from it.
        if (FilesHelper.isFileUrl(file.path)) {
            videoSource = ExtractorMediaSource.Factory(DefaultDataSourceFactory(requireContext(), "Exoplayer-local")).createMediaSource(Uri.parse(file.path))
        } else {
            val dataSourceFactory = OkHttpDataSourceFactory(ServiceLocator.Instance.require(IRetrofitBuilder::class.java).httpClient,
                    DeviceHelper.getUserAgent(), null, null)
            val cacheSource = CacheDataSourceFactory(VideoCache.getOrCreateCache(), dataSourceFactory)
            videoSource = ExtractorMediaSource.Factory(cacheSource).createMediaSource(Uri.parse(videoPath))
        }

        playView.setControllerVisibilityListener { visibility ->
            val fragmentHost = getMediaHost()
            // Controller visibility is forwarded only when a media host is present; otherwise it
            // is dropped.
            fragmentHost?.setControlsVisibility(visibility)
        }


        player?.prepare(videoSource)

        // Buffering shows the indicator and ready hides it, while idle and ended leave it
        // unchanged; an error also hides it.
        player?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progress.visibility = View.VISIBLE
                    }
                    Player.STATE_READY -> {
                        progress.visibility = View.GONE
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                progress.visibility = View.GONE
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
