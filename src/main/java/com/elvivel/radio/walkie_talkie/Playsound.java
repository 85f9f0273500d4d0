/*
 * Receives UDP datagrams on one port and plays them as 16-bit mono PCM at 8000 Hz, with one Play
 * thread and AudioTrack per sender address. The receive loop in run keeps addrs and plays as
 * parallel lists, so a sender's index in addrs selects its Play. Each later packet is copied into
 * that Play's data and size fields and the Play is notified, and it then writes those bytes to its
 * track. runFlag must be true before start, since the loop runs only while it holds, and it is
 * checked only after each receive returns.
 */
package com.elvivel.radio.walkie_talkie;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class Playsound extends Thread
{
    public int port;
    ArrayList<Play> plays;
    ArrayList<InetAddress> addrs;
    ArrayList<AudioTrack> audioTracks;
    boolean isPlaying;
    DatagramPacket packet;
    DatagramSocket datagramSocket;
    public boolean runFlag = false;
    /**
     * 8192 bytes of 16-bit mono samples at 8000 Hz is 4096 samples, about 0.512 s of audio; the
     * same size serves as the receive buffer and as each track's buffer.
     */
    int myBufferSize = 8192;
    byte[] mybuffer = new byte[myBufferSize];



    public Playsound(int port)
    {
        this.port = port;
        isPlaying = false;
        addrs = new ArrayList<InetAddress>();
        audioTracks = new ArrayList<AudioTrack>();
        plays = new ArrayList<Play>();
        try
        {
            // One packet object and its backing buffer are reused for every receive, so each
            // receive overwrites the previous contents.
            packet = new DatagramPacket(mybuffer, myBufferSize);
        }
        catch (Exception e)
        {
            Log.d("Exception ", e.toString());
        }
    }

    public void run()
    {

        try
        {
            Log.d("PALYSOUND VER 2", " Открываю сокет для прослушивания");
            datagramSocket = new DatagramSocket(port);
            Log.d("PALYSOUND VER 2", " Успех, Порт:"+Integer.toString(port));
        } catch (Exception e) {
            Log.d("PALYSOUND VER 2", " Провал " + e.toString());
        }
        try
        {
            Log.d("PALYSOUND VER 2", " Приступаю к прослушиванию данных");
            // If the socket could not be opened, datagramSocket is still null here and this call
            // throws, which the outer catch sends straight to the cleanup below.
            Log.d("PALYSOUND VER 2", " Порт "+Integer.toString(datagramSocket.getPort()));
            while (runFlag)
            {
                Log.d("PALYSOUND VER 2", " Ожидаю подключение");
                datagramSocket.receive(packet);
                Log.d("PALYSOUND VER 2", " Подключение принял от "+packet.getAddress().toString());
                Log.d("PALYSOUND VER 2", " Мой порт " + Integer.toString(port));
                InetAddress sender = packet.getAddress();
                int index = addrs.indexOf(sender);
                if (index == -1)
                {
                    // First packet from a new sender only registers it with its own playback thread
                    Log.d("PALYSOUND VER 2",packet.getAddress().toString() + " Не знаю такого адреса, сейчас запишу его");
                    addrs.add(sender);
                    Play play = new Play();
                    play.start();
                    plays.add(play);
                }
                else
                {
                    Log.d("PALYSOUND VER 2", packet.getAddress().toString() +" Я его знаю");
                    Play play = plays.get(index);

                    // The whole buffer is cloned so the next receive cannot overwrite what Play
                    // writes, and size limits playback to the bytes this datagram actually
                    // carried.
                    play.data = packet.getData().clone();
                    play.size = packet.getLength();
                    Log.d("PALYSOUND VER 2", " Синхронизируюсь с его потоком воспроизведения");
                    // notify requires holding the Play's monitor, and it wakes the Play only if
                    // that thread is currently blocked in wait.
                    synchronized (play)
                    {
                        try
                        {
                            Log.d("PALYSOUND VER 2", " Бужу");
                            play.notify();
                            Log.d("PALYSOUND VER 2", " Разбудил");
                        }
                        catch (Exception e) {
                            Log.d("PALYSOUND VER 2", " В время воспроизведения произошло исключение " + e.toString());
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d("PALYSOUND VER 2", " Ошибка раоты потока "+e.toString() );
        }
        Log.d("Close Playsound ", " CLosePlaysound");
        // Each Play is both interrupted and notified, so it leaves its loop whether it is blocked
        // in wait or between writes, then releases its track.
        for (int i=0; i!= plays.size(); i++)
        {
            plays.get(i).interrupt();
            synchronized (plays.get(i))
            {
                plays.get(i).notify();
            }
        }
        addrs.clear();
    }

    class Play extends Thread
    {
        private AudioTrack track;
        public byte[] data;
        public int size;
        public Play()
        {
            try {
                // The track is started at once in stream mode, so each later write is queued for
                // playback immediately.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, myBufferSize, AudioTrack.MODE_STREAM);
                track.play();
            }
            catch (Exception e)
            {
                Log.d("EXC1 ", e.toString());
            }
        }

        public void run()
        {
            while (!this.isInterrupted())
            {
                synchronized (this)
                {
                    try
                    {
                        // Blocks until the receive loop notifies after storing data and size; an
                        // interrupt here leaves the loop through the catch.
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                try {
                    track.write(data, 0, size);
                }
                catch (Exception e)
                {
                    Log.d("EXC2 ", e.toString());
                }
            }
            track.release();
        }
    }
}
