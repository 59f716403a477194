package sound

/** Whether the music stream was muted for a full-screen ad, to be unmuted when it closes. */
object VolumeState {
    @JvmField
    var muted = false
}
