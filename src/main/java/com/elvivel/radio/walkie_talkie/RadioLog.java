/*
 * Accepts TCP connections on port, records each connecting peer's address in the shared addresses
 * list and closes the connection at once; this answers the connection probes that RadioFind makes.
 * accept blocks, so an interrupt is noticed only after the next connection arrives, and any
 * exception ends the thread.
 */
package com.elvivel.radio.walkie_talkie;

import android.util.Log;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class RadioLog extends Thread
{
    final String TAG = "RADIO_LOGS ";
    ArrayList<InetAddress> addresses;
    public int port;
    public ServerSocket serverSocket;
    public Socket socket;

    public RadioLog(int port, ArrayList<InetAddress> addresses)
    {
        this.port = port;
        this.addresses = addresses;
    }

    public void run()
    {
        try
        {
            serverSocket = new ServerSocket(port);
            while (!this.isInterrupted())
            {
                socket = serverSocket.accept();
                if (addresses.indexOf(socket.getInetAddress()) == -1)
                    addresses.add(socket.getInetAddress());
                Log.d("Connected Connected ", socket.getInetAddress().toString());
                socket.close();
            }
            serverSocket.close();
        }
        catch (Exception e)
        {
            Log.d(TAG, "RUN() " + e.toString());
        }
    }
}
