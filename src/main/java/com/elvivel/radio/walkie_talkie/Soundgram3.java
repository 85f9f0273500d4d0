/*
 * Captures microphone audio as 16-bit mono PCM at 8000 Hz and sends each chunk it reads as a UDP
 * datagram to every address in the shared list, at port plus increase. run sets flagStop and then
 * waits on this thread's monitor. To start sending, a controller must clear flagStop and call
 * notify while holding that monitor; setting flagStop again pauses the loop before its next read.
 * The loop ends when the thread is interrupted, and the recorder is then released.
 */
package com.elvivel.radio.walkie_talkie;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class Soundgram3 extends Thread
{
    final String TAG = "SOUNGRAM2 LOGS ";
    public int port;
    int sampleRate =8000;
    int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    int myBufferSize = 8192;
    byte[] mybuffer;
    ArrayList<InetAddress> addresses;
    public int increase;
    public Playsound playsound;
    public boolean flagStop;
    AudioRecord audioRecord;

    public Soundgram3(int port,ArrayList<InetAddress> addresses)
    {
        this.port = port;
        this.addresses = addresses;
        mybuffer = new byte[myBufferSize];
        int minInternalBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        int internalBufferSize = minInternalBufferSize * 4;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, internalBufferSize);
    }

    public void run()
    {
        Log.d("SOUNDGRAM3 PORT:",Integer.toString(port));
        flagStop = true;
        audioRecord.startRecording();
        while (!this.isInterrupted())
        {
            Log.d("SOUNDGRAM3 PORT:",Integer.toString(port));
            if (flagStop)
            {
                Log.d("SOUNDGRAM3 ", " Меня остановили");
                synchronized (this)
                {
                    try
                    {
                        this.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            try {
                // Reads up to 8192 bytes, about 0.512 s of audio, which fits one Playsound receive
                // buffer of the same size; a negative error code makes the DatagramPacket
                // constructor throw when any address is listed, so the catch skips that chunk.
                int bytesRead = audioRecord.read(mybuffer, 0, myBufferSize);
                for (int i = 0; i != addresses.size(); i++)
                {
                    // A fresh socket is opened for each datagram and closed in finally, so a
                    // failed send does not leave one open.
                    DatagramSocket datagramSocket = new DatagramSocket();
                    try {
                        DatagramPacket datagramPacket = new DatagramPacket(mybuffer, bytesRead, addresses.get(i), port+increase);
                        datagramSocket.send(datagramPacket);
                    } finally {
                        datagramSocket.close();
                    }
                    Log.d("SEND TO ", addresses.get(i).toString() + " port:"+ Integer.toString(port+increase));
                }
            }
            catch (Exception e)
            {
                Log.d("EXCEPTION_SOUNDGRAM ", e.toString());
            }

        }
        audioRecord.release();
        Log.d("CLOSE SOUNDGRAM3  ", "  CLOSE SOUNDGRAM3");
    }

}
