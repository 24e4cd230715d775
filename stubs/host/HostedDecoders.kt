// Stand-in for the device's video and audio decoders, which Robolectric, the host here, does not have:
// before the app starts (HostedApp), decoders for the stub's streams (H.264 video, AAC audio) are
// registered with Robolectric's own ShadowMediaCodecList and ShadowMediaCodec, so that ExoPlayer finds
// and runs them as on a device. They decode nothing: video frames pass through as they are, and each
// AAC frame becomes as much 16-bit silence as it lasts.
// What lets the position move: with audio in the file, ExoPlayer's position is the audio output's.
// Robolectric's AudioTrack counts a frame as played the moment it is written, so AAC frames passed
// through as their few bytes held the position almost still (and failed the audio sink's timestamp
// checks); a frame's worth of silence moves it, but with the writes rather than the clock.
// HostedAudioTrack (named in robolectric.properties) plays what was written at the sample rate by
// Robolectric's clock, so the position moves as the tests move that clock.
package com.meldenor.stubs.host

import android.media.AudioTrack
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.SystemClock
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object HostedDecoders {
    fun install() {
        add("c2.host.avc.decoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline,
            CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh).map { profile(it, CodecProfileLevel.AVCLevel52) },
            intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)) { input, output -> output.put(input) }
        add("c2.host.aac.decoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48_000, 2),
            listOf(profile(CodecProfileLevel.AACObjectLC, 0)), null, Silence)
    }

    /** Each AAC frame (1024 samples a channel) becomes as many samples of 16-bit silence. */
    private object Silence : ShadowMediaCodec.CodecConfig.Codec {
        @Volatile private var channels = 1
        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        }
        override fun process(input: ByteBuffer, output: ByteBuffer) {
            if (input.hasRemaining()) output.put(ByteArray(1024 * channels * 2))
        }
    }

    private fun profile(p: Int, l: Int) = CodecProfileLevel().apply { profile = p; level = l }

    private fun add(name: String, format: MediaFormat, levels: List<CodecProfileLevel>, colors: IntArray?, codec: ShadowMediaCodec.CodecConfig.Codec) {
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
            .setProfileLevels(levels.toTypedArray()).apply { if (colors != null) setColorFormats(colors) }.build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps).build())
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, codec))
    }
}

/** Plays the frames written at the track's sample rate by Robolectric's clock, never past the last one written. */
@Implements(AudioTrack::class)
class HostedAudioTrack : ShadowAudioTrack() {
    @field:RealObject private lateinit var track: AudioTrack
    private var played = 0L
    private var countedAt = 0L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
            played = minOf(super.getPlaybackHeadPosition().toLong(), played + (now - countedAt) * track.sampleRate / 1000)
        }
        countedAt = now
        return played.toInt()
    }

    @Implementation
    override fun play() {
        getPlaybackHeadPosition()
        super.play()
    }

    @Implementation
    override fun flush() {
        super.flush()
        played = 0
    }
}
