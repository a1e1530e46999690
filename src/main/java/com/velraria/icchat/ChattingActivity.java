/*
 * Runs one chat room screen: the launching intent supplies the room id, name and private flag, and
 * the user id comes from the "data" preferences. UserOnlineTask loads the room's online users and,
 * on code 200, starts LoopingChat, which every five seconds pulls unread rows for the room and
 * appends them to the list. The shared int stop_looping gates that loop: 0 lets it run and 2 ends
 * it. Sending, inviting, accepting, a join, back press and teardown set 2 first, and several
 * completion handlers set 0 and restart the loop. Local broadcasts received while resumed bring
 * invites, accepted invites and joins, which open dialogs, switch to a private room or reload the
 * users.
 */
package com.velraria.icchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velraria.icchat.utils.Animax;
import com.velraria.icchat.utils.ChatItemAdapter;
import com.velraria.icchat.utils.ChatItemGetSet;
import com.velraria.icchat.utils.Common;
import com.velraria.icchat.utils.DbOperation;
import com.velraria.icchat.utils.JSON_Handler;
import com.velraria.icchat.utils.Multimediax;
import com.velraria.icchat.utils.OnlineUserAdapter;
import com.velraria.icchat.utils.OnlineUserList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends Activity implements OnClickListener, OnItemClickListener{
	
	SharedPreferences pref; 
	SharedPreferences.Editor edit;
	InputMethodManager imm;
	public static String glob_uid; 
	AdView adView;
	
//---------------------------------------------------------------- Identifiers ---------------------------------------------------------------
	
	int room_id; 
	int user_id; 
	/**
	 * Round counter for LoopingChat; once it has reached 36, the next round pings update_online
	 * and resets it to 0.
	 */
	int iamhere;
	/**
	 * Own user id from preferences, or -1 if unset, sent as user_id or me in the requests; me_name
	 * is passed as the sender name for locally added messages.
	 */
	int me; String me_name; 
	/**
	 * Checked at the top of each LoopingChat round; any value of 1 or more ends the loop, so a
	 * stop takes effect within one five-second sleep.
	 */
	int stop_looping;
	String room_name; 
	
//---------------------------------------------------------------- Object ----------------------------------------------------------------
	ArrayList<ChatItemGetSet> arrChat; 
	ListView lv;
	ListView lvOnline;
	ChatItemAdapter adapterChat;
	DbOperation DB; 
	EditText ed_chat; 	
	Button btn_send;
	ImageView btn_online_user, btn_online_user_close;
	Context con;
	/**
	 * Text of the pending send, written by sendMessage and read by SendChat both in the background
	 * and in onPostExecute to build the bubble or restore the field.
	 */
	String message;
	public LobbyActivity.HandleTask task;
	LoopingChat lc;
	TextView tv_room_name;
	SendChat sc;
	LinearLayout user_layout;
	/**
	 * Last update_online reply; it stays null until the first ping, so LoopingChat records Failed
	 * for the early rounds.
	 */
	JSONObject tell=null;
	
	Boolean is_private=false;
	
	/**
	 * Static, so one list is shared by every ChattingActivity instance; each UserOnlineTask wraps
	 * it in a new adapter and clears that adapter before refilling.
	 */
	public static ArrayList<OnlineUserList> res = new ArrayList<OnlineUserList>();
	 private OnlineUserAdapter lvAdapter;
//---------------------------------------------------------------- Activity Creation ----------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView, which is why this comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);		

    	setContentView(R.layout.activity_chat);
    	
    	
    	adView = new AdView(this);
    	adView.setAdSize(AdSize.BANNER);
    	adView.setAdUnitId(Common.admob_code); 

    	LinearLayout adsLayout = findViewById(R.id.adsLayout);
    	adsLayout.addView(adView);

    	// The emulator and two fixed device ids are registered as test devices, so those devices
    	// get test ads.
    	AdRequest adRequest = new AdRequest.Builder()
    	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    	    .addTestDevice("7B83524F6D7602F658733357E352FE76")
    	    .addTestDevice("01B101F8838249408B8757ECE15F8D25") 
    	    .build();

    	adView.loadAd(adRequest);
    	
    	stop_looping = 0;
    	iamhere = 0; 
    	
    	con = getApplicationContext(); 
		pref = getSharedPreferences("data", Context.MODE_PRIVATE);
		edit = pref.edit();
		
		ed_chat = findViewById(R.id.ed_chat);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		
		btn_send = findViewById(R.id.btn_send);
		btn_online_user = findViewById(R.id.btn_online_user); 
		btn_online_user_close = findViewById(R.id.btn_online_user_close); 
		user_layout = findViewById(R.id.layout_user); 
		
		// getExtras() is expected to be non-null: the caller must supply room_id, is_private and
		// room_name, or this line throws.
		Intent i = getIntent(); 
		room_id = i.getExtras().getInt("room_id"); 
		is_private = i.getExtras().getBoolean("is_private");
		room_name = i.getExtras().getString("room_name"); 
		me = pref.getInt("user_id", -1); 
		me_name = "Saya"; 	
		
			
		// Private rooms hide the online-user button, so no invite can be started from inside one.
		if(is_private){
			btn_online_user.setVisibility(View.GONE); 
		}
		
		DB = new DbOperation(getApplicationContext()); 
		DB.open(); 
		arrChat = new ArrayList<ChatItemGetSet>(); 
		DB.close(); 
		
		adapterChat = new ChatItemAdapter(this,R.layout.list_item,arrChat); 
		lv = findViewById(R.id.listView1);
		lv.setAdapter(adapterChat); 
		lv.setOnItemClickListener(this);
		lv.setSelection(adapterChat.getCount()-1);
		
		tv_room_name = findViewById(R.id.room_name); 
		tv_room_name.setText(room_name); 
		
		// LoopingChat is not started here; UserOnlineTask.onPostExecute starts it, so polling
		// begins only after the user list loads with code 200.
		UserOnlineTask uot = new UserOnlineTask();
		uot.execute();
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendMessage(); 
			}
		});
		
		ed_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only the IME send action is consumed; other actions return false so the editor's
	            // default handling still runs.
	            if (actionId == EditorInfo.IME_ACTION_SEND) {
	                sendMessage();
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// button 
		
		btn_online_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Opening the user panel swaps the open button for the close button; the close
				// handler below reverses both.
				Animax.slide_in(user_layout, 300, "left");
				Animax.fade_out(arg0, 300);
				Animax.fade_in(btn_online_user_close, 300);
			}
		});
		
		btn_online_user_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animax.slide_out(user_layout, 300, "right");
				Animax.fade_out(v, 300);
				Animax.fade_in(btn_online_user, 300);
			}
		});
	}
	
	/**
	 * An AsyncTask instance runs only once, so each send needs a new SendChat; an unfinished one
	 * is cancelled first so this field tracks only the latest send.
	 */
	void sendChatTask() { 
		if(sc !=null){ 
		 if(sc.getStatus() == AsyncTask.Status.FINISHED) { 
			 sc = new SendChat();
			 sc.execute(); 
		 } else { 
			 sc.cancel(true); 
			 sc = new SendChat();
			 sc.execute();
		 }
	 } else { 
		 sc = new SendChat();
		 sc.execute();
	 }    
	 } 
	
	public void sendMessage(){ 
		message = ed_chat.getText().toString();
		imm.hideSoftInputFromWindow(ed_chat.getWindowToken(), 0);
		// Empty text and text over 140 characters are dropped without feedback; for example, a
		// 141-character message is not sent and stays in the field. The keyboard is hidden in
		// every case.
		if(message.equalsIgnoreCase("")){ 
		} else { 
			if(message.length() > 140){
			} else {
				// With the default serial AsyncTask executor the polling loop holds the only
				// worker thread, so it is told to exit before SendChat is queued; SendChat
				// restarts it on success.
				stop_looping=2; 
				sendChatTask(); 
			}
		}		
	}	
	

	/**
	 * Same run-once pattern as sendChatTask; cancel(true) interrupts a sleeping loop, the
	 * InterruptedException is caught, and the isCancelled check then ends it.
	 */
	void loopingChatTask() { 
		if(lc !=null){ 
			 if(lc.getStatus() == AsyncTask.Status.FINISHED) { 
				 lc = new LoopingChat();
				 lc.execute(); 
			 } else { 
				 lc.cancel(true); 
				 lc = new LoopingChat();
				 lc.execute();
			 }
		 } else { 
			 lc = new LoopingChat();
			 lc.execute();
		 }    
		 } 

	
	// Shows unread messages from the local database and reports presence to the server every 36 rounds
	public class LoopingChat extends AsyncTask<Void, String, String> {
		String result; 
		@Override
		protected String doInBackground(Void... params) {			
			
			// The runnable is only posted; this thread does not wait for it, so the reads and list
			// updates happen on the UI thread while this thread goes on to the presence check and
			// the sleep.
			while(stop_looping < 1 && !isCancelled()){ 
				runOnUiThread(new Runnable() { 
					public void run(){ 						
						DB.open();
			            // Column 0 of each row must parse as an integer; it becomes the item id
			            // and is handed to mark_chat_as_read, while columns 3 and 4 go into the
			            // bubble.
			            ArrayList<String[]> res = DB.get_new_chat(room_id);
			            if(res.size()>0){ 
			            	Multimediax mm = new Multimediax(con); 
			            	// The sound plays once per batch, not once per message, so three new
			            	// rows give a single pop.
			            	mm.playSound(R.raw.bpop, false);			            	
			            	for (int t=0; t < res.size(); t++) { 			            		
								ChatItemGetSet newitem = new ChatItemGetSet(con, Integer.valueOf( res.get(t)[0] ), user_id, me, res.get(t)[3] , res.get(t)[4], 0);										
								adapterChat.add(newitem);
								adapterChat.notifyDataSetChanged();
								DB.mark_chat_as_read( Integer.valueOf( res.get(t)[0] ));			            		
			            	} 
			            	lv.setSelection(adapterChat.getCount()-1);
			            }			            
			            DB.close();
					}
				});
					
					// iamhere counts from 0 to 35 over 36 rounds, so the ping goes out on the 37th
					// round and on every 37th round after that, about every 185 seconds with the 5
					// s sleep.
					if(iamhere < 36){ 
						iamhere++; 
					} else { 
						JSON_Handler hand = new JSON_Handler(); 
						tell = hand.getData( Common.server + "update_online/?" + "user_id=" + me + "&room_id=" + room_id , null);
						iamhere=0; 
					}
				
				// Both branches sleep 5 s; result only records whether a ping reply has been seen,
				// and onPostExecute does nothing with it.
				try { 					
					if(tell!=null){ 
						Thread.sleep(5000); 
						result="OK";
					} else { 
						result="Failed"; 
						Thread.sleep(5000); 
					}
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
			
			return result;
		}
		@Override
		protected void onPreExecute() { super.onPreExecute();} 
		@Override
		protected void onPostExecute(String result) { super.onPostExecute(result);			
		} 
		
	}

	
	/**
	 * Posts the pending message to send_message and reports OK only on response code 200;
	 * onPostExecute then adds the bubble from local state.
	 */
	public class SendChat extends AsyncTask<Void, String, String> { 
		@Override
		protected String doInBackground(Void... params) {				
			JSON_Handler handler = new JSON_Handler(); 
			String result="Failed"; 
			JSONObject chat=null;				
			try { 
				// Uri.encode escapes spaces, & and = so the text cannot break the query string;
				// for example, "a&b" is sent as a%26b.
				String msgtosend = Uri.encode(message); 				
				chat = handler.getData(Common.server + "send_message?user_id=" + me + "&room_id=" + room_id + "&message=" + msgtosend , null);				
				if(chat != null){ 
					// A missing response_code throws JSONException, which is caught, leaving
					// result as Failed.
					if(chat.getInt("response_code") == 200){ 
						runOnUiThread(new Runnable() { 
							public void run(){ 								
							}
						});
						result="OK"; 
					}
				} else { 
					result="Failed"; 
				}
				
			} catch (JSONException e) { e.printStackTrace(); }				
							
			return result;
		}
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
			// The field and the button stay disabled until onPostExecute re-enables them on either
			// outcome, so no second send can be started from the UI while one runs.
			ed_chat.setEnabled(false); 
			btn_send.setEnabled(false);
			
		} 
		@Override
		protected void onPostExecute(String result) { super.onPostExecute(result);				
			if(result == "OK"){ 
				
				ChatItemGetSet newitem = new ChatItemGetSet(con, 1, me, user_id ,  me_name , message, 1);										
				adapterChat.add(newitem);
				adapterChat.notifyDataSetChanged();
				ed_chat.setText("");
				lv.setSelection(adapterChat.getCount()-1);
				
				// The loop was stopped in sendMessage; it is restarted here, after the input is
				// re-enabled.
				stop_looping=0;
				ed_chat.setEnabled(true); 
				btn_send.setEnabled(true);
				loopingChatTask(); 
			}
			else { 
				// On failure the text is put back so the user can resend it without retyping.
				ed_chat.setText(message);
				ed_chat.setEnabled(true); 
				btn_send.setEnabled(true);
				Toast.makeText(getApplicationContext(), "Maaf, Kesalahan koneksi, silakan coba lagi.", Toast.LENGTH_LONG).show();
			} 
		}	
		
	}	
	
	
    /**
     * Fetches the room's online users from get_user_online; on code 200, onPostExecute fills the
     * side list, wires row taps to invites and starts polling.
     */
    public class UserOnlineTask extends AsyncTask<Void, Void, JSONObject> {
    	private String result = null; 
    	private Context applicationContext;
    	@Override
   	 	protected void onPreExecute() {     
    		lvOnline = findViewById(R.id.listView2);
            // The list is emptied and the progress bar is shown before the request, so old entries
            // are not shown while loading.
            lvAdapter = new OnlineUserAdapter(ChattingActivity.this,R.layout.list_item, res );
            lvAdapter.clear();
            lvAdapter.notifyDataSetChanged(); 
            lvOnline.setAdapter(lvAdapter);
    		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE); 
      	}
    	@Override
        protected JSONObject doInBackground(Void... params) {        	
    		String user_ids = String.valueOf( pref.getInt("user_id", -1) ); 
    		JSON_Handler handler = new JSON_Handler();        	
    		String endpoint = Common.server+"get_user_online?user_id=" + user_ids + "&room_id=" + String.valueOf(room_id);        	
            JSONObject dataRegister = null;
            try {				
        		dataRegister = handler.getData(endpoint, null);
        		if(dataRegister!=null){					
        			if(dataRegister.getInt("response_code") == 301){				
        			} else if (dataRegister.getInt("response_code") == 200){				
        				
        			}
        		}
			} catch (JSONException e) { e.printStackTrace(); }			

            // The raw reply is returned whatever its code; onPostExecute decides what to do with
            // it.
            return dataRegister;
        }
    
    	@Override
        protected void onPostExecute(JSONObject result) { 
    		findViewById(R.id.progressBar1).setVisibility(View.GONE); 
        	if(result!=null) 
        	{
    			try {
    				if(result.getInt("response_code") == 200)
    				{   
    					// Clearing before adding means a reload after a join starts from an empty
    					// list instead of adding the same users again.
    					lvOnline = findViewById(R.id.listView2);
    		            lvAdapter = new OnlineUserAdapter(ChattingActivity.this,R.layout.list_item, res );
    		            lvAdapter.clear();
    		            lvAdapter.notifyDataSetChanged(); 
    		            lvOnline.setAdapter(lvAdapter);
    		            
    					JSONArray items = result.getJSONArray("data");
			        	int countData = items.length();
			        	for (int i = 0; i < countData; i++)
			        	{
			        		// A non-object entry makes getJSONObject throw JSONException, which
			        		// skips the rest of the list, the click listener and the loop restart.
			        		if(items.getJSONObject(i) == null){ break; }
		        			JSONObject jsonObj = items.getJSONObject(i); 
		        			OnlineUserList datalist =  new OnlineUserList( jsonObj.getInt("user_id"), jsonObj.getString("username"), lvAdapter  );
		        			lvAdapter.add(datalist);
			        	}
			        	lvAdapter.notifyDataSetChanged();
			        	lvOnline.setOnItemClickListener(new OnItemClickListener(){ 
			        		@Override
			        		public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
			        		               TextView id = arg1.findViewById(R.id.user_id);
			        		               TextView name = arg1.findViewById(R.id.user_name);		        		                
			        		               // The invite target comes from the row's user_id
			        		               // TextView, which must hold an integer or
			        		               // Integer.valueOf throws.
			        		               final int user_id_invite = Integer.valueOf( id.getText().toString()  );
			        		               String user_name_invite = name.getText().toString();			        		              
			        		               showInviteConfirm(user_name_invite,user_id_invite);
			        		}
			        	});			        	
			   
			        	 // This is where polling starts, both after onCreate and after each reload
			        	 // caused by a join.
			        	 stop_looping=0;
			             loopingChatTask(); 	        	
    				} 
    			} catch (JSONException e) { e.printStackTrace(); }
    			
        	} else {
        		ChattingActivity.this.show_btn_try();
    			Toast.makeText(getApplicationContext(), "Maaf, Kesalahan koneksi", Toast.LENGTH_LONG).show();    			
        	} 
        	
            
    	}
    }
    
    public void show_btn_try(){ 		 
	} 	 
    
    /**
     * Calls invite with the own id as me and the target as user_id; whatever the reply, the panel
     * closes and polling restarts, and only the toast differs.
     */
    public void sendInvite(final int user_id){ 
    	new AsyncTask<Void, Void, String>(){ 
    		  @Override
    		  protected String doInBackground(Void... params) {
    			String user_ids = String.valueOf( pref.getInt("user_id", -1) ); 
    	    	JSON_Handler handler = new JSON_Handler();        	
    		    String result=null;
    	    	String endpoint = Common.server+"invite?me="+user_ids+"&user_id=" + String.valueOf(user_id);
    	    	JSONObject dataRegister = handler.getData(endpoint, null);
    	    	if(dataRegister!=null) 
    	    	{
    	    		try {
    					if(dataRegister.getInt("response_code") == 200)
    					{     
    						result="OK"; 
    					} 
    				} catch (JSONException e) { e.printStackTrace(); }
    	    	}   
    	    	return result; 
    		  }
    		  protected void onPostExecute(String result) {
    			  Animax.slide_out(user_layout, 300, "right");
    	          Animax.fade_out(btn_online_user_close, 300);
    	          Animax.fade_in(btn_online_user, 300);    	         
    			  stop_looping=0;
    	          loopingChatTask(); 
    	          // Comparing from the literal side handles the null result that any failure
    	          // leaves.
    	          if("OK".equalsIgnoreCase(result)){ 
    	        	  Toast.makeText(getApplicationContext(), "Undangan terkirim, ketika dia menrima anda akan langsung dibawa ke room private.", Toast.LENGTH_LONG).show(); 
    	          } else { 
    	        	  Toast.makeText(getApplicationContext(), "Mengundang gagal, silakan coba lagi.", Toast.LENGTH_LONG).show();
    	          }
    		  }
    		 }.execute(null,null,null);
    } 
    
    /**
     * Accepts an invite through invite_accept with accept=1; on OK it opens this activity again
     * for the private room and finishes the current one, otherwise it resumes polling and shows a
     * toast.
     */
    public void sendAccept(final int user_id,final int room_id,final String username){ 
    	new AsyncTask<Void, Void, String>(){ 
    		  @Override
    		  protected String doInBackground(Void... params) {
    			String user_ids = String.valueOf( pref.getInt("user_id", -1) ); 
    	    	JSON_Handler handler = new JSON_Handler();        	
    		    String result=null;
    	    	String endpoint = Common.server+"invite_accept?me="+user_ids+"&user_id=" + String.valueOf(user_id)+"&room_id=" + String.valueOf(room_id) + "&accept=1";
    	    	JSONObject dataRegister = handler.getData(endpoint, null);
    	    	if(dataRegister!=null) 
    	    	{
    	    		try {
    					if(dataRegister.getInt("response_code") == 200)
    					{     
    						result="OK"; 
    					} 
    				} catch (JSONException e) { e.printStackTrace(); }
    	    	}   
    	    	
    	    	return result; 
    		  }
    		  protected void onPostExecute(String result) {
    			  if(!"OK".equalsIgnoreCase(result)){ 
    				  stop_looping=0;
    				  loopingChatTask(); 
    				  Toast.makeText(getApplicationContext(), "Menerima undangan gagal, silakan coba lagi.", Toast.LENGTH_LONG).show();
    				  return;
    			  }
    		        // The new instance gets is_private so its invite button is hidden, and
    		        // finish() closes the current room screen.
    		        Intent intent = new Intent(ChattingActivity.this, ChattingActivity.class);						
    		        intent.putExtra("room_id", room_id);
    		        intent.putExtra("room_name", "Private Chat : " + username);
    		        intent.putExtra("is_private", true);
    		        startActivityForResult(intent, 1);
    		        finish();
    		  }
    		 }.execute(null,null,null);
    } 
    
	
	/**
	 * Confirming stops the loop before sendInvite so the invite task is not queued behind it;
	 * declining leaves polling running.
	 */
	public void showInviteConfirm(final String name,final int user_id){ 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 		 
 		   // Chain together various setter methods to set the dialog charactaristics 
 		builder.setTitle("Undang Private Chat") 
 			   .setMessage("Anda Akan Mengundang " + name + " Untuk Private Chat?"); 
 	  
 		builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
 			 public void onClick(DialogInterface dialog, int id) { 
 				 stop_looping=2; 
 				 sendInvite(user_id);
 				 dialog.dismiss();
 			 }
 		});
 		builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() { 
 			 public void onClick(DialogInterface dialog, int id) { 
 				 dialog.dismiss();
 			  }
 		});
 		AlertDialog dialog = builder.create(); 
 		dialog.show();
	} 
	
	/**
	 * Shown for typeupdate 1; accepting stops polling and calls sendAccept with the room id that
	 * came in the broadcast.
	 */
	public void showInviteFromOther(final String name ,final int user_id, final int room_id) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 		 
 		   // Chain together various setter methods to set the dialog charactaristics 
 		builder.setTitle("Undangan Private Chat") 
 			   .setMessage(name + " Mengundang Anda Untuk Private Chat, Terima?"); 
 	  
 		builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() { 
 			 public void onClick(DialogInterface dialog, int id) { 
 				 stop_looping=2; 
 				 sendAccept(user_id, room_id, name ); 
 				 dialog.dismiss();
 			 }
 		});
 		builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() { 
 			 public void onClick(DialogInterface dialog, int id) { 
 				 dialog.dismiss();
 			  }
 		});
 		AlertDialog dialog = builder.create(); 
 		dialog.show();
	}
	
	/**
	 * Used for typeupdate 2 and switches to the private room named in the broadcast without
	 * another server call.
	 */
	public void privateAccepted(int user_id, int room_id, String username){ 
		Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("room_id", room_id);
        intent.putExtra("room_name", "Private Chat : " + username);
        intent.putExtra("is_private", true);
        startActivityForResult(intent, 1);
        finish();
	} 

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	@Override
	public void onBackPressed () { 
		// Ends the polling loop so that its thread stops after the current sleep once the screen
		// is left.
		stop_looping = 2; 
		super.onBackPressed(); 
	} 
	
	@Override
	public void onClick(View v) {
		
	}
	
	
////////////////////////////////////////////////////////////////////////////
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {       
            // Missing extras default to -1, and any typeupdate other than 1, 2 or 3 is ignored.
            int user_id = intent.getIntExtra("user_id",-1);
            int typeupdate = intent.getIntExtra("typeupdate",-1);
            int room_id = intent.getIntExtra("room_id",-1); 
            String username = intent.getStringExtra("user_name"); 
            
            if(typeupdate == 1){ 
            	showInviteFromOther(username, user_id, room_id); 
            } else if(typeupdate == 2 ){ 
             	privateAccepted(user_id, room_id, username); 
            } else if( typeupdate == 3 ){ 
            	Toast.makeText(getApplicationContext(), username + " Telah join ke dalam room.", Toast.LENGTH_LONG).show();
            	// A join reloads the user list; polling is stopped first and UserOnlineTask
            	// restarts it on success.
            	stop_looping=2;
            	UserOnlineTask uot = new UserOnlineTask();
        		uot.execute();
            } 
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed, so broadcasts sent while
        // it is paused never reach it; LocalBroadcastManager does not queue them.
        LocalBroadcastManager.getInstance(con).registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }
    @Override
    protected void onPause() {
      super.onPause();
      LocalBroadcastManager.getInstance(con).unregisterReceiver(mMessageReceiver);
    }
    
    /**
     * Static entry point for other components: it packs the update into an intent with the action
     * the receiver filters on, so the four extra names must match those read in onReceive.
     */
    static void updateMyActivity(Context context, int typeupdate, String username, int user_id, int room_id) {
        Intent intent = new Intent("unique_name");
        
        //put whatever data you want to send, if any
        intent.putExtra("typeupdate",typeupdate);
        intent.putExtra("user_name",username);
        intent.putExtra("user_id",user_id);
        intent.putExtra("room_id",room_id);
        
        //send broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
    } 
    
    
    @Override
    protected void onDestroy() {
      // Also stops the loop when the activity is destroyed without a back press, for example after
      // privateAccepted calls finish().
      stop_looping = 2; 
      super.onDestroy();
    }

	
	
	
}
