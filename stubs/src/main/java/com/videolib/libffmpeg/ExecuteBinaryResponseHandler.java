package com.videolib.libffmpeg;

/** Stand-in for the ffmpeg wrapper library's response handler: each method does nothing until overridden. */
public class ExecuteBinaryResponseHandler {
    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}
