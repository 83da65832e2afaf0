/*
 * Compresses the media files picked up by MainActivity's scan into the destination folder, reading
 * every setting from MainActivity's static fields, which must be filled before this activity
 * starts. onCreate turns each checked type into jobs of path, type and level, then hands them to a
 * worker thread. The worker writes each job to a hidden temporary file, renames it over the final
 * name, and deletes the original when replacing. Progress and the closing summary reach the screen
 * only through show.
 */
package com.tortavel.storageoptimizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses the checked media types found in MainActivity's source folder into its destination
 * folder, at the quality each type's label shows, on a background thread.
 */
public class ProcessActivity extends AppCompatActivity
{
    /** Per level (Optimal, Medium, High): JPEG quality, video bitrate divisor and audio bitrate. */
    static final int[] PHOTO_QUALITY = {50, 70, 85};
    /**
     * Divides the source video bitrate: a 4,000,000 bit/s clip gets 500,000 at Optimal and 888,888
     * at High after the int cast.
     */
    static final double[] VIDEO_RATE = {8.0, 5.0, 4.5};
    /**
     * Passed to the AAC encoder in bits per second, for both video soundtracks and audio files.
     */
    static final int[] AUDIO_BITRATE = {64000, 96000, 128000};

    /**
     * Set in onCreate and touched only inside show's posted runnable.
     */
    TextView status;
    ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        status = findViewById(R.id.status);
        bar = findViewById(R.id.bar);

        // Each entry is {path, type, level}, with the level index kept as a decimal string.
        final List<String[]> jobs = new ArrayList<>();
        if (MainActivity.photopt.isChecked()) add(jobs, MainActivity.PhotosPaths, "photo", MainActivity.photoq);
        if (MainActivity.videopt.isChecked()) add(jobs, MainActivity.VideoPaths, "video", MainActivity.videoq);
        if (MainActivity.audiopt.isChecked()) add(jobs, MainActivity.AudioPaths, "audio", MainActivity.audioq);
        // Read once before the worker starts; the worker uses only this copy and the jobs list.
        final boolean replace = MainActivity.replaceorj.isChecked();
        final File destination = new File(MainActivity.DestinationFolder);
        // Bar positions run from 0 to jobs.size(); with no jobs the worker at once reports "Done:
        // 0 files compressed, 0 bytes smaller".
        bar.setMax(jobs.size());

        new Thread(new Runnable() {
            @Override
            public void run() {
                int done = 0;
                // Adds source size minus output size per finished job, so an output that grows
                // lowers the total.
                long saved = 0;
                for (int i = 0; i < jobs.size(); i++) {
                    File in = new File(jobs.get(i)[0]);
                    String type = jobs.get(i)[1];
                    int level = Integer.parseInt(jobs.get(i)[2]);
                    // Progress is the number of jobs already handled, so the bar trails the file
                    // being compressed.
                    show("Compressing " + (i + 1) + " of " + jobs.size() + ": " + in.getName(), i);
                    // Drops only the last extension: "a.tar.gz" becomes "a.tar", and a name with
                    // no dot stays as it is.
                    String name = in.getName().replaceFirst("\\.[^.]*$", "");
                    // For example "tone.wav" becomes "tone.m4a" and a PNG photo becomes a .jpg.
                    File out = new File(destination, name + (type.equals("photo") ? ".jpg" : type.equals("video") ? ".mp4" : ".m4a"));
                    // Writing onto a kept original would lose it.
                    if (out.equals(in) && !replace) continue;
                    // Written under a temporary name first, so the input is never the file being written.
                    File part = new File(destination, "." + out.getName());
                    // Taken before the rename, because when out equals in the rename replaces the
                    // source and in.length() would then give the new size.
                    long before = in.length();
                    try {
                        if (type.equals("photo")) compressPhoto(in, part, level);
                        else transcode(in, part, type.equals("video"), level);
                    } catch (Exception e) {
                        // A failed job leaves no partial file and is not counted in done.
                        part.delete();
                        continue;
                    }
                    // A failed rename skips the job uncounted.
                    if (!part.renameTo(out)) continue;
                    // When out equals in, the rename has already replaced the original, so
                    // deleting it would remove the new output.
                    if (replace && !out.equals(in)) in.delete();
                    done++;
                    // A 1000-byte source that becomes a 300-byte output adds 700.
                    saved += before - out.length();
                }
                // Passing jobs.size() fills the bar.
                show("Done: " + done + " files compressed, " + Util.formatSize(saved) + " smaller", jobs.size());
            }
        }).start();
    }

    /** Adds the paths inside the source folder, with their type and the level of their label. */
    private static void add(List<String[]> jobs, List<String> paths, String type, TextView label) {
        String level;
        // "Medium" maps to 1, "High" to 2, and any other text, "Optimal" included, to 0.
        switch (label.getText().toString()) {
            case "Medium":
                level = "1";
                break;
            case "High":
                level = "2";
                break;
            default:
                level = "0";
        }
        // Locks the shared list while copying, so other code that locks the same list cannot
        // change it mid-loop.
        synchronized (paths) {
            for (String path : paths) {
                // The trailing slash matches only files under the folder: with source "/s/DCIM",
                // "/s/DCIM2/x.jpg" is left out.
                if (path.startsWith(MainActivity.SourceFolder + "/")) {
                    jobs.add(new String[]{path, type, level});
                }
            }
        }
    }

    private void show(final String text, final int progress) {
        // Views may only be changed on the main thread, so the worker posts its updates there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
                bar.setProgress(progress);
            }
        });
    }

    static void compressPhoto(File in, File out, int level) throws Exception {
        // decodeFile returns null for unreadable or non-image files; that becomes an exception so
        // the caller skips the job.
        Bitmap bitmap = BitmapFactory.decodeFile(in.getPath());
        if (bitmap == null) throw new Exception("Cannot decode " + in);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Always writes JPEG, whatever the input format.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY[level], stream)) throw new Exception("Cannot encode " + in);
        } finally {
            // Frees the pixel memory whether the encode succeeded or threw.
            bitmap.recycle();
        }
    }

    /** Re-encodes to H.264 and AAC in .mp4 (video) or to AAC in .m4a (audio). */
    static void transcode(File in, File out, boolean video, int level) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(in)) {
            grabber.start();
            // Width 0 makes the recorder audio-only for the audio path.
            int width = video ? grabber.getImageWidth() : 0;
            // A video file without a picture stream is rejected here, so the caller skips it.
            if (video && width == 0) throw new Exception("No picture in " + in);
            // May be 0 for a silent video; grabFrame then skips audio frames.
            int channels = grabber.getAudioChannels();
            try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(out, width, video ? grabber.getImageHeight() : 0, channels)) {
                if (video) {
                    // With no bitrate in the container, it is estimated from size over duration
                    // (in microseconds): 1,000,000 bytes over 2,000,000 µs gives 4,000,000 bit/s;
                    // Math.max avoids dividing by zero.
                    long bitrate = grabber.getVideoBitrate() > 0 ? grabber.getVideoBitrate()
                            : in.length() * 8_000_000 / Math.max(1, grabber.getLengthInTime());
                    recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
                    // Keeps the source frame rate, so the duration does not change.
                    recorder.setFrameRate(grabber.getFrameRate());
                    recorder.setVideoBitrate((int) (bitrate / VIDEO_RATE[level]));
                }
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                recorder.setAudioBitrate(AUDIO_BITRATE[level]);
                // Keeps the source sample rate; only the codec and bitrate change.
                recorder.setSampleRate(grabber.getSampleRate());
                recorder.start();
                Frame frame;
                // Takes audio frames only when channels exist and picture frames only for video;
                // null ends the stream, and the try blocks then close the recorder before the
                // grabber.
                while ((frame = grabber.grabFrame(channels > 0, video, true, false)) != null) {
                    recorder.record(frame);
                }
            }
        }
    }
}
