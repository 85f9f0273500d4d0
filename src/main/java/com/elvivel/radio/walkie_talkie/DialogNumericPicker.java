/*
 * A dialog lets the user pick a channel from 1 to 1000 and, on OK, moves the running network and
 * audio threads onto ports derived from it. MainActivity2 fills the public fields with its live
 * RadioLog, RadioFind, Playsound and Soundgram3 objects, the local address and the shared
 * addresses list before it shows the dialog. OK closes and replaces the RadioLog and Playsound
 * threads, starts a new RadioFind, gives Soundgram3 the new port and resets the activity's talk
 * state. The replacements are stored only in this dialog's fields, so each later channel change
 * and the activity's teardown act on the newest threads.
 */
package com.elvivel.radio.walkie_talkie;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;

public class DialogNumericPicker extends Dialog {
    TextView txtCancel;
    TextView txtOK;
    NumberPicker picker;
    public RadioLog radioLog;
    public RadioFind radioFind;
    public Playsound playsound;
    public Soundgram3 soundgram3;
    public InetAddress address;
    public ArrayList<InetAddress>  addresses;
    public MainActivity2 mainActivity2;
    /**
     * Written on OK from the picker, or reset to 1 on Cancel; every port below is computed from
     * it.
     */
    public int selectedChannel;
    public DialogNumericPicker(Context context) {
        super(context);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);

        picker = findViewById(R.id.numberPicker);
        // With this range, channels map to ports 6392..7391 for RadioLog and RadioFind and to
        // ports 8369..9368 for audio.
        picker.setMinValue(1);
        picker.setMaxValue(1000);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening
        // the keyboard, so the value changes only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        txtCancel = findViewById(R.id.txtCancel);
        txtCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the whole gesture, so the press style is applied on DOWN
                // and the action runs on UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtCancel.setBackgroundResource(R.drawable.background33);
                    txtCancel.setTextColor(Color.parseColor("#ff02719f"));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    txtCancel.setBackgroundResource(R.drawable.background3);
                    txtCancel.setTextColor(Color.parseColor("#ffffff"));
                    // Cancel sets selectedChannel back to 1 and restarts nothing.
                    selectedChannel=1;
                   cancel();
                }
                return true;
            }
        });


        txtOK = findViewById(R.id.txtOK);
        txtOK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtOK.setBackgroundResource(R.drawable.background55);
                    txtOK.setTextColor(Color.parseColor("#ec6039"));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    txtOK.setBackgroundResource(R.drawable.background5);
                    txtOK.setTextColor(Color.parseColor("#ffffff"));
                    // Example: channel 5 gives control port 5 + 6391 = 6396 and audio port 5 +
                    // 8368 = 8373.
                    selectedChannel = picker.getValue();

                    try {
                        // Closing the old socket first frees its port, which matters when the same
                        // channel is picked again. An exception at any step is only logged, and
                        // the rest of this block is skipped.
                        radioLog.interrupt();
                        radioLog.serverSocket.close();
                        radioLog =  new RadioLog(selectedChannel + 6391,addresses);
                        radioLog.start();
                    }catch (Exception e){Log.d("Ошибка при попытке закрытия radioLog",e.toString()); e.printStackTrace();}

                    // The new RadioFind uses the same port and the same addresses list as the new
                    // RadioLog.
                    radioFind = new RadioFind(address,selectedChannel+6391,addresses);
                    radioFind.start();

                    // Playsound gets the same treatment: the old thread is interrupted and its
                    // socket closed before a new one binds the audio port.
                    try {
                        playsound.interrupt();
                        playsound.datagramSocket.close();
                        playsound = new Playsound(selectedChannel + 8368);
                        playsound.runFlag = true;
                        playsound.start();
                    }catch (Exception e){Log.d("Ошибка при попытке закрытия playsound ",e.toString());  e.printStackTrace();}

                    // Soundgram3 is not replaced. It gets the new audio port, with flagStop set as
                    // on a push-to-talk release and increase reset to 0 as at startup.
                    soundgram3.flagStop = true;
                    soundgram3.port = selectedChannel+8368;
                    soundgram3.increase = 0;
                    // Both talk flags are cleared and the idle image is shown, so after a channel
                    // change the screen leaves hands-free mode.
                    mainActivity2.SpeakMode=false;
                    mainActivity2.LongMode=false;

                    mainActivity2.image.setImageResource(R.drawable.rstate1);
                    cancel();
                }
                return true;
            }
        });
    }
}
