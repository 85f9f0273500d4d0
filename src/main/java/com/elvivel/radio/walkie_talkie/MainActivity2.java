/*
 * The main radio screen. onCreate reads the "ip" extra, creates one shared addresses list and
 * starts four threads on channel 1's ports: 6392 for RadioLog and RadioFind, and 8369 for
 * Playsound and Soundgram3. It then hands these objects to DialogNumericPicker, which replaces
 * them when the channel changes. The large image works as a push-to-talk button: pressing clears
 * soundgram3.flagStop and notifies it, and releasing sets the flag again unless hands-free mode is
 * latched. onStart and onStop manage a banner ad session, while BuddizRun shows an interstitial
 * after one minute and then every three minutes.
 */
package com.elvivel.radio.walkie_talkie;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdTargeting;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.net.InetAddress;
import java.util.ArrayList;

public class MainActivity2 extends ActionBarActivity  {
    /**
     * This is the hands-free latch: while it is true, releasing the image does not stop talking.
     * The dialog clears it on a channel change.
     */
    boolean LongMode = false;
    BuddizRun buddizRun;
    TextView txtHelp, txtChangeChannel, txtHelp1, txtHelp2;
    RadioLog radioLog;
    RadioFind radioFind;
    Playsound playsound;
    Soundgram3 soundgram3;
    boolean HelpMode;
    /**
     * True while the talk image is shown. ViewHelpInfo reads it to choose which hint to show.
     */
    boolean SpeakMode;
    ImageView image;

    DialogNumericPicker dialog;
    InetAddress address;
    /**
     * One list object is passed to every thread and to the dialog, so all of them share one
     * collection.
     */
    ArrayList<InetAddress> addresses;

    private RelativeLayout mBanner;


    


    /**
     * Only onFetched does anything: it displays the banner as soon as it is fetched.
     */
    FlurryAdBannerListener bannerAdListener = new FlurryAdBannerListener(){

        @Override
        public void onFetched(FlurryAdBanner adBanner)
        {
            adBanner.displayAd();
        }

        @Override
        public void onShowFullscreen(FlurryAdBanner flurryAdBanner) {

        }

        @Override
        public void onCloseFullscreen(FlurryAdBanner flurryAdBanner) {

        }

        @Override
        public void onAppExit(FlurryAdBanner flurryAdBanner) {

        }

        @Override
        public void onError(FlurryAdBanner adBanner, FlurryAdErrorType adErrorType, int errorCode)
        {
        }



        @Override
        public void onClicked(FlurryAdBanner flurryAdBanner) {

        }

        @Override
        public void onRendered(FlurryAdBanner flurryAdBanner) {

        }

        @Override
        public void onVideoCompleted(FlurryAdBanner flurryAdBanner) {

        }
    };
    
    private FlurryAdBanner mFlurryAdBanner = null;
    private String mAdSpaceName = "banner1";

    


    @Override
    protected void onStart()
    {
        super.onStart();

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        // mBanner is found in onCreate, which runs before onStart, so the container exists here.
        mFlurryAdBanner = new FlurryAdBanner(this, mBanner, mAdSpaceName);
        mFlurryAdBanner.setListener(bannerAdListener);

        FlurryAdInterstitial mFlurryAdInterstitial = new FlurryAdInterstitial(this, mAdSpaceName);
        // If available, set targeting
        FlurryAdTargeting adTargeting = new FlurryAdTargeting();
        mFlurryAdInterstitial.setTargeting(adTargeting);

        FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
        mFlurryAdBanner.fetchAndDisplayAd();
    }




    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // The banner is destroyed on every stop, and onStart builds a new one, so each start and
        // stop pair has its own banner.
        mFlurryAdBanner.destroy();
    }
@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity2);

        mBanner =(RelativeLayout) findViewById(R.id.banner);

        buddizRun = new BuddizRun();
        // time_out is in minutes, so the first ad comes after 60 seconds.
        buddizRun.time_out =1;
        buddizRun.execute();



        addresses = new ArrayList<InetAddress>();

        // If the extra is missing or cannot be resolved, address stays null and the error is only
        // logged. RadioFind is then built with null.
        try { address = InetAddress.getByName(getIntent().getStringExtra("ip")); } catch (Exception e){Log.d("IP EXCEPTION ",e.toString());}

        Log.d("LOG1 "," LOG1");
        // These are channel 1's ports: 1 + 6391 = 6392 and 1 + 8368 = 8369, the same formulas the
        // dialog uses.
        radioLog = new RadioLog(6392,addresses);
        radioLog.start();
        radioFind = new RadioFind(address,6392,addresses);
        radioFind.start();
        playsound = new Playsound(8369);
        playsound.runFlag=true;
        playsound.start();
        Log.d("LOG2 "," LOG2");
        soundgram3 = new Soundgram3(8369,addresses);
        soundgram3.increase = 0;
        soundgram3.start();

        // The dialog gets references to the running objects. Because it later replaces them only
        // in its own fields, onDestroy closes the sockets through the dialog.
        dialog = new DialogNumericPicker(this);
        dialog.radioLog = radioLog;
        dialog.radioFind = radioFind;
        dialog.playsound = playsound;
        dialog.soundgram3 = soundgram3;
        dialog.address=address;
        dialog.addresses = addresses;
        dialog.mainActivity2 = this;

        Log.d("LOG3 "," LOG3");
        txtHelp = (TextView)findViewById(R.id.txtHelp);
        txtChangeChannel = (TextView)findViewById(R.id.txtChangeChannel);
        txtHelp1 = (TextView)findViewById(R.id.txtHelp1);
        txtHelp2 = (TextView)findViewById(R.id.txtHelp2);

        Log.d("LOG4 "," LOG4");
        image   = (ImageView)findViewById(R.id.imageView);
        image.setOnTouchListener(new View.OnTouchListener() {
            // t1 holds the time of the last press and, during a press, the gap since it. Starting
            // at 0 makes the first gap huge, so the first press is never a double tap.
            long t1=0,t2;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    t2 = System.currentTimeMillis();

                    // Example: a press at 10,000 ms after a previous press at 9,700 ms gives t1 =
                    // 300, which is under 400, so the press toggles hands-free mode.
                    t1 = t2-t1;
                    // a second press within 400 ms toggles hands-free talk mode
                    if (t1<400) { LongMode=!LongMode; SpeakMode=!SpeakMode; ViewHelpInfo(); if(SpeakMode) { image.setImageResource(R.drawable.rstate2); //TALK
                                                                                                             soundgram3.flagStop = false;
                                                                                                       // Object.notify needs the monitor held, otherwise it
                                                                                                       // throws IllegalMonitorStateException. This wakes a
                                                                                                       // thread waiting on soundgram3.
                                                                                                       try { synchronized (soundgram3) { soundgram3.notify(); } }catch (Exception e ) { Log.d("SYNCHRMONIZED  1 ","SYNCHRMONIZED  1 "); }
                                                                                                      } else { image.setImageResource(R.drawable.rstate1); } //NOTTALK
                                                                                                          // Trace: tap, release, tap within 400 ms, and the
                                                                                                          // second tap sets LongMode and SpeakMode, so its
                                                                                                          // release keeps talking. The next quick double tap
                                                                                                          // clears LongMode and SpeakMode, and the release
                                                                                                          // after it sets flagStop. Resetting t1 measures the
                                                                                                          // next gap from this press.
                                                                                                          t1 = System.currentTimeMillis();
                                                                                                           return true; }

                    // An ordinary press starts talking until release.
                    soundgram3.flagStop = false;
                    SpeakMode = true;
                    t1 = System.currentTimeMillis();
                    image.setImageResource(R.drawable.rstate2);
                    ViewHelpInfo();
                    try { synchronized (soundgram3) { soundgram3.notify(); } } catch (Exception e ) { Log.d("SYNCHRMONIZED  1 ","SYNCHRMONIZED  1 "); }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // When hands-free mode is latched, release leaves talking on.
                    if(!LongMode) { SpeakMode = false; image.setImageResource(R.drawable.rstate1); soundgram3.flagStop = true; }
                    ViewHelpInfo();
                }
                return true;
            }
        });

        HelpMode = false;
        SpeakMode = false;

        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The style reflects the state being left, and it is applied before HelpMode is
                // flipped.
                if (HelpMode) {
                    txtHelp.setBackgroundResource(R.drawable.background4);
                    txtHelp.setTextColor(Color.parseColor("#ffffff"));
                }
                else {
                    txtHelp.setBackgroundResource(R.drawable.background44);
                    txtHelp.setTextColor(Color.parseColor("#238f6e"));
                }
                HelpMode = !HelpMode;
                ViewHelpInfo();
            }
        });


        txtChangeChannel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtChangeChannel.setBackgroundResource(R.drawable.background55);
                    txtChangeChannel.setTextColor(Color.parseColor("#ec6039"));
                }
                if (MotionEvent.ACTION_UP == event.getAction()) {

                    txtChangeChannel.setBackgroundResource(R.drawable.background5);
                    txtChangeChannel.setTextColor(Color.parseColor("#ffffff"));
                    // With cancelable off, Back and outside touches do not dismiss the dialog, so
                    // only OK or Cancel closes it.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                return true;
            }
        });




        ViewHelpInfo();
    }
@Override
protected void onDestroy(){
    super.onDestroy();
    // cancel(true) interrupts the sleeping background thread. Because the task is cancelled,
    // AsyncTask skips onPostExecute and the ad chain stops.
    buddizRun.cancel(true);
    // The dialog holds the channel in use, since its OK restarts these on the new ports.
    // The sockets may already be closed or null. Any exception is ignored.
    try{ dialog.playsound.datagramSocket.close();}catch (Exception e){}
    try{ dialog.radioLog.serverSocket.close();}catch (Exception e){}
    // Ends the microphone's thread, which then releases the microphone.
    soundgram3.interrupt();
}

    /**
     * The rules: no hints without help mode; with help mode, txtHelp2 shows while talking and
     * txtHelp1 otherwise.
     */
    private void ViewHelpInfo() {
        if (!HelpMode) { txtHelp1.setVisibility(View.INVISIBLE); txtHelp2.setVisibility(View.INVISIBLE); }
        else {
            if (SpeakMode) { txtHelp1.setVisibility(View.INVISIBLE); txtHelp2.setVisibility(View.VISIBLE); }
            else { txtHelp2.setVisibility(View.INVISIBLE); txtHelp1.setVisibility(View.VISIBLE); }
        }
    }

    // waits time_out minutes, shows an ad, then schedules the next one
    class BuddizRun extends AsyncTask <Void,Void,Void> {
        /**
         * Set in minutes before execute; doInBackground turns it into seconds.
         */
        public int     time_out;
        @Override
        protected void onPreExecute(){

        }
        @Override
        protected Void doInBackground(Void... params) {
            time_out*=60;
            // With time_out 3 this runs 180 one-second sleeps. An interrupt is swallowed and only
            // shortens the current sleep.
            for (int i = 0 ; i!=time_out; i++){
                try {
                    Thread.sleep(1000);
                }catch (Exception e)
                {

                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // The ad cache is refreshed before each show.
            AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
            AdBuddiz.cacheAds(MainActivity2.this);
            AdBuddiz.showAd(MainActivity2.this);
            // Runs on the UI thread, so it can start the next task. The chain continues until the
            // screen is destroyed, which cancels the task held in buddizRun.
            BuddizRun br = new BuddizRun();
            br.time_out=3;
            br.execute();
            buddizRun = br;

        }

    }
}
