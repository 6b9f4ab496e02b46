/*
 * Edits the ping settings held in PingMain's static fields: the payload size, five stored
 * addresses, which address is selected and whether logs are saved. Save_Parameter copies the
 * screen into PingMain, derives the active address and persists everything through
 * PingMain.Save_Set_XML; it runs on the back key, on the back button and before each address
 * selection. ReDraw_IPbut works the other way, writing PingMain into the address fields, radio
 * images and checkbox on every resume and after each selection. onCreate must look up the views
 * before setting listeners, because the listeners use those fields.
 */
package com.leo.my.graphicping;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class PingSettings extends Activity {  
    private final String TAG = "DrawBar"; 

     private Button BackBut;
     private Button DelAllBut;
     private EditText PayLoadEdit;
     private EditText IPadr1;
     private EditText IPadr2;
     private EditText IPadr3;
     private EditText IPadr4;
     private EditText IPadr5;
     
     private ImageButton IPbut1;
     private ImageButton IPbut2;
     private ImageButton IPbut3;
     private ImageButton IPbut4;
     private ImageButton IPbut5;
     
     private final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 100;
     
     private CheckBox SaveLog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    setContentView(R.layout.setting); 
    	 
	    findViews();
	    setListen();
	    initialAll();

	}
    
    @Override
    protected void onResume() {  

    	// Refreshes the fields each time the screen returns, so values changed in PingMain show
    	// up; the payload field is filled only once, in findViews.
    	ReDraw_IPbut();
    	
        super.onResume();  
    }  
    
    @Override
    protected void onDestroy() {  

        super.onDestroy();  
    }  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	// Saving before finish means the back key keeps edits just as the back button does;
	    	// returning true stops the default back handling.
	    	Save_Parameter();
	    	finish();
			return true;  
	    }
        return super.onKeyDown(keyCode, event);  
    }
    
    private void setListen() {
        BackBut.setOnClickListener(
    		new Button.OnClickListener(){    			
    			public void onClick(View v) {   
    				Save_Parameter();
    				
    				finish();	    				
    			}
    	});
        
        DelAllBut.setOnClickListener(
        		new Button.OnClickListener(){    			
        			public void onClick(View v) {   
        				try{
        					// Deletes the entries directly inside PingLog on external storage. If
        					// listFiles returns null, as it does for a path it cannot list,
        					// reading lf.length throws inside the try and the permission toast is
        					// shown.
        					File tar=new File(Environment.getExternalStorageDirectory() .getAbsolutePath()+"/PingLog");
	        				if (tar.exists()) {
								File[] lf=tar.listFiles();
								for (int i = 0; i < lf.length; i++) {
									lf[i].delete();
								}
								
							}
							// Shown whenever no exception is thrown, including when the PingLog
							// folder does not exist.
							Toast.makeText(PingSettings.this,"OK", Toast.LENGTH_SHORT).show();
						}catch(Exception e){
							Toast.makeText(PingSettings.this,"Unable find the file. Please check the permission.", Toast.LENGTH_SHORT).show();	
						}
        				
        			}
        	});
        
        	IPbut1.setOnClickListener(
    		new Button.OnClickListener(){    			
    			public void onClick(View v) {   
    					// Saves first because ReDraw_IPbut rewrites every address field from
    					// PingMain, so text typed since the last save would otherwise be lost.
    					// IP_Info itself follows the new index only at the next save.
    					Save_Parameter();
    					PingMain.select_which_adr=0;
    					ReDraw_IPbut();
    			}
    	});
        IPbut2.setOnClickListener(
        		new Button.OnClickListener(){    			
        			public void onClick(View v) {   
        					Save_Parameter();
        					PingMain.select_which_adr=1;
        					ReDraw_IPbut();
        			}
        });
        IPbut3.setOnClickListener(
        		new Button.OnClickListener(){    			
        			public void onClick(View v) {   
        					Save_Parameter();
        					PingMain.select_which_adr=2;
        					ReDraw_IPbut();
        			}
        });
        IPbut4.setOnClickListener(
        		new Button.OnClickListener(){    			
        			public void onClick(View v) {   
        					Save_Parameter();
        					PingMain.select_which_adr=3;
        					ReDraw_IPbut();
        			}
        });
        IPbut5.setOnClickListener(
        		new Button.OnClickListener(){    			
        			public void onClick(View v) {   
        					Save_Parameter();
        					PingMain.select_which_adr=4;
        					ReDraw_IPbut();
        			}
        });
        
        SaveLog.setOnCheckedChangeListener(
        		new CheckBox.OnCheckedChangeListener(){    			
        			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        			      // The flag changes at once, whatever the permission outcome, and
        			      // unchecking only clears it. ReDraw_IPbut calls setChecked, which
        			      // notifies this listener when the state changes, so restoring true on
        			      // resume can also start the permission request.
        			      PingMain.save_log=isChecked;
        			      
        			    	if (PingMain.save_log) {
		    			    	if (ContextCompat.checkSelfPermission(PingSettings.this,Manifest.permission.WRITE_EXTERNAL_STORAGE	)
		    					           != PackageManager.PERMISSION_GRANTED) {
	    		    				if (ContextCompat.checkSelfPermission(PingSettings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	    		    						!= PackageManager.PERMISSION_GRANTED) {
	
	    		    					// When the system says a rationale is due, a dialog
	    		    					// explains the need first and only its OK button sends the
	    		    					// request; otherwise the request goes out directly. Either
	    		    					// way the answer arrives in onRequestPermissionsResult
	    		    					// with MY_PERMISSIONS_REQUEST_WRITE_STORAGE.
	    		    					if (ActivityCompat.shouldShowRequestPermissionRationale(PingSettings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	
	    		    						Log.i(TAG, "should Show Request Permission WRITE_EXTERNAL_STORAGE");
	    		    						AlertDialog.Builder builder = new AlertDialog.Builder(PingSettings.this);
	    		    						builder.setMessage("Please enable permissions for write the log file.")
	    		    								.setTitle("Permissions");
	    		    						builder.setPositiveButton("OK",
	    		    								new DialogInterface.OnClickListener() {
	    		    									public void onClick(DialogInterface dialog, int id) {
	    		    										ActivityCompat.requestPermissions(
	    		    												PingSettings.this,
	    		    												new String[] {
	    		    														Manifest.permission.WRITE_EXTERNAL_STORAGE,
	    		    												},
	    		    												MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
	    		    									}
	    		    								});

	    		    						AlertDialog dialog = builder.create();
	    		    						dialog.show();
	
	    		    					} else {
	    		    						// No explanation needed; request the permission
	    		    						Log.i(TAG, " No explanation needed; request the permission");
	    		    						ActivityCompat.requestPermissions(
	    		    								PingSettings.this,
	    		    								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
	    		    								MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
	    		    					}
	    		    				} else {
	    		    					Log.i(TAG, " All permission has already been granted");
	    		    				}
		    				}
        			    	}
        			}
        });
    	
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		  switch (requestCode) {
		    // The result is only logged; save_log is not touched here, so after a denial the
		    // checkbox and flag stay set.
		    case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
		      // If request is cancelled, the result arrays are empty.
		      if (grantResults.length > 0
		          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(TAG, "permission was granted,");
		        
		      } else {
		        Log.i(TAG, "permission denied,");
		      }
		     }
		  }
	}

    
    private void initialAll() {

	}
    
    private void Save_Parameter(){
    	// Example: "64" sets 64; an empty field, "abc" or a number too large for an int keeps the
    	// previous value; "5" or "-5" becomes 10 through the clamp below.
    	if (PayLoadEdit.getText().toString().length()>0) {
    		try {
				PingMain.Payload_size=Integer.parseInt(PayLoadEdit.getText().toString());
			} catch (NumberFormatException e) {
			}
		}

    	if (PingMain.Payload_size<10) {
			PingMain.Payload_size=10;
		}
    	PingMain.IP_Info1=IPadr1.getText().toString();
    	PingMain.IP_Info2=IPadr2.getText().toString();
    	PingMain.IP_Info3=IPadr3.getText().toString();
    	PingMain.IP_Info4=IPadr4.getText().toString();
    	PingMain.IP_Info5=IPadr5.getText().toString();
    	
    	// Derives the active address from the selection; any index outside 0 to 4 falls back to
    	// the first address.
    	switch (PingMain.select_which_adr) {
		case 0:
			PingMain.IP_Info=PingMain.IP_Info1;
			break;
		case 1:
			PingMain.IP_Info=PingMain.IP_Info2;
			break;
		case 2:
			PingMain.IP_Info=PingMain.IP_Info3;
			break;
		case 3:
			PingMain.IP_Info=PingMain.IP_Info4;
			break;
		case 4:
			PingMain.IP_Info=PingMain.IP_Info5;
			break;
		default:
			PingMain.IP_Info=PingMain.IP_Info1;
			break;
		}
    	
    	// Persists all values set above; because every save path ends here, each selection click
    	// writes the settings too.
    	PingMain.Save_Set_XML(this);
    }
    
    private void ReDraw_IPbut(){
    	IPadr1.setText(PingMain.IP_Info1);
    	IPadr2.setText(PingMain.IP_Info2);
    	IPadr3.setText(PingMain.IP_Info3);
    	IPadr4.setText(PingMain.IP_Info4);
    	IPadr5.setText(PingMain.IP_Info5);
    	IPbut1.setImageResource(R.drawable.acc_radio_off);
    	IPbut2.setImageResource(R.drawable.acc_radio_off);
    	IPbut3.setImageResource(R.drawable.acc_radio_off);
    	IPbut4.setImageResource(R.drawable.acc_radio_off);
    	IPbut5.setImageResource(R.drawable.acc_radio_off);
    	// Exactly one radio image ends up on; an out-of-range index lights the first one, matching
    	// Save_Parameter's fallback.
    	switch (PingMain.select_which_adr) {
		case 0:
			IPbut1.setImageResource(R.drawable.acc_radio_on);
			break;
		case 1:
			IPbut2.setImageResource(R.drawable.acc_radio_on);
			break;
		case 2:
			IPbut3.setImageResource(R.drawable.acc_radio_on);
			break;
		case 3:
			IPbut4.setImageResource(R.drawable.acc_radio_on);
			break;
		case 4:
			IPbut5.setImageResource(R.drawable.acc_radio_on);
			break;
		default:
			IPbut1.setImageResource(R.drawable.acc_radio_on);
			break;
		}
    	SaveLog.setChecked(PingMain.save_log);
	}

	private void findViews() {
    	BackBut=(Button)findViewById(R.id.mSetBack);
    	DelAllBut=(Button)findViewById(R.id.mdelall);
    	PayLoadEdit=(EditText)findViewById(R.id.payedit);
    	IPadr1=(EditText)findViewById(R.id.adredit1);
    	IPadr2=(EditText)findViewById(R.id.adredit2);
    	IPadr3=(EditText)findViewById(R.id.adredit3);
    	IPadr4=(EditText)findViewById(R.id.adredit4);
    	IPadr5=(EditText)findViewById(R.id.adredit5);
    	IPbut1=(ImageButton)findViewById(R.id.adrbut1);
    	IPbut2=(ImageButton)findViewById(R.id.adrbut2);
    	IPbut3=(ImageButton)findViewById(R.id.adrbut3);
    	IPbut4=(ImageButton)findViewById(R.id.adrbut4);
    	IPbut5=(ImageButton)findViewById(R.id.adrbut5);
    	SaveLog=(CheckBox)findViewById(R.id.savelog);
    	// The payload field is filled only here, during onCreate, and the cursor is placed after
    	// the text so typing appends to it.
    	PayLoadEdit.setText(""+PingMain.Payload_size);
    	PayLoadEdit.setSelection(PayLoadEdit.getText().toString().length());
	}


}
