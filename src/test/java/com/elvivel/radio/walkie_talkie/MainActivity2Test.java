/*
 * Drives the talk screen through Robolectric with real loopback sockets, so RadioFind's discovery
 * and the voice datagrams travel between threads of this one process. Each test starts
 * MainActivity2 with a fake microphone that gives a buffer of MIC samples every 100 ms, and a
 * listener that records each buffer an AudioTrack plays. start blocks until the discovery server
 * socket, the voice datagram socket and the microphone's waiting thread all exist, and only then
 * may a test press, touch or send. Tests then poll the screen's shared fields with await. Changing
 * to channel 5 moves discovery from 6392 to 6396 and voice from 8369 to 8373.
 */
package com.elvivel.radio.walkie_talkie;

import static com.elvivel.radio.walkie_talkie.MainActivityTest.press;
import static com.elvivel.radio.walkie_talkie.MainActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The talk screen on loopback: with "ip" 127.0.0.1 every peer that RadioFind finds is this machine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    /**
     * Every fake microphone buffer is filled with this value, so a played buffer that starts with
     * it is the screen sending its own microphone, not a test datagram.
     */
    private static final byte MIC = 42;
    /**
     * Ad timer tasks are kept here unrun; the ads test starts index 0 by hand and later runs index
     * 1, which the first ad queues.
     */
    private final List<Runnable> adTimers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Player threads add to this while the test reads it, hence the synchronized list; readers
     * that check and then index lock it themselves.
     */
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;
    private View radio;

    /**
     * Checks every 50 ms, up to 200 times, about 10 s, then asserts once more, so a condition that
     * turns true only at the end still passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void open() throws Exception {
        // The ad timer's tasks wait here; only the ads test runs one.
        ShadowPausedAsyncTask.overrideExecutor(adTimers::add);
        // The microphone gives a buffer of MIC samples every 100 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Paces the microphone at one buffer per 100 ms; an interrupt ends the read with
                // zero bytes instead of a full buffer.
                try { Thread.sleep(100); } catch (InterruptedException e) { return 0; }
                Arrays.fill(data, offset, offset + size, MIC);
                return size;
            }
        });
        // Registered before start so that audio from the first datagram on is recorded.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        start();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("ip", "127.0.0.1");
    }

    private void start() throws InterruptedException {
        // setup runs the whole path to a resumed, visible activity, which opens the sockets and
        // threads start waits for.
        controller = Robolectric.buildActivity(MainActivity2.class, intent()).setup();
        activity = controller.get();
        radio = activity.findViewById(R.id.imageView);
        // A press before the microphone's thread waits would not wake it.
        await(() -> activity.radioLog.serverSocket != null && activity.playsound.datagramSocket != null
                && activity.soundgram3.getState() == Thread.State.WAITING);
    }

    @After
    public void close() {
        // Tests that destroy the screen themselves would otherwise destroy it twice.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    // Waits up to 10 s for a second in which the microphone's samples are played, or none are.
    private void assertSending(boolean expected) throws InterruptedException {
        // Each of up to ten one-second windows starts from an empty list; the answer is true only
        // if a buffer was played and its first byte is MIC. For example, expecting false passes on
        // a silent window or one whose first buffer starts with 2.
        for (int i = 0; i < 10; i++) {
            played.clear();
            Thread.sleep(1000);
            // The lock keeps the listener from adding between the isEmpty check and get(0).
            synchronized (played) {
                if (expected == (!played.isEmpty() && played.get(0)[0] == MIC)) return;
            }
        }
        fail(expected ? "not sending" : "still sending");
    }

    /**
     * Sets the picker's value but confirms nothing; the caller presses OK or Cancel on the
     * returned dialog.
     */
    private Dialog openPicker(int channel) {
        press(activity.findViewById(R.id.txtChangeChannel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(channel);
        return dialog;
    }

    /**
     * rstate1 marks idle and rstate2 talking.
     */
    private int radioImage() {
        return shadowOf(activity.image.getDrawable()).getCreatedFromResId();
    }

    private void assertVisible(boolean help1, boolean help2) {
        assertEquals(help1, activity.findViewById(R.id.txtHelp1).getVisibility() == View.VISIBLE);
        assertEquals(help2, activity.findViewById(R.id.txtHelp2).getVisibility() == View.VISIBLE);
    }

    // A socket closed while its thread waits in accept or receive is released when that thread wakes.
    private static boolean free(int discoveryPort, int voicePort) {
        // Binding both ports succeeds only once the screen has released them; try-with-resources
        // closes the test's sockets at once so the screen can bind them again.
        try (ServerSocket tcp = new ServerSocket(discoveryPort); DatagramSocket udp = new DatagramSocket(voicePort)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A TCP connection succeeds only while the discovery server listens on that port.
     */
    private static boolean connects(int port) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void findsPeersThatCallAndThatAnswer() throws Exception {
        InetAddress caller = InetAddress.getByName("127.0.1.5");
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(caller, 0));
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6392));
        }
        await(() -> activity.addresses.contains(caller));
        // RadioFind's threads add while this reads, so it reads a copy, which ArrayList makes without a modification check.
        await(() -> Arrays.stream(activity.addresses.toArray(new InetAddress[0]))
                .anyMatch(a -> a != null && a.getHostAddress().matches("127\\.0\\.0\\.([02-9]|\\d\\d+)")));
    }

    // A sender's player thread misses a datagram that comes before it waits, so each waits for it.
    private boolean playersWait(int senders) {
        // Copied so that a player added meanwhile doesn't disturb the stream.
        List<Playsound.Play> plays = new ArrayList<>(activity.playsound.plays);
        // True only with exactly that many players, each of them waiting.
        return plays.size() == senders && plays.stream().allMatch(p -> p != null && p.getState() == Thread.State.WAITING);
    }

    @Test
    public void hearsEachSenderAfterItsFirstDatagram() throws Exception {
        // The starting channel's voice port.
        InetSocketAddress voice = new InetSocketAddress(InetAddress.getLoopbackAddress(), 8369);
        try (DatagramSocket sender = new DatagramSocket(new InetSocketAddress("127.0.1.5", 0));
             DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.1.6", 0))) {
            for (byte sample = 1; sample <= 3; sample++) {
                // From the second datagram on, the sender's player must already wait or it misses
                // the datagram.
                if (sample > 1) await(() -> playersWait(1));
                sender.send(new DatagramPacket(new byte[] {sample, sample}, 2, voice));
                // A sender's first datagram creates its player and is not played, so after samples
                // 1, 2 and 3 the expected counts are 0, 1 and 2, leaving {2,2} then {3,3}.
                int heard = sample - 1;
                // Three datagrams from one address still make one sender.
                await(() -> played.size() == heard && activity.playsound.addrs.size() == 1);
            }
            // A second sender joins; its datagram right after the first one's must not replace that one's audio.
            other.send(new DatagramPacket(new byte[] {9, 9}, 2, voice));
            await(() -> playersWait(2));
            sender.send(new DatagramPacket(new byte[] {4, 4}, 2, voice));
            other.send(new DatagramPacket(new byte[] {5, 5}, 2, voice));
            // Two earlier buffers plus {4,4} and {5,5}; {9,9} was the new sender's first datagram
            // and, like {1,1}, is not played.
            await(() -> played.size() == 4);
        }
        assertArrayEquals(new byte[] {2, 2}, played.get(0));
        assertArrayEquals(new byte[] {3, 3}, played.get(1));
        // The two players run on their own threads, so only the presence of {4,4}, not its place,
        // is fixed.
        assertTrue(played.stream().anyMatch(p -> p[0] == 4));
        // Leaving ends each sender's player, also one that waits for audio.
        await(() -> playersWait(2));
        // Copied before leaving so the same threads can be checked once the screen is gone.
        List<Playsound.Play> plays = new ArrayList<>(activity.playsound.plays);
        controller.pause().stop().destroy();
        await(() -> plays.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void aVoicePortInUseStopsOnlyTheListener() throws Exception {
        // The first screen must let go of 8369 before the test can hold it.
        controller.pause().stop().destroy();
        await(() -> free(6392, 8369));
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Catches uncaught exceptions from any thread without its own handler, so a crash in the
        // listener's thread is recorded instead of lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try (DatagramSocket taken = new DatagramSocket(8369)) {
            controller = Robolectric.buildActivity(MainActivity2.class, intent()).setup();
            activity = controller.get();
            Playsound playsound = activity.playsound;
            // Binding the taken port fails and the listener thread ends; the test then requires
            // that this raised no uncaught exception.
            await(() -> !playsound.isAlive());
        } finally {
            // Restored even on failure so later tests keep the normal handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void pushToTalkSendsWhilePressed() throws Exception {
        // Holding the radio down shows rstate2 and sends until release.
        touch(radio, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.rstate2, radioImage());
        assertSending(true);
        touch(radio, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.rstate1, radioImage());
        assertSending(false);
    }

    @Test
    public void twoQuickPressesTalkHandsFreeAndTwoMoreEndIt() throws Exception {
        // Each press is a down and an up at once, so two of them count as two quick presses.
        press(radio);
        press(radio);
        assertEquals(R.drawable.rstate2, radioImage());
        assertSending(true);
        press(radio);
        press(radio);
        assertEquals(R.drawable.rstate1, radioImage());
        assertSending(false);
    }

    @Test
    public void helpShowsTheHintForIdleOrTalking() {
        // The help toggle shows txtHelp1 while idle and txtHelp2 while talking, switching as the
        // radio is held or released.
        View help = activity.findViewById(R.id.txtHelp);
        assertVisible(false, false);
        help.performClick();
        assertVisible(true, false);
        touch(radio, MotionEvent.ACTION_DOWN);
        assertVisible(false, true);
        touch(radio, MotionEvent.ACTION_UP);
        assertVisible(true, false);
        help.performClick();
        assertVisible(false, false);
    }

    @Test
    public void changeChannelMovesDiscoveryListeningAndSending() throws Exception {
        Dialog dialog = openPicker(5);
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        assertEquals(1, picker.getMinValue());
        assertEquals(1000, picker.getMaxValue());
        // Back leaves the picker open; only Cancel or OK closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        press(dialog.findViewById(R.id.txtCancel));
        assertFalse(dialog.isShowing());
        // After Cancel discovery stays on 6392.
        assertTrue(connects(6392));
        assertFalse(connects(6396));

        // Hands-free talk is started first; confirming the new channel ends it, so the image goes
        // idle and sending stops.
        press(radio);
        press(radio);
        press(openPicker(5).findViewById(R.id.txtOK));
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.rstate1, radioImage());
        assertSending(false);
        // Discovery moves: 6396 starts accepting and 6392 stops.
        await(() -> connects(6396));
        await(() -> !connects(6392));
        // The new channel's listener belongs to the dialog and binds 8373.
        await(() -> activity.dialog.playsound.datagramSocket != null);
        assertEquals(8373, activity.dialog.playsound.datagramSocket.getLocalPort());
        touch(radio, MotionEvent.ACTION_DOWN);
        assertSending(true);
        touch(radio, MotionEvent.ACTION_UP);
    }

    @Test
    public void adsShowWhileStartedAndTheInterstitialAfterAMinute() throws Exception {
        RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.banner);
        assertEquals(1, banner.getChildCount());
        assertEquals("session started", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);

        long start = System.currentTimeMillis();
        // The first timer sleeps about a minute, so it runs on its own thread while the main
        // looper is idled every 500 ms to run what it posts and show the interstitial.
        new Thread(adTimers.get(0)).start();
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() - start < 70000) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The interstitial must not come before about a minute; the loop gives it up to 70 s.
        assertTrue(System.currentTimeMillis() - start >= 59000);

        // Stopping removes the banner's ad view and ends the session.
        controller.pause().stop();
        assertEquals(0, banner.getChildCount());
        assertEquals("session ended", ShadowLog.getLogsForTag("FlurryAgent").get(2).msg);
        controller.destroy();
        // The next ad's timer, started by the first ad, ends with the screen.
        Dialog ad = ShadowDialog.getLatestDialog();
        // The second timer, run after the screen is destroyed, must show no new dialog.
        adTimers.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingFreesThePortsOfTheChannelInUse() throws Exception {
        // Needs a fresh screen on ports the first one has freed before switching to channel 5.
        controller.pause().stop().destroy();
        await(() -> free(6392, 8369));

        start();
        press(openPicker(5).findViewById(R.id.txtOK));
        await(() -> activity.dialog.radioLog.serverSocket != null && activity.dialog.playsound.datagramSocket != null);
        // Kept before leaving so the thread and its AudioRecord can be checked afterwards.
        Soundgram3 soundgram3 = activity.soundgram3;
        controller.pause().stop().destroy();
        await(() -> free(6396, 8373));
        // The microphone's thread ends too, and releases the microphone.
        await(() -> !soundgram3.isAlive() && soundgram3.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED);
    }
}
