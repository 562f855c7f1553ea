package com.videolib.libffmpeg;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Stand-in for the ffmpeg wrapper library's file helpers; durations come from the machine's ffprobe. */
public class AudioFileUtils {
    public static File outputDir = new File(Environment.getExternalStorageDirectory(), "PhotoMusic");

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /** The file's duration in milliseconds; 0 when ffprobe can't read it. */
    public static int getDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String seconds = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return (int) Math.round(Double.parseDouble(seconds) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
