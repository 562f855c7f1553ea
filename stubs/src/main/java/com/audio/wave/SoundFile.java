package com.audio.wave;

/**
 * Stand-in for the waveform library's decoded sound: frames of samples, each with a gain and the
 * byte offset where it starts in the file.
 */
public class SoundFile {
    private final int sampleRate;
    private final int samplesPerFrame;
    private final int[] frameGains;
    private final int[] frameOffsets;

    public SoundFile(int sampleRate, int samplesPerFrame, int[] frameGains, int[] frameOffsets) {
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.frameGains = frameGains;
        this.frameOffsets = frameOffsets;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /** The byte offset of a frame, or -1 for a frame outside the sound. */
    public int getSeekableFrameOffset(int frame) {
        return frame < 0 || frame >= frameOffsets.length ? -1 : frameOffsets[frame];
    }
}
