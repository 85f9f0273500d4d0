/*
 * Finds peers on the local subnet by trying a TCP connection to port on every address that differs
 * from the given one only in its last byte, using one Request thread per address. Each successful
 * connection adds the peer to the shared addresses list under that list's monitor. run returns
 * only after all 255 probes have finished, which are counted in progress under the RadioFind
 * monitor.
 */
package com.elvivel.radio.walkie_talkie;

import android.util.Log;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

public class RadioFind extends Thread {
    final String TAG = "RadioFind_LOGS ";

    ArrayList<InetAddress> addresses;
    InetAddress address;
    public int port;
    Socket socket;
    Request[] requests;
    int progress;

    public RadioFind(InetAddress address, int port,  ArrayList<InetAddress> addresses)
    {
        this.port = port;
        this.addresses = addresses;
        this.address = address;
        requests = new Request[256];
    }


    public void run()
    {
        progress = 0;
        byte[] addrTemp = address.getAddress();
        InetAddress addrSocket;
        for (int i=0; i != 256; i++)
        {
            try
            {
                addrTemp[addrTemp.length - 1] = (byte) i;
                addrSocket = InetAddress.getByAddress(addrTemp);
                if (!address.equals(addrSocket))
                {
                    requests[i] = new Request();
                    requests[i].address = addrSocket;

                    requests[i].start();
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, " RUN() " + e.toString());
            }
        }
        synchronized(this)
        {
            try {
                // Requests increment progress under this same monitor, so if all 255 have already
                // finished, run skips the wait instead of blocking forever.
                if (progress != 255) this.wait();
            }
            catch (Exception e){}
        }
    }

    class Request extends Thread
    {
        public InetAddress address;
        public void run()
        {
            try
            {
                Socket socket = new Socket(address, port);
                if (addresses.indexOf(socket.getInetAddress()) == -1)
                {
                    synchronized (addresses)
                    {
                        addresses.add(socket.getInetAddress());
                        Log.d("FINDFIND ", socket.getInetAddress().toString());
                    }
                }
                socket.close();
            }
            catch (Exception e)
            {
            }
            finally
            {
                // 255 probed hosts: the whole subnet except our own address
                synchronized (RadioFind.this)
                {
                    progress++;
                    if (progress == 255)
                    {
                        RadioFind.this.notify();
                    }
                }
            }

        }
    }

}
