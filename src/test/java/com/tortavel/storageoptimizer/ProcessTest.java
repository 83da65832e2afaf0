/*
 * Runs the whole compression path on real media: media writes a noisy JPEG with ImageIO, a silent
 * H.264 clip with javacv and a stereo WAV tone with javax.sound. process clicks the options on
 * MainActivity, sets both folders, confirms, builds ProcessActivity from the intent MainActivity
 * started, and waits for its worker before reading the status line. The tests then check counts,
 * sizes, durations and which originals survive.
 */
package com.tortavel.storageoptimizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Compression of the chosen media from the source folder into the destination folder. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Fixed seed, so the noisy media is the same on every run.
     */
    Random random = new Random(1);

    /** Makes a noisy JPEG, a two-second 25 fps video and a two-second tone in WAV. */
    void media(File dir) throws Exception {
        dir.mkdirs();
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // Random pixels make a large JPEG that recompression at quality 50 can shrink.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "jpg", new File(dir, "photo.jpg"));

        // Zero audio channels make the clip video-only.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(new File(dir, "clip.mp4"), 320, 240, 0)) {
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            recorder.setFrameRate(25);
            // 50 frames at 25 fps give two seconds at a high bitrate that the divisor then cuts.
            recorder.setVideoBitrate(4_000_000);
            recorder.start();
            Frame frame = new Frame(320, 240, Frame.DEPTH_UBYTE, 3);
            byte[] pixels = new byte[320 * 240 * 3];
            for (int i = 0; i < 50; i++) {
                random.nextBytes(pixels);
                ((ByteBuffer) frame.image[0]).clear();
                ((ByteBuffer) frame.image[0]).put(pixels);
                recorder.record(frame);
            }
        }

        // Two seconds at 44100 frames per second, with 4 bytes per frame for two 16-bit channels.
        byte[] pcm = new byte[2 * 44100 * 4];
        for (int i = 0; i < pcm.length / 2; i++) {
            // i counts samples; i / 2 gives the frame number, so both channels of a frame share
            // one 440 Hz sample with amplitude 8000.
            short s = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 44100));
            // Low byte first, matching the little-endian format below.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        // The length is given in frames: pcm.length / 4 is 88200.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 4),
                AudioFileFormat.Type.WAVE, new File(dir, "tone.wav"));
    }

    /** Runs the main screen as a person would: options, folders, start, Yes; then the processing. */
    String process(File source, File destination, int... clicks) throws Exception {
        // Storage at the temporary root lets the scan find both the source and the other folder.
        Device.storage(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.await();
        // Options are clicked before the folders are set and start is pressed.
        for (int id : clicks) main.findViewById(id).performClick();
        MainActivity.setSource((byte) 0, source.getPath());
        MainActivity.setSource((byte) 1, destination.getPath());
        main.findViewById(R.id.startbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Activity process = Robolectric.buildActivity(ProcessActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Joins the compression thread, then runs its posted status update.
        Device.await();
        return Device.text(process, R.id.status);
    }

    static long seconds(File file) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
            grabber.start();
            // The grabber gives microseconds; rounding absorbs small encoder padding.
            return Math.round(grabber.getLengthInTime() / 1e6);
        }
    }

    @Test
    public void compressesEachCheckedTypeAndKeepsTheOriginals() throws Exception {
        File source = folder.newFolder("src"), destination = folder.newFolder("dst");
        media(source);
        String status = process(source, destination, R.id.photoopt, R.id.videoopt, R.id.audioopt);
        // The status text is passed as the message, so a failure shows what the worker reported.
        assertTrue(status, status.startsWith("Done: 3 files compressed"));
        // The WAV comes out as .m4a; the other two keep their names.
        String[] names = {"photo.jpg", "clip.mp4", "tone.wav"}, outputs = {"photo.jpg", "clip.mp4", "tone.m4a"};
        for (int i = 0; i < 3; i++) {
            File in = new File(source, names[i]), out = new File(destination, outputs[i]);
            assertTrue(out + " smaller", out.length() > 0 && out.length() < in.length());
        }
        assertEquals(320, ImageIO.read(new File(destination, "photo.jpg")).getWidth());
        assertEquals(2, seconds(new File(destination, "clip.mp4")));
        assertEquals(2, seconds(new File(destination, "tone.m4a")));
        // Keep mode leaves all three originals in the source folder.
        assertEquals(3, source.list().length);
    }

    @Test
    public void replaceRemovesTheOriginalsOfTheCheckedTypeOnly() throws Exception {
        File source = folder.newFolder("src"), destination = folder.newFolder("dst"), outside = new File(folder.getRoot(), "other");
        media(source);
        media(outside);
        String status = process(source, destination, R.id.photoopt, R.id.replaceorj);
        assertTrue(status, status.startsWith("Done: 1 files compressed"));
        // Only the photo is written, and File.list would also show a leftover dot-prefixed
        // temporary file.
        assertArrayEquals(new String[]{"photo.jpg"}, destination.list());
        assertFalse(new File(source, "photo.jpg").exists());
        assertTrue(new File(source, "clip.mp4").exists() && new File(source, "tone.wav").exists());
        // The same photo outside the source folder is neither compressed nor deleted.
        assertTrue(new File(outside, "photo.jpg").exists());
    }
}
