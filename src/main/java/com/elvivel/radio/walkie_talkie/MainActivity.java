/*
 * A start screen with two buttons. Go looks up the device's IPv4 address on a wlan interface and
 * opens MainActivity2 with it as the "ip" extra. The other button opens the system Wi-Fi settings.
 * If no address is found, getWifiApIpAddress returns null and getHostAddress then throws. The
 * handler catches this and shows a toast, so MainActivity2 is not started.
 */
package com.elvivel.radio.walkie_talkie;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MainActivity extends ActionBarActivity {


    TextView txtGo;
    TextView txtWiFiDirect;
    InetAddress address;
    Drawable background2;
    Drawable background22;

    /**
     * Walks all network interfaces, skips any whose name lacks "wlan", and returns the first
     * address on a matching one that is not loopback and is 4 bytes long. It returns null if none
     * qualifies. Exceptions from the interface enumeration propagate to the caller.
     */
    public InetAddress getWifiApIpAddress() throws Exception{
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
            NetworkInterface intf = en.nextElement();
            if (!intf.getName().contains("wlan")) {
                continue;
            }
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                // The 4-byte test keeps only IPv4 addresses; IPv6 addresses are 16 bytes.
                if (inetAddress.isLoopbackAddress() || inetAddress.getAddress().length != 4) {
                    continue;
                }
                return inetAddress;
            }
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtGo = (TextView) findViewById(R.id.txtGo);

    txtGo.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true below consumes the gesture, so DOWN only restyles the button and UP
            // both restores it and acts.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                txtGo.setBackgroundResource(R.drawable.background22);
                txtGo.setTextColor(Color.parseColor("#ec6039"));
            }
            if (event.getAction() == MotionEvent.ACTION_UP){
                txtGo.setBackgroundResource(R.drawable.background2);
                txtGo.setTextColor(Color.parseColor("#ffffffff"));
                // A null address, or any other failure in this block, ends in the toast and no
                // navigation.
                try{
                    address = getWifiApIpAddress();
                    Intent intent = new Intent(MainActivity.this,MainActivity2.class);
                    intent.putExtra("ip",address.getHostAddress());
                    startActivity(intent);
                } catch (Exception e) {Toast.makeText(MainActivity.this," WiFi not connect :C",Toast.LENGTH_SHORT).show(); }


            }
            return true;
        }

    });

        txtWiFiDirect = (TextView)findViewById(R.id.txtWiFiDirect);
        txtWiFiDirect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    txtWiFiDirect.setBackgroundResource(R.drawable.background33);
                    txtWiFiDirect.setTextColor(Color.parseColor("#ff02719f"));
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    txtWiFiDirect.setBackgroundResource(R.drawable.background3);
                    txtWiFiDirect.setTextColor(Color.parseColor("#ffffff"));
                    // This opens the system Wi-Fi screen so the user can connect to a network
                    // before pressing Go.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                return true;
            }
        });
    }

}
