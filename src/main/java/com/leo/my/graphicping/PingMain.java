/*
 * Runs a repeated single-packet ping test against a host kept in shared preferences, and shows the
 * sent, received and lost counts, the last five reply times, and bar values in the static arrays
 * of MyViewPing. The Start/Stop listener sets pingStart and posts MyPingTask to PingH.
 * Ping_IP_Start then runs the system ping command on a new thread through exec. It parses the
 * reply time and sends message 100 or 102 to mProgressHandler on the UI thread, always followed by
 * 101. Message 101 counts the attempt and posts the next ping 300 ms later while pingStart holds.
 * Settings are static fields saved and read through Save_Set_XML and Read_Set_XML. When save_log
 * is set, a timestamped text log under PingLog on external storage is opened on Start and closed
 * on Stop or destroy.
 */
package com.leo.my.graphicping;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.le.my.graphicping.utils.MyLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PingMain extends Activity
{
    /**
     * Static settings, filled by Read_Set_XML and written back by Save_Set_XML under the same key
     * names.
     */
    static  boolean save_log;
    /**
     * pingStart is true while a test runs. It gates the chaining in message 101 and the display
     * updates in Convert_Success_Ping and Convert_Fail_Ping. getScreenInch sets screen_landscape
     * and resets use_land_screen to false before findViews reads it in onCreate.
     */
    static  boolean pingStart ,screen_landscape,use_land_screen;
    /**
     * IP_Info is the host given to the ping command; IP_Info1 to IP_Info5 are stored and restored
     * alongside it.
     */
    static  String IP_Info="",IP_Info1="",IP_Info2="",IP_Info3="",IP_Info4="",IP_Info5="";
    /**
     * Payload_size is passed to ping as -s; both this initializer and Read_Set_XML default it to
     * 56.
     */
    static  int Payload_size=56 , select_which_adr ;
    private TextView AllText,TTLtext;
    private LinearLayout LinearBut,LinearText;
    private View PingView;
    private ImageButton StartBut;
    private RelativeLayout RelativeAds;
    private Button IPText,SetupBut;
    /**
     * Ten reply labels with the newest at index 0; only indexes 0 to 4 are displayed.
     */
    private ArrayList<String> pingTimeStr;
    /**
     * total_ping is bumped once per attempt in message 101. recv_ping is bumped on the worker
     * thread when the exit code is 0 and the output is long enough. ping_status is the exit code
     * of the last ping process, or -1 when exec caught an exception.
     */
    private int total_ping,recv_ping,ping_status;
    /**
     * True from Ping_IP_Start until message 101 arrives, so Start knows whether a ping is still in
     * flight.
     */
    private boolean ping_running;
    private double error_rate;
    /**
     * Log stream, null while logging is off, after it is closed, or when opening failed.
     */
    private FileOutputStream sd_stroke_text_fos;
    private final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE=100;
    static boolean go_setting;
    /**
     * The handler is created with the activity on the UI thread, so handleMessage runs there. The
     * worker thread only reports through it and never touches views itself.
     */
    private Handler mProgressHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent from the finally block after every attempt and after its 100 or 102, so the
                // counts refresh once per ping. Example: 4 sent and 3 received gives (4-3)/4*100 =
                // 25, shown as "25". 1 lost of 3 gives 33.33, since "#.##" keeps at most two
                // decimals.
                case 101:
                    ping_running = false;
                    total_ping ++ ;
                    error_rate= (total_ping-recv_ping+0.0)/total_ping*100;
                    DecimalFormat dc=new DecimalFormat("#.##");
                    String fails = dc.format(error_rate);
                    AllText.setText("   "+getResources().getString(R.string.totalsend)+total_ping+" \n   "+
                                    getResources().getString(R.string.totalrecv)+ recv_ping+" \n   "+
                                    getResources().getString(R.string.totallost) +fails+"% \n \n");
                    // The next ping is timed from the end of this one, so pings never overlap.
                    // After Stop clears pingStart the chain ends here.
                    if(pingStart)
                        PingH.postDelayed(MyPingTask,300);
                    break;

                case 100:
                    // A parsed reply: Time_Info and pingheight were set by the worker thread
                    // before this message was sent.
                    Convert_Success_Ping();
                    break;

                case 102:
                    // No reply, a nonzero exit, or a reply whose time could not be read.
                    Convert_Fail_Ping();
                    break;

                default:break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Date and time text used in the log file name and header; Show_Rtc_Text overwrites these
     * before either is written.
     */
    private String RTC_Month = "Jan" ;
    private String RTC_Year = "2013" ;
    private String RTC_Date = "05" ;
    private String RTC_Hour = "21" ;
    private String RTC_Minute = "08" ;
    private String RTC_Second = "44" ;






    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before findViews, which sizes the views from the TFT_Height computed here. The
        // returned inch value is ignored.
        getScreenInch();
        go_setting = false ;



        // The activity is held in portrait, so the landscape layout branch in findViews depends
        // only on use_land_screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.pingmain);

        // Order matters: findViews binds the views, Initial_All fills them from preferences, and
        // setListen attaches the click handlers to them.
        findViews();
        Initial_All();
        setListen();

        // Storage permission is asked for only when logging is enabled at launch. The grant result
        // is only logged; without the permission, opening the log on Start fails.
        if (PingMain.save_log) {

            //permission control

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.i("Ping", "should Show Request Permission WRITE_EXTERNAL_STORAGE");

                    // The rationale dialog requests the permission only when OK is pressed;
                    // dismissing it makes no request.
                    AlertDialog.Builder  builder = new AlertDialog.Builder (this);
                    builder.setMessage("Please enable permissions for write the log file.").setTitle("Permissions");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(PingMain.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                            }
                        });
                    builder.show();

                } else {

                    // No explanation needed, we can request the permission.

                    Log.i("Ping", " No explanation needed; request the permission");

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                }
            }else{
                Log.i("Ping", " All permission has already been granted");
            }
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both permission requests in onCreate use this code and ask for storage alone, so the
            // first result is the storage outcome.
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("Ping", "permission was granted,");

                } else {
                    Log.i("Ping", "permission denied,");
                }
                return;
            }
        }
    }







    @Override
    protected void onResume()
    {
        // Returning from the settings screen rebuilds the whole layout and re-reads preferences so
        // edits show. Initial_All also resets the counters and graph through Ping_Initial.
        if(go_setting)
        {
            go_setting = false ;
            setContentView(R.layout.pingmain);
            findViews();
            Initial_All();
            setListen();
        }
        // The ads library is initialized and an ad is loaded on every resume. The ad view is
        // looked up after any rebuild above, so it comes from the current content view.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        super.onResume();
    }


    @Override
    protected void onStop()
    {
        // Settings are saved whenever the activity leaves the screen, including on the way to the
        // settings screen.
        Save_Set_XML(this);
        super.onStop();
    }


    protected void onDestroy()
    {
        // Stops chaining and drops a pending ping. A thread already running still delivers its
        // messages, but the Convert methods return early once pingStart is false.
        pingStart = false;
        PingH.removeCallbacks(MyPingTask);
        try {
            // Closes the log without the end-of-test summary that Stop writes.
            if (sd_stroke_text_fos != null) {
                sd_stroke_text_fos.flush();
                sd_stroke_text_fos.close();
                sd_stroke_text_fos = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private View.OnClickListener mStartStopListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // Stop branch: unlock the settings controls, write the summary, close the log and
            // clear the graph.
            if (pingStart) {
                pingStart=false;
                SetupBut.setEnabled(true);
                IPText.setEnabled(true);
                try
                {
                    // Recomputed from the current counts, so the summary matches the last
                    // on-screen figures.
                    error_rate= (total_ping-recv_ping+0.0)/total_ping*100;
                    DecimalFormat dc=new DecimalFormat("#.##");
                    String fails = dc.format(error_rate);
                    if (PingMain.save_log)
                    {
                        // A log that Start could not open is reported by the catch below, not as
                        // saved.
                        if (sd_stroke_text_fos == null) throw new IOException("Log file not open");
                        Write_Msg("==========================\n");
                        Write_Msg("     End of test          \n");
                        Write_Msg("==========================\n");
                        Write_Msg("                          \n");
                        Write_Msg("   Packets send: " + total_ping + " \n");
                        Write_Msg("   Packets received: " + recv_ping + " \n");
                        Write_Msg("   Packets lost:" + fails + "% \n");
                        Write_Msg("                          \n");
                        Write_Msg("==========================\n");
                        Write_Msg("                          \n");
                        Toast.makeText(PingMain.this, getResources().getString(R.string.saveok), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(PingMain.this, "Unable save the file. Please check the permission.", Toast.LENGTH_SHORT).show();
                }
                // Closed whether or not the summary was written, so the next Start opens a fresh
                // stream.
                try{
                    if (sd_stroke_text_fos != null) {
                        sd_stroke_text_fos.flush();
                        sd_stroke_text_fos.close();
                        sd_stroke_text_fos = null;
                    }
                } catch (Exception e) { Toast.makeText(PingMain.this, "Unable save the file. Please check the permission.", Toast.LENGTH_SHORT).show(); }
                StartBut.setImageDrawable(getResources().getDrawable(R.drawable.ping_start));
                // A ping already in flight still sends 101 after this, but it no longer chains
                // because pingStart is false.
                PingH.removeCallbacks(MyPingTask);
                for(int i=0;i<MyViewPing.PingDnTime.length;i++){  MyViewPing.PingDnTime[i]=0; MyViewPing.PingUpTime[i]=0; }
            }else{
                // A host shorter than four characters is replaced by a default host, which
                // Save_Set_XML below then stores.
                if(IP_Info.length()<4) IP_Info="www.google.com";
                Toast.makeText(PingMain.this, getResources().getString(R.string.pingstart), Toast.LENGTH_SHORT).show();
                Save_Set_XML(PingMain.this);
                // Resets counts, reply list and graph. It also clears pingStart, which is set true
                // again below only after the log header is written, so no reply line can come
                // before it.
                Ping_Initial();
                SetupBut.setEnabled(false);
                IPText.setEnabled(false);

                //open file, if needed
                try {
                    if (PingMain.save_log)
                    {
                        // Creates the PingLog folder when missing; mkdir makes only this one
                        // level.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PingLog");
                        if (!file.exists())  file.mkdir();
                        Show_Rtc_Text();
                        // Example: March 5 at 09:08:07 gives "Mar05_0908_07.txt". Month and day
                        // form the first part, hour and minute the middle, seconds the last.
                        String log_file = RTC_Month+RTC_Date+"_"+RTC_Hour+RTC_Minute+"_"+RTC_Second+".txt";
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PingLog/"+log_file);
                        if (file.exists())  file.delete();
                        // Opened with append set to false, so the stream truncates the file
                        // anyway. If it fails, the stream stays null, every Write_Msg call
                        // swallows the NullPointerException, and Stop shows the failure toast.
                        sd_stroke_text_fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/PingLog/"+log_file,false);

                        Write_Msg("==========================\n");
                        Write_Msg("                          \n");
                        Write_Msg("     Ping Tool ver 3.04   \n");
                        Write_Msg("                          \n");
                        Write_Msg("==========================\n");
                        Write_Msg("                          \n");
                        Write_Msg("Date: "+RTC_Year+" "+RTC_Month+" "+RTC_Date+"\n");
                        Write_Msg("Time: "+RTC_Hour+":"+RTC_Minute+":"+RTC_Second+"\n");
                        Write_Msg("IP address: "+IP_Info+"\n");
                        Write_Msg("Payload size="+Payload_size+"\n");
                        Write_Msg("                          \n");
                        Write_Msg("==========================\n");
                        Write_Msg("                          \n");
                    }
                } catch (Exception e) {  e.printStackTrace(); }
                pingStart = true;
                StartBut.setImageDrawable(getResources().getDrawable(R.drawable.ping_stop));
                // The first ping runs after 10 ms, unless a ping from before Stop is still running:
                // its message 101 then chains this run. Later pings are chained from message 101.
                if (!ping_running) PingH.postDelayed(MyPingTask, 10);
            }
        }
    };

    /**
     * Used by both the settings button and the host button; go_setting tells onResume to rebuild
     * on return.
     */
    private View.OnClickListener mSettingsListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            PingMain.go_setting = true ;
            startActivity(new Intent(PingMain.this,PingSettings.class));
        }
    };




    /**
     * Sets TFT_Width and TFT_Height, subtracting TFT_TITLE pixels from the height, and flags
     * landscape when the width is larger. The diagonal is sqrt((w/xdpi)^2 + (h/ydpi)^2). Example:
     * 1080x1920 at 480 dpi gives 2.25 in and 4 in, sqrt(5.0625+16) ≈ 4.59 in.
     */
    private double getScreenInch()
    {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        TFT_Width=dm.widthPixels;
        TFT_Height=dm.heightPixels - TFT_TITLE;

        if(TFT_Width > TFT_Height) screen_landscape=true;
        else screen_landscape=false;

        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        use_land_screen = false ;

        Log.d("Ping", "Screen inches : " + screenInches);
        return screenInches;
    }

    private void setListen()
    {
        StartBut.setOnClickListener(mStartStopListener);
        SetupBut.setOnClickListener(mSettingsListener);
        IPText.setOnClickListener(mSettingsListener);
    }

    /**
     * Must run after findViews, since it writes into AllText, TTLtext and IPText.
     */
    private void Initial_All()
    {
        Ping_Initial();
        Read_Set_XML(this);
        if(IP_Info==null) IP_Info="";
        // An empty host keeps the button's own label.
        if(!IP_Info.equals("")) IPText.setText(IP_Info);
        TTLtext.setText("PING time:");
        // error_rate is shown unformatted here; after Ping_Initial it is 0.0.
        AllText.setText("   "+getResources().getString(R.string.totalsend)+total_ping+" \n   "+
                     getResources().getString(R.string.totalrecv)+recv_ping+" \n   "+
                     getResources().getString(R.string.totallost) +error_rate+"% \n \n");
    }

    /**
     * Every exception is swallowed, including the NullPointerException when no log is open. Calls
     * made with logging off therefore do nothing, and callers never see write errors.
     */
    private void Write_Msg(String msg) {
        try {
            sd_stroke_text_fos.write(msg.getBytes());
        } catch (Exception e) { }
    }

    /**
     * Fills the RTC_ fields from the current local time. Calendar.MONTH counts from 0, so 0 maps
     * to "Jan" and 11 to "Dec".
     */
    private void Show_Rtc_Text()
    {
        Calendar cal = Calendar.getInstance();
        int sec  = cal.get(Calendar.SECOND);
        int min  = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int year = cal.get(Calendar.YEAR);
        int date = cal.get(Calendar.DATE);
        int month= cal.get(Calendar.MONTH);

        switch(month){
        case 0: RTC_Month="Jan"; break;
        case 1: RTC_Month="Feb"; break;
        case 2: RTC_Month="Mar"; break;
        case 3: RTC_Month="Apr"; break;
        case 4: RTC_Month="May"; break;
        case 5: RTC_Month="Jun"; break;
        case 6: RTC_Month="Jul"; break;
        case 7: RTC_Month="Aug"; break;
        case 8: RTC_Month="Sep"; break;
        case 9: RTC_Month="Oct"; break;
        case 10: RTC_Month="Nov"; break;
        case 11: RTC_Month="Dec"; break;
        }

        RTC_Year = Integer.toString(year);
        RTC_Date = Integer.toString(date);
        RTC_Hour = Integer.toString(hour);
        RTC_Minute = Integer.toString(min);
        RTC_Second = Integer.toString(sec);
        // Pads to two digits, for example 7 becomes "07", so file names and header times keep a
        // fixed width.
        if(date < 10) RTC_Date="0"+RTC_Date;
        if(hour < 10) RTC_Hour="0"+RTC_Hour;
        if(min < 10) RTC_Minute="0"+RTC_Minute;
        if(sec < 10) RTC_Second="0"+RTC_Second;
    }

    /**
     * Ten empty labels are added so the shifts and the get(0) to get(4) reads in the Convert
     * methods always find entries.
     */
    private void Ping_Initial (){
            pingStart=false;
            total_ping=0;
            recv_ping=0;
            error_rate=0;
            ping_status=0;
            pingTimeStr=new ArrayList<String>();
            for(int i=0;i<10;i++)  pingTimeStr.add("");
            for(int i=0;i<MyViewPing.PingDnTime.length; i++) {
                MyViewPing.PingDnTime[i]=0;
                MyViewPing.PingUpTime[i]=0;
            }
    }

    /**
     * Created on the UI thread; MyPingTask runs there and only starts the worker thread.
     */
    private Handler PingH = new Handler();

    private Runnable MyPingTask = new Runnable()
    {
        public void run()
        {
            Ping_IP_Start();
        }
    };

    private void Ping_IP_Start(){
        // Cleared again only by message 101, which the worker's finally block always sends.
        ping_running = true;

        new Thread(){
            private String messages,msg;
            public void run()
            {
                try
                {
                    // One packet with the configured payload; Runtime.exec splits this string on
                    // whitespace into arguments.
                    String cmd = ("ping -c 1 -s " + Payload_size + " " + IP_Info);
                    messages = exec(cmd);
                    if(messages == null)
                    {
                        MyLog.i("Ping","out=null");
                        Fail_Reason = "Fail: messages= null";
                        mProgressHandler.sendEmptyMessage(102);
                        return;
                    }

                    // Output under 10 characters or a nonzero exit code counts as failure and
                    // falls through to the 102 below.
                    if(messages.length() < 10) Fail_Reason = "Fail";
                    else if(ping_status!=0) Fail_Reason = "Fail";
                    else
                    {
                        try
                        {
                            // Counted as received before the time is parsed, so a later parse
                            // failure still sends 102 but keeps this count.
                            recv_ping ++ ;
                            // Example: "time=23.4 ms" gives the text between "time=" and the next
                            // "ms", that is "23.4 ". If subSequence throws, the outer catch
                            // reports "Truncated".
                            int idx_time_end =   messages.indexOf("ms", messages.indexOf("time="));
                            int idx_time_start = messages.indexOf("time=")+5;
                            String temp_ping = (String)messages.subSequence(idx_time_start, idx_time_end);
                            // Numbered total_ping+1 because total_ping is only bumped later, in
                            // message 101.
                            Time_Info = "["+(total_ping+1)+"] "+temp_ping+" ms";
                            try {
                                // keep only the leading integer part of the reply time
                                msg="";
                                // Keeps leading digits only. "23.4 " gives 23 and "0.045" gives 0.
                                // Text that starts with a non-digit leaves msg empty, so parseInt
                                // throws and 102 is sent.
                                for(int i=0;i<temp_ping.length();i++) {
                                    if(temp_ping.charAt(i)>='0' && temp_ping.charAt(i)<='9') msg=msg+temp_ping.charAt(i); else break;
                                }
                                pingheight = Integer.parseInt(msg);
                                mProgressHandler.sendEmptyMessage(100);
                                return;
                            } catch (Exception e) {
                                Fail_Reason="Received but can not decode.";
                                MyLog.e("Ping", "error="+e);
                                mProgressHandler.sendEmptyMessage(102);
                                return;
                            }
                        }catch (Exception e){
                            Time_Info = "Truncated";
                            MyLog.e("Ping", "error="+e);
                            Fail_Reason="Truncated";
                            mProgressHandler.sendEmptyMessage(102);
                            return;
                        }
                    }
                    Fail_Reason="Fail";
                    mProgressHandler.sendEmptyMessage(102);

                }
                catch(Exception ie){
                    Fail_Reason="Fail";
                    mProgressHandler.sendEmptyMessage(102);
                }finally
                {
                    // Runs after every return above and after the catch, so 101 always follows the
                    // 100 or 102 in the handler's queue.
                    mProgressHandler.sendEmptyMessage(101);
                }
            }
        }.start();
    }


    /**
     * Runs the command and returns its captured output. On an exception it returns the exception
     * text, so the result is never null.
     */
    private String exec(String command) {
        StringBuffer output = new StringBuffer();
        Process process;

        try {
            process = Runtime.getRuntime().exec(command);
            InputStream inputstream = process.getInputStream();
            DataInputStream dataInputStream = new DataInputStream(inputstream);
            byte[] bytedat = new byte[2048];
            // Reads until ping ends its output or 2048 bytes are in, as ping may print its header
            // before the reply arrives. Output beyond that is not read, and the unused buffer is
            // zero bytes that become NUL characters in the string.
            int len = 0, n;
            while (len < bytedat.length && (n = dataInputStream.read(bytedat, len, bytedat.length - len)) > 0) len += n;
            // The whole 2048-byte buffer is decoded with the platform default charset.
            String message = new String(bytedat);
            output.append(message).append('\n');
            Fail_Reason=message;
            // Blocks the worker thread until ping exits; Ping_IP_Start reads the exit code right
            // after exec returns.
            ping_status = process.waitFor();
            // Closes the process's streams, so no pipes are left open between pings.
            process.destroy();
        } catch (Exception e) {
            // On an exception the result is a newline plus the exception text, not null. It still
            // fails later because ping_status is set nonzero here, whatever the last ping left.
            ping_status = -1;
            output.append('\n').append(e.toString());
        }

        return output.toString();
    }

    /**
     * commit writes synchronously. The "set_buff" file and key names must match Read_Set_XML.
     */
    static void Save_Set_XML(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("set_buff", Context.MODE_PRIVATE);
        settings.edit().
                putString("IP_Info", IP_Info).
                putString("IP_Info1", IP_Info1).
                putString("IP_Info2", IP_Info2).
                putString("IP_Info3", IP_Info3).
                putString("IP_Info4", IP_Info4).
                putString("IP_Info5", IP_Info5).
                putInt("Payload_size", Payload_size).
                putInt("select_which_adr", select_which_adr).
                putBoolean("save_log", save_log).
                commit();
    }

    /**
     * Defaults when nothing is stored: empty hosts, payload 56, address index 0, logging off.
     */
    static void Read_Set_XML(Context context){
        SharedPreferences settings = context.getSharedPreferences("set_buff", Context.MODE_PRIVATE);
        IP_Info=settings.getString("IP_Info","");
        IP_Info1=settings.getString("IP_Info1","");
        IP_Info2=settings.getString("IP_Info2","");
        IP_Info3=settings.getString("IP_Info3","");
        IP_Info4=settings.getString("IP_Info4","");
        IP_Info5=settings.getString("IP_Info5","");
        Payload_size=settings.getInt("Payload_size",56);
        select_which_adr=settings.getInt("select_which_adr",0);
        save_log=settings.getBoolean("save_log",false);
    }

    /**
     * Written by the worker thread before it sends 100 or 102, and read by the UI handler for that
     * message.
     */
    private String Time_Info="";
    private String Fail_Reason="Fail";
    private int pingheight;

    /**
     * Ignored once stopped. Otherwise it writes a Fail line to the log, pushes a fail label onto
     * the reply list, and shifts the graph arrays right by one, putting -1 in both at index 0.
     */
    private void Convert_Fail_Ping()
    {
        if(!pingStart) return ;
        Time_Info = "["+(total_ping+1)+"] "+getResources().getString(R.string.fail);
        try {
            Write_Msg("["+(total_ping+1)+"] Fail\n");
        } catch (Exception err) { }

        // Example: [a,b,c,...] becomes [new,a,b,...]; the tenth entry drops off.
        for(int i=pingTimeStr.size()-2;i>=0;i--)  pingTimeStr.set(i+1, pingTimeStr.get(i));
            pingTimeStr.set(0, Time_Info);

        // The oldest of the five is printed first and the newest last.
        TTLtext.setText("   "+pingTimeStr.get(4)+" \n   "+
                pingTimeStr.get(3)+" \n   "+
                pingTimeStr.get(2)+" \n   "+
                pingTimeStr.get(1)+" \n   "+
                pingTimeStr.get(0));

        for (int i = (MyViewPing.PingDnTime.length) - 2;  i >= 0; i--)
        {
            MyViewPing.PingDnTime[i + 1] = MyViewPing.PingDnTime[i];
            MyViewPing.PingUpTime[i + 1] = MyViewPing.PingUpTime[i];
        }
        MyViewPing.PingUpTime[0]= -1;
        MyViewPing.PingDnTime[0]= -1;
    }


    /**
     * Ignored once stopped. Otherwise it logs Time_Info, shifts the reply list and graph arrays,
     * and puts the new bar at index 0 of one array with 0 in the other.
     */
    private void Convert_Success_Ping()
    {
        if(!pingStart) return ;

        try {
            Write_Msg(Time_Info+"\n");
        } catch (Exception err) { }

        for(int i=pingTimeStr.size()-2;i>=0;i--)  pingTimeStr.set(i+1,pingTimeStr.get(i));
        pingTimeStr.set(0, Time_Info);

        TTLtext.setText("   "+pingTimeStr.get(4)+" \n   "+
                pingTimeStr.get(3)+" \n   "+
                pingTimeStr.get(2)+" \n   "+
                pingTimeStr.get(1)+" \n   "+
                pingTimeStr.get(0));

        for (int i = MyViewPing.PingDnTime.length - 2;  i >= 0; i--)
        {
            MyViewPing.PingDnTime[i + 1] = MyViewPing.PingDnTime[i];
            MyViewPing.PingUpTime[i + 1] = MyViewPing.PingUpTime[i];
        }
        // Times up to 100 ms go to PingDnTime, scaled so 100 ms fills BottomY-mYOffset; with a 200
        // px span, 50 ms gives 100. Longer times, capped at 2000, go to PingUpTime scaled over
        // mYOffset-TopY; with 300 px, 500 ms gives 75 and 2000 ms gives 300.
        if(pingheight>2000) pingheight=2000 ;
        if(pingheight<=100)
        {
            MyViewPing.PingUpTime[0] = 0;
            MyViewPing.PingDnTime[0] =  (int)(pingheight*(MyViewPing.BottomY - MyViewPing.mYOffset)/100.0F);
        }else{
            MyViewPing.PingDnTime[0] = 0;
            MyViewPing.PingUpTime[0] =  (int)(pingheight*(MyViewPing.mYOffset - MyViewPing.TopY)/2000.0F);
        }
    }


    /**
     * Set by getScreenInch; TFT_TITLE is the pixel amount taken off the height.
     */
    private float TFT_Width,TFT_Height;
    private float TFT_TITLE=30;
    /**
     * Sizes the sections as fractions of TFT_Height, and each branch adds up to 100%. Portrait
     * example with TFT_Height 1890: ads 283, host button 132, buttons 283, text 321, graph 869,
     * each truncated to int.
     */
    private void findViews()
    {
        StartBut = (ImageButton) findViewById(R.id.imgbugping);
        TTLtext= (TextView) findViewById(R.id.pingText2);
        IPText= (Button) findViewById(R.id.editbuta);
        AllText= (TextView) findViewById(R.id.pingText1);
        RelativeAds = (RelativeLayout)  findViewById(R.id.adsbut);
        LinearBut = (LinearLayout) findViewById(R.id.pingimg);
        LinearText = (LinearLayout) findViewById(R.id.infolayout);
        PingView = findViewById(R.id.mPingG);
        SetupBut = (Button) findViewById(R.id.setbug);
        // Re-enabled because a rebuild from onResume starts with no test running.
        SetupBut.setEnabled(true);
        IPText.setEnabled(true);

        // The landscape split is 20/13/22/45 percent and leaves the host button's height as the
        // layout gives it.
        if(use_land_screen)
        {
            float adsheight = TFT_Height * (float) 0.20;
            RelativeLayout.LayoutParams relativeParams =    (RelativeLayout.LayoutParams)RelativeAds.getLayoutParams();
            relativeParams.height = (int) adsheight;
            RelativeAds.setLayoutParams(relativeParams);

            float butheight = TFT_Height * (float) 0.13;
            ViewGroup.LayoutParams mbut_params = LinearBut.getLayoutParams();
            mbut_params.height = (int) butheight;
            LinearBut.setLayoutParams(mbut_params);

            float txtheight = TFT_Height * (float) 0.22;
            ViewGroup.LayoutParams mtxt_params = LinearText.getLayoutParams();
            mtxt_params.height = (int) txtheight;
            LinearText.setLayoutParams(mtxt_params);

            float pvheight = TFT_Height * (float) 0.45;
            ViewGroup.LayoutParams mpv_params = PingView.getLayoutParams();
            mpv_params.height = (int) pvheight;
            PingView.setLayoutParams(mpv_params);
        }else{
            float adsheight = TFT_Height * (float) 0.15;
            RelativeLayout.LayoutParams relativeParams =    (RelativeLayout.LayoutParams)RelativeAds.getLayoutParams();
            relativeParams.height = (int) adsheight;
            RelativeAds.setLayoutParams(relativeParams);

            float butheight = TFT_Height * (float) 0.07;
            ViewGroup.LayoutParams ip_params = IPText.getLayoutParams();
            ip_params.height = (int) butheight;
            IPText.setLayoutParams(ip_params);

            butheight = TFT_Height * (float) 0.15;
            ViewGroup.LayoutParams mbut_params = LinearBut.getLayoutParams();
            mbut_params.height = (int) butheight;
            LinearBut.setLayoutParams(mbut_params);

            float txtheight = TFT_Height * (float) 0.17;
            ViewGroup.LayoutParams mtxt_params = LinearText.getLayoutParams();
            mtxt_params.height = (int) txtheight;
            LinearText.setLayoutParams(mtxt_params);

            float pvheight = TFT_Height * (float) 0.46;
            ViewGroup.LayoutParams mpv_params = PingView.getLayoutParams();
            mpv_params.height = (int) pvheight;
            PingView.setLayoutParams(mpv_params);
        }
    }





}
