/*
 * Runs the game screen with four picture tiles (a to d) around a spinning bottle button. It also
 * has chat, challenge and invite controls, and draws counts and pictures from server replies that
 * arrive as bus events. onResume registers on the bus and calls load_060; the "get_060" reply
 * flows through onGet060, set_060 and set_players, which fill r_allowed, the tile images and the
 * badges. A tap on the bottle runs pick_tile and start_loading_pictures. onAnimationEnd then
 * repeats filler spins until onGetPlayers sets finished_loading, plays a final spin to final_pos
 * and calls jump to open that tile's screen. Push callbacks and the repeating updatePicture
 * runnable re-request the counts while the screen is visible.
 */
package com.evvenex.dating;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.custom.ImageButtonSquare;
import com.evvenex.dating.custom.ImageViewSquare;
import com.evvenex.dating.custom.MyButton;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.database.IntentService_Video;
import com.evvenex.dating.database.LoadPictures_OneTile;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.debug.TopExceptionHandler;
import com.evvenex.dating.fragments.HelpFragment;
import com.evvenex.dating.fragments.VideoFragment;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.ChatChecks;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.DialogSettings;
import com.evvenex.dating.help.FusedLocationService;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.help.PlaySound;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, long-click and animation listener and the receiver for push,
 * video and fragment callbacks. HelpFragment reports back through finishHelp and VideoFragment
 * through videoFinished.
 */
public class Screen060 extends ChatChecks 
	 implements 
	 View.OnClickListener,
	 View.OnLongClickListener,
	 Animation.AnimationListener,
	 GcmIntentService.OnGcmReceivedListener,
	 IntentService_Video.OnVideoIntentListener,
	 HelpFragment.OnEventListener,
	 VideoFragment.OnEventListener
	{

	/**
	 * Builds the layout and sizes the tile area from the display. It restores the state saved by
	 * onSaveInstanceState and, when a stored result is pending, shows the matching dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The instanceof check installs TopExceptionHandler only once per process, so recreating
		// the activity does not replace a handler that is already set.
		if(!(Thread.getDefaultUncaughtExceptionHandler()instanceof TopExceptionHandler))	
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		setContentView(square ? R.layout.screen060_square : R.layout.screen060);
		prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
		setup_buttons();
		
		pictureHandler = new Handler();
		appState = (AppVar) getApplicationContext();
		
		// result uses -99 as the "nothing to report" value. Values restored below override these
		// defaults.
		comm_screen = false;
		result = -99;
		my_id = prefs.getString("id", "");
		
		// The keys read here must match those written in onSaveInstanceState; a changed key
		// silently falls back to 0, null or false.
		if (savedInstanceState != null) {
			enable_buttons();

			appState.set_org_screen(savedInstanceState.getInt(("c_orgscreen")));
			appState.set_contactid(savedInstanceState.getString(("c_contactid")));

			comm_screen = savedInstanceState.getBoolean(("c_comm"));
			result = savedInstanceState.getInt(("c_result"));
		}
		// While the commercial is pending, the add icon stays disabled and all layout sizing below
		// is skipped.
		if (comm_screen) {
			addicon.setEnabled(false);
		} else {
			boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
			// These are the metrics of the whole display from the system resources, not of this
			// window, so tiles_size starts as the full screen width in pixels.
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			int tiles_size = dm.widthPixels;
			int screen_height = dm.heightPixels;
			float density = dm.density;
			
			// 48dp is the fallback action bar height, used only when the theme's actionBarSize
			// attribute cannot be resolved.
			int actionBarHeight = (int)(48*density);
			TypedValue tv = new TypedValue();
			if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			   	actionBarHeight  = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics() );
			
			// Example at density 2 on a 1080x1920 phone with a 112px action bar: vertMargins = 50
			// + 112 = 162, minButHeight = 160, maxButHeight = 240.
			int vertMargins = (int)(25*density + 0.5f) + actionBarHeight;
			int minButHeight = (int)(80*density + 0.5f);
			int maxButHeight = (int)((is_tablet ? 170 : 120)*density + 0.5f);      
			int margin = 0;
			
			 // The square layout makes the tile area 60dp narrower than the screen and leaves
			 // margin at 0. The minButHeight assignment keeps the same value it already had.
			 if(square) {
				minButHeight = (int)(80*density + 0.5f);
				tiles_size = tiles_size - (int)(60*density + 0.5f);
			 } else {
				 // layout onder knop
				if(is_tablet) 
					tiles_size = tiles_size * 8 / 10;
				int availableHeight = screen_height - tiles_size - vertMargins;
				int buttonAreaHeight = availableHeight;
				// When the space left under the tiles is smaller than the minimum button height,
				// the tiles shrink by the shortfall. Example: 1080x1200 with vertMargins 162 gives
				// available -42, so tiles_size = 1080 - 202 = 878 and margin 0. With 1920 height
				// instead, available 678 is capped at 240 and margin = (678 - 240) / 2 = 219 above
				// and below.
				if(availableHeight < minButHeight) {
					tiles_size = tiles_size - (minButHeight - availableHeight);
					buttonAreaHeight = availableHeight = minButHeight;
				} else if(availableHeight > maxButHeight)
				    buttonAreaHeight = maxButHeight;
				margin = (availableHeight - buttonAreaHeight) / 2;
		    }
			
			rotateButton.getLayoutParams().height = tiles_size;
			abcdTiles.getLayoutParams().height = tiles_size;
			abcdTiles.getLayoutParams().width = tiles_size;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) abcdTiles.getLayoutParams();
			params.setMargins(0, margin, 0, margin);
			
			// Each of the four spaces gets half the tile side in both directions. space_size is
			// also the size passed to LoadPictures_OneTile in set_players.
			space_size = tiles_size / 2;
			space_a.getLayoutParams().height = space_size;
			space_a.getLayoutParams().width = space_size;

			space_b.getLayoutParams().height = space_size;
			space_b.getLayoutParams().width = space_size;

			space_c.getLayoutParams().height = space_size;
			space_c.getLayoutParams().width = space_size;

			space_d.getLayoutParams().height = space_size;
			space_d.getLayoutParams().width = space_size;

			turnGPSOn();

			// Any result above -99 was set by videoFinished and carried over through the saved
			// state. -2 shows the video-can't-be-played text, values of 0 or more become the
			// invitation count, and other values show the server error. Example: result 3 gives
			// invitecnt1 + "3" + invitecnt2, while result 1 uses invitecnt3.
			if (result > -99) {
				String title = getResources().getString(R.string.error);
				String text = getResources().getString(R.string.server_error);
				if(result == (-2))
					text = getResources().getString(R.string.videocantbeplayed);
				if(result >= 0) {
					invites = result;
					title = getResources().getString(R.string.invitations);
					text =  getResources().getString(R.string.invitecnt1)
							+ Integer.toString(result)
							+ (result > 1 ? getResources().getString(R.string.invitecnt2)
									: getResources().getString(R.string.invitecnt3));
				}
				// Resetting to -99 before the dialog appears means a later save and restore will
				// not show the same message again.
				result = -99;
				DialogCustom dialog = new DialogCustom(this, title, text, null);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
 					// The buttons are re-enabled only when the user dismisses the message.
 					@Override
                    public void onDismiss(DialogInterface dialog) {
 						enable_buttons();
                     }
                });
			}
	
		}
		finish();
		startActivity(new Intent(this, MainMenuActivity.class));
	}
	
	/**
	 * Shows the location dialog only when the network provider is off. With both providers off it
	 * uses the turngpson text, with only GPS on it uses highaccuracy, and with network on no
	 * dialog appears whatever the GPS state.
	 */
	private void turnGPSOn()
    {
    	LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        int helptext = -1;
        if(!gps && !network)
           helptext = R.string.turngpson;
        else if(!network)
        	helptext = R.string.highaccuracy;
        
        if(helptext >= 0) {
        	// onGet060 checks help_possible before starting the first-time help. onResume sets it
        	// back to true.
        	help_possible = false;
            DialogManage dialog = new DialogManage(this, 
            	    getResources().getString(R.string.location),
    			    getResources().getString(helptext),
			        "", 
			        getResources().getString(R.string.yes), false, 
			        new DialogManage.ManageClick() {
	        			@Override
	        			public void onButtonClicked(int value) {
	        				// Setting the stored time to now minus gps_interval makes onGet060's
	        				// elapsed-time check pass on the next load. A FusedLocationService is
	        				// then created after the user returns from the location settings.
	        				appState.set_millis(System.currentTimeMillis() - gps_interval);
	        				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        				startActivity(intent);
	        			}
	        	    }
	        	);
	        dialog.show();
        }
    }
	
	/**
	 * Binds the views and attaches the listeners. It must run after setContentView and before
	 * onCreate sizes the views. The four tile spaces get long-click listeners only, so a short tap
	 * on a tile does nothing here.
	 */
	private void setup_buttons() {
		abcdTiles = findViewById(R.id.abcdtiles);
		rotateButton = findViewById(R.id.rotateButton);
		chalButton = findViewById(R.id.challengeButton);
		chatButton = findViewById(R.id.chatButton);
		tile_a = findViewById(R.id.tile_a);
		tile_b = findViewById(R.id.tile_b);
		tile_c = findViewById(R.id.tile_c);
		tile_d = findViewById(R.id.tile_d);
		space_a = findViewById(R.id.space_a);
		space_b = findViewById(R.id.space_b);
		space_c = findViewById(R.id.space_c);
		space_d = findViewById(R.id.space_d);
		tile_b_circle = findViewById(R.id.tile_b_circle);
		tile_c_circle = findViewById(R.id.tile_c_circle);
		tile_d_circle = findViewById(R.id.tile_d_circle);
		chatButton_circle = findViewById(R.id.chatButton_circle);
		ivChatButton = findViewById(R.id.chatButtonIV);
			
		rotateButton.setOnClickListener(this);
		chalButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);

		rotateButton.setOnLongClickListener(this);
		space_a.setOnLongClickListener(this);
		space_b.setOnLongClickListener(this);
		space_c.setOnLongClickListener(this);
		space_d.setOnLongClickListener(this);
		chalButton.setOnLongClickListener(this);
		chatButton.setOnLongClickListener(this);
	}

	/**
	 * Shows a help dialog for the pressed view; any view not listed keeps the default info and
	 * spinbottleforgame text. For the tile spaces the text depends on r_allowed, so a tile without
	 * players explains why it is unavailable. The dialog is kept in longClickDialog so onPause can
	 * dismiss it. Returning true consumes the press so no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {

		String helptitle = getResources().getString(R.string.info);
		String helptext = getResources().getString(R.string.spinbottleforgame);
		
		switch (v.getId()) {
			case R.id.addicon:
				helptitle = getResources().getString(R.string.addinvite);
				helptext = getResources().getString(R.string.addinvite_help);
				break;
			case R.id.chatButton:
				helptitle = getResources().getString(R.string.gamefragment_name);
				helptext = getResources().getString(R.string.sendchatmessages);
				break;
			case R.id.challengeButton:
				helptitle = getResources().getString(R.string.challenge);
				helptext = getResources().getString(R.string.s305_help);
				break;
			case R.id.rotateButton:
				helptitle = getString(R.string.whatyoucando);
				helptext = getResources().getString(R.string.bottlehelp);
				break;
				
			case R.id.space_a:
				helptitle = getResources().getString(R.string.invite);
				helptext = getResources().getString(r_allowed[0]
								 ? R.string.s030_help
								 : R.string.help_no_a);
				break;
			case R.id.space_b:
				helptitle = getResources().getString(R.string.ask);
				helptext = getResources().getString(r_allowed[1]
								 ? R.string.s010_help
								 : R.string.help_no_b);
				break;
			case R.id.space_c:
				helptitle = getResources().getString(R.string.reply);
				helptext = getResources().getString(r_allowed[2]
								 ? R.string.s014_help
								 : R.string.help_no_c);
				break;
			case R.id.space_d:
				helptitle = getResources().getString(R.string.rate);
				helptext = getResources().getString(r_allowed[3]
								 ? R.string.s020_help
								 : R.string.help_no_d);
				break;
		}																	
		longClickDialog = new DialogCustom(this, helptitle, helptext, null);
		longClickDialog.show();

		return true;
	}

	
	@Override
	public void onClick(View v) {
		// Each branch that leaves or waits disables the buttons first, so a second tap cannot
		// start a parallel request or navigation.
		switch (v.getId()) {
		
			// The buttons come back through the get_chat_enabled case of onJSONTaskResult, and
			// only when onGetChat returns true.
			case R.id.chatButton:
				disable_buttons();
				is_chat_enabled(my_id);
				break;
	
			// Origin screen 60 tells the next screen where the user came from; finish drops this
			// screen from the back stack.
			case R.id.challengeButton:
				disable_buttons();
				appState.set_org_screen(60);
				startActivity(new Intent(this,Screen305.class));
				finish();
				break;
	
			// Resetting state and timeout restarts the spin loop in onAnimationEnd from its first
			// filler spin.
			case R.id.rotateButton:
				disable_buttons();
				state = 1;
				timeout = 0;
				int random = pick_tile();
				// A negative pick means no tile is allowed, so the screen is restarted instead of
				// spinning.
				if(random < 0) {
					appState.set_org_screen(60);
					startActivity(new Intent(this,Screen060.class));
					finish();
				} else 
					start_loading_pictures(random);
				break;
	
			case R.id.optionicon:
				show_options();
				break;
	
			case R.id.helpicon:
				show_help(helptext(), 0);
				break;
	
			case R.id.addicon:
				addicon.setEnabled(false);
				String dialogtext;
				// The text is chosen by invites: 0 uses help0, 1 uses the singular pieces (help1s,
				// help2s) and anything else the plural ones, always followed by addinvite_help.
				if (invites == 0) {
					dialogtext =
								getResources().getString(R.string.addinvite_help0) + 
								getResources().getString(R.string.addinvite_help);
				} else if(invites == 1) {
					dialogtext = 
							   getResources().getString(R.string.addinvite_help1s) + 
							   Integer.toString(invites) +
							   getResources().getString(R.string.addinvite_help2s) +
							   getResources().getString(R.string.addinvite_help);
				} else {
					dialogtext = 
							   getResources().getString(R.string.addinvite_help1p) + 
							   Integer.toString(invites) +
							   getResources().getString(R.string.addinvite_help2p) +
							   getResources().getString(R.string.addinvite_help);
				}
				
				dialogComm = new DialogManage(this, 
	    			getResources().getString(R.string.addinvite),
					dialogtext,
					getResources().getString(R.string.cancel),
					getResources().getString(R.string.yes), true,
					new DialogManage.ManageClick() {
							@Override
							public void onButtonClicked(int value) {
								// value 2 accepts the offer: comm_screen becomes true and the
								// screen turns landscape. Any other value re-enables the icon. If
								// the orientation change recreates the activity, the saved c_comm
								// flag makes onResume call start_commercial.
								if(value == 2) {
									comm_screen = true;
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								} else
									addicon.setEnabled(true);
							}
				});
				// Cancelling with back or a touch outside re-enables the add icon, which the
				// button callback does not do in this case.
				dialogComm.setOnCancelListener(new DialogInterface.OnCancelListener() {
					  public void onCancel(DialogInterface dialog) {
						addicon.setEnabled(true);
					  }
				});
				dialogComm.show();
				break;
		}

	}

	/**
	 * Shows the VideoFragment in the panel. Picture polling stops first so no tile refresh runs
	 * during the video. The fragment reports back through videoFinished.
	 */
	private void start_commercial() {
		disable_buttons();
		stop_picturehandler();
		Bundle args = new Bundle();
		args.clear();
		args.putInt("layout", R.layout.fragment_commercial);
		args.putString("id", my_id);
		Fragment newFragment = new VideoFragment();
		newFragment.setArguments(args);
		// The back-stack entry lets onBackPressed close the commercial with super.onBackPressed.
		getFragmentManager().beginTransaction()
							.replace(R.id.panel, newFragment, "COMMERCIAL")
							.addToBackStack(null)
							.commit();
	}	
	
	/**
	 * Stores the video result for onCreate's dialog, leaves the commercial state, removes the
	 * fragment and restarts polling.
	 */
	@Override 
	public void videoFinished(int res) {
		result = res;
		comm_screen = false;
		// If this orientation change recreates the activity, result and comm_screen travel through
		// onSaveInstanceState into the next onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getFragmentManager().beginTransaction()
							.remove(getFragmentManager().findFragmentByTag("COMMERCIAL"))
							.commit();
		start_picturehandler();
		show_progressbar(false);
	}
	
	/**
	 * Sends the stored contact id only when the origin screen is 12, 14, 20 or 30; any other
	 * origin sends an empty id.
	 */
	private String use_contact_id() {
		String contact_id = "";
		switch(appState.get_org_screen()) {
			case 12:
			case 14:
			case 20:
			case 30:
				contact_id = appState.get_contactid();
				break;
			default:
				contact_id = "";
		}
		return contact_id;
	}
	
	
	/**
	 * With no allowed tile the text is nobottle. Otherwise it is lowonplayers when a_items (tile
	 * a's count only) is at most GlobalVar.min_players, and spinbottle above that.
	 */
	private String helptext() {
		String text;
		switch (number_of_tiles()) {
	    case 0:
	      text = getResources().getString(R.string.nobottle);
	      break;
	    default:
			if(a_items <= GlobalVar.min_players)
				text = getResources().getString(R.string.lowonplayers);
			else
				text = getResources().getString(R.string.spinbottle);
		}
		return text;
	}

	/**
	 * Pages of the first-time help are numbered 0 to helppages - 1.
	 */
	private static final int helppages = 5;
	private void firsttime_pagehelp(int sequence) {
		 // The help runs only until the "help060" preference is set. Otherwise the buttons are
		 // enabled at once, because the help would have left them disabled.
		 if(!prefs.getBoolean("help060", false)) {
	    	helpsequence = sequence;
	    	help_is_active = true;
	    	// Pages appear in the panel, except page 0 on the non-square layout, which goes over
	    	// the tile area.
	    	int layout = R.id.panel;
			Bundle args = new Bundle();
			args.putInt("layout", R.layout.wizardhelp);
	        switch(sequence) {
	        	case 0:
	        		args.putInt("icon", R.drawable.bottle_0);
	        		args.putString("title", getString(R.string.bottle));
	        		args.putString("text", getString(R.string.spinbottleforgame));
					args.putInt("anim_out", R.anim.explode_out);
	        		if(! square)
	        			layout = R.id.abcdtiles;
	        		break;
	        	case 1:
	        		args.putInt("icon", R.drawable.game_060_0);
	        		args.putString("title", getString(R.string.chat));
	        		args.putString("text", getString(R.string.chatwithpeople));
					args.putInt("anim_out",  square ? R.anim.explode_out_left : R.anim.explode_out_down_left);
	        		break;
	        	case 2:
	        		args.putInt("icon", R.drawable.ch_060_0);
	        		args.putString("title", getString(R.string.challenge));
	        		args.putString("text", getString(R.string.playachallenge));
					args.putInt("anim_out", square ? R.anim.explode_out_right : R.anim.explode_out_down_right);
	        		break;
	        	case 3:   
	        		args.putInt("icon", R.drawable.head_wizard_1);
	        		args.putInt("layout", R.layout.wizardhelp_3icons);
	        		args.putString("title", getString(R.string.takecontrol));
	        		args.putString("text", "");
					args.putInt("anim_out", R.anim.explode_out_top);
	        		break;
	        	case 4:   
	        		args.putInt("icon", R.drawable.bottle_0);
	        		args.putString("title", getString(R.string.screenhelp_name));
	        		args.putString("text", getString(R.string.generalhelp));
					args.putInt("anim_out", R.anim.explode_out);
	        		break;
	        }
			// Every page gets a 3000 ms duration and the same entry animation; each page sets its
			// own exit animation.
			args.putLong("duration", 3000);
			args.putInt("anim_in", R.anim.explode_in);
			
			Fragment newFragment = new HelpFragment();
			newFragment.setArguments(args);
			getFragmentManager().beginTransaction()
								.add(layout, newFragment, "HELP")
								.commit();
	    } else 
	    	enable_buttons();
	}
	
	/**
	 * The handler is static and shared by all instances. It is created in onCreate and, when null,
	 * in start_picturehandler.
	 */
	private static Handler pictureHandler;
	
	private FusedLocationService fusedLocationService;
	/**
	 * Minimum time in milliseconds between location service starts, compared with
	 * appState.get_millis in onGet060.
	 */
	private static final long gps_interval = 30000;
	/**
	 * True from the accepted invite offer until the commercial ends. It is saved as c_comm so a
	 * recreated screen starts the commercial again.
	 */
	private boolean comm_screen;
	private DialogManage dialogComm;
	private DialogCustom longClickDialog;

	/**
	 * -99 means nothing to report; any other value comes from videoFinished and is shown once by
	 * onCreate.
	 */
	private int result;
	/**
	 * Number of filler spins allowed while waiting for the pictures reply. With 4, the server
	 * error appears after the fourth filler spin ends without finished_loading.
	 */
	private static final int max_time = 4;
	/**
	 * The push receiver is created in onGet060 and dropped in onPause, so callbacks are wired only
	 * after a successful load.
	 */
	private GcmIntentService gcmReceiver;
	
	// helppages
	private int helpsequence = 0;
	/**
	 * While true, onPause stores the help060 flag and onBackPressed opens no settings dialog.
	 */
	private boolean help_is_active = false;
	
	/**
	 * True when at least one tile is allowed. It decides whether the bottle button is shown
	 * (status 1) or gone (status 2).
	 */
	private boolean show_bottle = false;
	private boolean help_possible = true;
	
	/**
	 * Removes the HELP fragment and, for pages 1 to 3, runs the button animation for the control
	 * that page described.
	 */
	@Override
	public void finishHelp() {
		getFragmentManager().beginTransaction()
						    .remove(getFragmentManager().findFragmentByTag("HELP"))
							.commit();
		
		if(helpsequence < helppages) {
			switch(helpsequence) {
				case 0:	
					break;
				case 1:
					button_animation(chatButton, null, 0, true);
					break;
				case 2:
					button_animation(chalButton, null, 0, true);
					break;
				case 3:
					button_animation(null, p2dicon, 0, true);
					break;
			}
		}
	}
	
	private void button_animation(LinearLayout ibView, ImageView iView, long delay, boolean animation) {
	}
	
	/**
	 * Badge number on the chat button. It is set from the server's "cdg" value and raised by one
	 * for each chat push.
	 */
	private int cdg_count = 0;
	private IntentService_Video videoReceiver;
	/**
	 * Invitation count from "inv" in set_060 or from a non-negative video result. It chooses the
	 * singular or plural invite text.
	 */
	private int invites = 0;
	
	/**
	 * Records screen 60 and turns chat and challenge long clicks off. enable_buttons later turns
	 * them back on through set_imagebutton with status 1.
	 */
	@Override
	public void onStart()
	{
	      appState.set_game_screen(60);
	      chatButton.setLongClickable(false);
		  chalButton.setLongClickable(false);
	      super.onStart();
	}
	
  
	@Override
	public void onRestart()
	{
	      super.onRestart();
	}
	  
	/**
	 * The bus must be registered before load_060 sends its request, or the "get_060" result would
	 * be missed. The progress bar shown here is hidden in set_players or videoFinished.
	 */
	@Override
	public void onResume()
	{
	      // The help flags are reset on every resume. The partner preference is re-read because
	      // set_players picks fallback avatars from it.
	      appState.set_game_screen(60);
	      super.onResume();
	      help_possible = true;
	      help_is_active = false;
	      partner = prefs.getInt("partner", GlobalVar.GENDER_PREF_MIXED);
	      show_progressbar(true);
	      MyBus.getInstance().register(this);
	      
	      // A pending commercial replaces the normal load, so the tiles are not fetched until the
	      // video ends.
	      if(comm_screen)
		     	start_commercial();
		  else {
			   set_avatars();
			   AppVar.activityResumed();
			   load_060();
		  }
	}

	/**
	 * Otto delivers only while the activity is registered (onResume to onPause). Each reply is
	 * dispatched by its command string, and unknown commands are ignored.
	 */
	@Subscribe
    public void onJSONTaskResult(AsyncJSONRequestEvent event) {
        switch (event.getCommand()) {
	        case "get_count":
	    		onGetCount(event.getResult());
	    		break;

	        case "get_players":
	    		onGetPlayers(event.getResult());
	    		break;

	        case "get_chat_enabled":
	    		if(onGetChat(event.getResult()))
	    			enable_buttons();
	    		break;

	        case "get_060":
	    		onGet060(event.getResult());
	    		break;

	        case "get_060_cdg": 
	    		onGet060cdg(event.getResult());
	    		break;
        }
    }
	
	/**
	 * Requests fresh counts. The contact id is cleared before the parameters are built, so
	 * use_contact_id always sends an empty contactid for get_count.
	 */
	private void get_player_count(boolean show_toast) {
		if(show_toast)
			Toast.makeText(this, getResources().getText(R.string.videoerror), Toast.LENGTH_LONG).show();
		appState.set_contactid("");
	
		List<Pair<String,String>> params = new ArrayList<>();
		params.add(new Pair<>("id", my_id));
		params.add(new Pair<>("contactid", use_contact_id()));
		
		ServerRequest.getJSON2(getApplicationContext(), "get_count", params);
	}

	/**
	 * A null reply, a res other than 0 or a missing field shows the server error. Otherwise
	 * set_players redraws the tiles.
	 */
	private void onGetCount(JSONObject json) {
	    boolean failed = false;
	    try {
	      if ((json == null) || (json.getInt("res") != 0)) failed = true; else set_players(json);
	    } catch (JSONException e) {
	      failed = true;
	    }
	    if (failed) server_error();
	}



	/**
	 * Asks for the pictures of the chosen position; onGetPlayers handles the reply.
	 */
	private void get_player_pictures(int position) {
		
		List<Pair<String,String>> params = new ArrayList<>();
		params.add(new Pair<>("id", my_id));
		params.add(new Pair<>("pos", String.valueOf(position)));
		params.add(new Pair<>("contactid", use_contact_id()));
		
		ServerRequest.getJSON2(getApplicationContext(), "get_players", params);
	}

	/**
	 * Success needs res 0 and a non-empty "id" array. finished_loading then lets onAnimationEnd
	 * switch from filler spins to the final spin, and the reply is kept in appState.
	 */
	private void onGetPlayers(JSONObject json) {
		boolean failed = false;
		try {
			if ((json == null) || (json.getInt("res") != 0) ||
			        (json.getJSONArray("id").length() <= 0)) {
				failed = true;
			} else {
				finished_loading = true;
				appState.set_json_060(json);
			}
		} catch (JSONException e) {
			failed = true;
		}
		if (failed) {
			// On failure the running spin is cancelled and its listener detached, so
			// onAnimationEnd cannot continue the loop toward jump.
			if(mRotate != null) {
				mRotate.cancel();
				mRotate.setAnimationListener(null);
			}
		    enable_buttons();
			server_error();
		}
	}
	
	
	/**
	 * Polling stops before the request. onGet060 restarts it only on success, so a failed load
	 * leaves no refresh running.
	 */
	private void load_060() {
		stop_picturehandler();
		List<Pair<String,String>> params = new ArrayList<>();
		params.add(new Pair<>("id",my_id));
		params.add(new Pair<>("contactid", use_contact_id()));
		ServerRequest.getJSON2(getApplicationContext(), "get_060", params);
	}

	/**
	 * A response with res 1 is treated like no response, so set_060 reports 1. The error dialog
	 * then retries load_060 on every dismissal.
	 */
	private void onGet060(JSONObject json) {
		if(json != null) {
			try {
				if(json.getInt("res") == 1)
					json = null;
			} catch (JSONException e) {
				json = null;
			}
		}
		// 0 is a good load, 1 a failed or missing one and 2 the server's "gi" signal, which renews
		// the push registration instead of drawing the screen.
		switch(set_060(json)) {
		   case 0:
			    state = 1;
				// The receivers are created once per resume; onPause clears them, so the next
				// successful load wires them again.
				if(gcmReceiver == null) {
					gcmReceiver = new GcmIntentService();
					gcmReceiver.setOnGcmReceivedListener(this);
				}
				if(videoReceiver == null) {
					videoReceiver = new IntentService_Video();
					videoReceiver.setOnVideoIntentListener(this);
				}
				// help wizard
			    if(help_possible)
			    	firsttime_pagehelp(0);
				// The help page and the polling start together.
				start_picturehandler();
				// The availability check shows the library's error dialog when it fails. The
				// location service starts only when more than gps_interval has passed since the
				// stored time.
				if(isGooglePlayServicesAvailable()) {
					long time = System.currentTimeMillis();
					if(time - appState.get_millis() > gps_interval)
						fusedLocationService = new FusedLocationService(this, getApplicationContext(), my_id);
				}
				break;

		   case 1:
		     
				DialogCustom dialog = new DialogCustom(this, 
		    			getResources().getString(R.string.error),
						getResources().getString(R.string.server_error),
						null);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
					@Override
                    public void onDismiss(DialogInterface dialog) {
						load_060();
                    }
                });
				dialog.show();
				break;

		   case 2:
		     
				renew_gcmid();
				break;
		}
	}
	
	/**
	 * Requests only the chat count; the tiles are refreshed afterwards in onGet060cdg.
	 */
	private void load_060_cdg() {
		List<Pair<String,String>> params = new ArrayList<>();
		params.add(new Pair<>("id",my_id));
		ServerRequest.getJSON2(getApplicationContext(), "get_060_cdg", params);
	}

	/**
	 * The sound plays only when the count grows: 2 to 5 plays, 5 to 3 does not. Any reply other
	 * than res 0, or a JSON error, leaves the count and the tiles unchanged.
	 */
	private void onGet060cdg(JSONObject json) {
		try {
			if(json != null) {
				if(json.getInt("res") == 0) {		
					int old_count = cdg_count;
					cdg_count = json.getInt("cdg");
					if(cdg_count > old_count)
						PlaySound.play_sound(getApplicationContext());

					show_chat_indicator(cdg_count);
					update_pictures(false);
				}
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Returns 0, 1 or 2 as used by onGet060. The local result hides the field of the same name.
	 */
	private int set_060(JSONObject json) {
		int result = 0;

		SharedPreferences.Editor editor = prefs.edit();

		boolean failed = false;
		if (json == null) failed = true;
		try {
			if (json != null) {
				switch (json.getInt("res")) {
					case 0:
						// A non-zero "gi" returns 2 at once, before any other field is read and
						// without touching "sstat".
						if(json.getInt("gi") != 0) {
							result = 2;
							return result;
						}
						// Fields are read in order cdg, cn, the tile counts, then inv. A missing
						// "inv" therefore throws after the badges and tiles are already drawn, and
						// the method returns 1.
						int val = json.getInt("cdg");
						cdg_count = val;
						show_chat_indicator(cdg_count);
						val = json.getInt("cn");
						show_chal_indicator(val);
						appState.set_chal(val);
						set_players(json);
						invites = json.getInt("inv");
						break;

					default:
						failed = true;
				}
			}
		} catch (JSONException e) {
			failed = true;
		}

		// Every failure writes 0 to the "sstat" preference.
		if (failed) {
			editor.putInt("sstat", 0).apply();
			result = 1;
		}

		return result;
	}



	/**
	 * Turns the counts "a" to "d" into r_allowed and a_items. Each tile with a positive count
	 * loads its picture from "ra" to "rd"; a missing picture object, or a zero count, shows an
	 * avatar instead.
	 */
	private void set_players(JSONObject json) {
		Context appContext = getApplicationContext();
		int a = 0, b = 0, c = 0, d = 0;
		try {
			a = json.getInt("a");
			b = json.getInt("b");
			c = json.getInt("c");
			d = json.getInt("d");
		} catch (JSONException e) {
			a = 0;
			b = 0;
			c = 0;
		}
		
		a_items = a;
		r_allowed[0] = (a > 0);
		r_allowed[1] = (b > 0);
		r_allowed[2] = (c > 0);
		r_allowed[3] = (d > 0);
		
		// Tile a has no badge. Its count is used only for r_allowed[0] and a_items.
		if(a > 0) {
			try {
				new LoadPictures_OneTile(appContext, tile_a, space_size)
						.execute(json.getJSONObject("ra"));
			} catch (JSONException e) {
				// With the mixed preference, tile a shows the female avatar only when both b and d
				// are allowed. Tile b shows the male one only when both a and c are allowed. Tile
				// c is male unless the preference is female, and tile d is female unless it is
				// male.
				if(partner == GlobalVar.GENDER_PREF_MIXED)
					tile_a.setImageResource((r_allowed[1] && r_allowed[3]) 
							                  ? R.drawable.avatar_f 
							                  : R.drawable.avatar_m);
				else
					tile_a.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) 
							                  ? R.drawable.avatar_m 
							                  : R.drawable.avatar_f);
			}
		} else {
			if(partner == GlobalVar.GENDER_PREF_MIXED)
				tile_a.setImageResource((r_allowed[1] && r_allowed[3]) 
						                  ? R.drawable.avatar_f 
										  : R.drawable.avatar_m);
			else
				tile_a.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) 
						                  ? R.drawable.avatar_m 
						                  : R.drawable.avatar_f);
		}
			
		if(b > 0) {
			try {
				new LoadPictures_OneTile(appContext, tile_b, space_size)
						.execute(json.getJSONObject("rb"));
			} catch (JSONException e) {
			    if(partner == GlobalVar.GENDER_PREF_MIXED)
					tile_b.setImageResource((r_allowed[0] && r_allowed[2]) 
			                  ? R.drawable.avatar_m 
			                  : R.drawable.avatar_f);
				else
					tile_b.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) 
			                  ? R.drawable.avatar_m 
			                  : R.drawable.avatar_f);
			}
			tile_b_circle.setVisibility(View.VISIBLE);
			// Badge rule shared by the tiles and the chat button: under 10 uses the one-digit
			// size, under 100 the two-digit size, and 100 or more shows "99+" in the three-digit
			// size. Example: 7 gives "7", 150 gives "99+".
			tile_b_circle.setText((b < 100) 
					                 ? String.valueOf(b) 
					                 : "99+");
			tile_b_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					(b < 10)  
				?  	 getResources().getDimension(R.dimen.tile_circle_1digitsize)
				: (b < 100 
					? getResources().getDimension(R.dimen.tile_circle_2digitsize) 
				:	getResources().getDimension(R.dimen.tile_circle_3digitsize)));
		} else {
			tile_b_circle.setVisibility(View.INVISIBLE);
			if(partner == GlobalVar.GENDER_PREF_MIXED)
				tile_b.setImageResource((r_allowed[0] && r_allowed[2]) 
		                  ? R.drawable.avatar_m 
		                  : R.drawable.avatar_f);
			else
				tile_b.setImageResource((partner == GlobalVar.GENDER_PREF_MALE) 
		                  ? R.drawable.avatar_m 
		                  : R.drawable.avatar_f);
		}

		
		if(c > 0) {
			try {
				new LoadPictures_OneTile(appContext, tile_c, space_size)
						.execute(json.getJSONObject("rc"));
			} catch (JSONException e) {
				tile_c.setImageResource((partner == GlobalVar.GENDER_PREF_MALE || partner == GlobalVar.GENDER_PREF_MIXED)
						                    ? R.drawable.avatar_m 
					                        : R.drawable.avatar_f);
			}
			tile_c_circle.setVisibility(View.VISIBLE);
			tile_c_circle.setText((c < 100) 
	                 ? String.valueOf(c) 
	                 : "99+");
			tile_c_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				(c < 10)  
					?  	 getResources().getDimension(R.dimen.tile_circle_1digitsize)
					: (c < 100 
						? getResources().getDimension(R.dimen.tile_circle_2digitsize) 
					:	getResources().getDimension(R.dimen.tile_circle_3digitsize)));
		} else {
			tile_c_circle.setVisibility(View.INVISIBLE);
			tile_c.setImageResource((partner == GlobalVar.GENDER_PREF_MALE || partner == GlobalVar.GENDER_PREF_MIXED)
	                    ? R.drawable.avatar_m 
                        : R.drawable.avatar_f);
		}

		if(d > 0) {
			try {
				new LoadPictures_OneTile(appContext, tile_d, space_size)
						.execute(json.getJSONObject("rd"));
			} catch (JSONException e) {
				tile_d.setImageResource((partner == GlobalVar.GENDER_PREF_MALE)
		                    ? R.drawable.avatar_m 
	                        : R.drawable.avatar_f);
			}
			tile_d_circle.setVisibility(View.VISIBLE);
			tile_d_circle.setText((d < 100) 
	                 ? String.valueOf(d) 
	                 : "99+");
			tile_d_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				(d < 10)  
					?  	 getResources().getDimension(R.dimen.tile_circle_1digitsize)
					: (d < 100 
						? getResources().getDimension(R.dimen.tile_circle_2digitsize) 
					:	getResources().getDimension(R.dimen.tile_circle_3digitsize)));
		} else {
			tile_d_circle.setVisibility(View.INVISIBLE);
			tile_d.setImageResource((partner == GlobalVar.GENDER_PREF_MALE)
	                  ? R.drawable.avatar_m 
                      : R.drawable.avatar_f);
		}
		
		// Hides the bottle when no tile is allowed, so a spin cannot start with nothing to pick.
		show_bottle = (r_allowed[0] || r_allowed[1] || r_allowed[2] || r_allowed[3]);
		show_progressbar(false);
		set_imagebutton(rotateButton, show_bottle ? 1 : 2);
		System.gc();
	}

	
	/**
	 * Counts the true entries of r_allowed, from 0 to 4.
	 */
	private int number_of_tiles() {
		int tiles = 0;
		for (boolean b : r_allowed)
			if (b) tiles++;
		return(tiles);
	}

	
	/* 1: chat
	   2: update picture 
	 */
	@Override
	public void onGcmReceived(String id, int type, String message) {

			// Every branch moves its view work onto the UI thread through runOnUiThread. Types 400
			// and 431 to 433 are treated like a chat message, and any other type is ignored.
			switch (type) {
				
				case GlobalVar.GCM_TYPE_CHAT:
		    		runOnUiThread(new Runnable() {
            		     @Override
            		     public void run() {
		    				PlaySound.play_sound(getApplicationContext());
		    	    		show_chat_indicator(++cdg_count);
            		     }
            		});
		    		break;
		    		
				case GlobalVar.GCM_TYPE_GAME_ADVANCE:
					// An empty message only refreshes the tiles. A non-empty one is read by its
					// first character or its whole text below.
					if (message.isEmpty()) {
						// update picture
            		    runOnUiThread(new Runnable() {
            		         @Override
            		         public void run() {
            		        			PlaySound.play_sound(getApplicationContext());
            		            			update_pictures(false);
            		            	}
            		        });
					} else {
						// The substring is valid because the message is known to be non-empty
						// here. A leading "3" reloads the chat count, exactly "1" deletes the
						// cached picture of that id and refreshes, and any other text does
						// nothing.
						if (message.substring(0, 1).equals("3")) {
							// gemiste chatcount
		            		runOnUiThread(new Runnable() {
            		             @Override
            		             public void run() {
										load_060_cdg();
            		            	}
            		        });
						} else {
							// opnieuw laden picture
							if (message.equals("1")) {
								// verwijder picture file
								String file_dir = Helpers.fileDir(getApplicationContext());
								String filename = file_dir + "/" + id + 
										"/mypicture.jpg";
								File local_picture_file = new File(filename);
								try {
									if (local_picture_file.exists())
										local_picture_file.delete();	
								} catch (Exception e) {}
								
		    		            runOnUiThread(new Runnable() {
		            		         @Override
		            		         public void run() {
		            		        			update_pictures(false);
		            		            	}
		            		        });
							}
						}
					}
					break;

				case GlobalVar.GCM_TYPE_CONTACT_REMOVED:
					// reactie ontvangen -> picture bijwerken
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							update_pictures(false);
						}
					});
					break;
		    		
		    	case GlobalVar.GCM_TYPE_CHALLENGE:
		    		// uitdaging ontvangen
		    		runOnUiThread(new Runnable() {
            		     @Override
            		     public void run() {
		    				PlaySound.play_sound(getApplicationContext());
		    				show_chal_indicator(1);
            		     }
            		});
		    		break;

				case 400:
				case 431:
				case 432:
				case 433:
		    		// chat message received
		    		runOnUiThread(new Runnable() {
            		     @Override
            		     public void run() {
		    				PlaySound.play_sound(getApplicationContext());
		    	    		show_chat_indicator(++cdg_count);
            		     }
            		});
		    		break;
				  		
			}
	}
	
	
	 /**
	  * The toast flag makes get_player_count show the videoerror toast before the request.
	  */
	 private void update_pictures(boolean toast) {	
		get_player_count(toast);
	}

	 
    /**
     * The video callback refreshes the counts with the toast shown.
     */
    @Override
    public void onVideoReceived() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	update_pictures(true);
            }
        });
	}
	
	
	/**
	 * A count of 0 or less hides the badge entirely (GONE) and restores the normal chat icon.
	 */
	private void show_chat_indicator(int cdg_count) {
		if(cdg_count > 0) {
			ivChatButton.setImageResource(R.drawable.game_060_new_selector);
			chatButton_circle.setVisibility(View.VISIBLE);
			chatButton_circle.setText((cdg_count < 100) 
	                 ? String.valueOf(cdg_count) 
	                 : "99+");
			chatButton_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					(cdg_count < 10)  
						?  	 getResources().getDimension(R.dimen.tile_circle_1digitsize)
						: (cdg_count < 100 
							? getResources().getDimension(R.dimen.tile_circle_2digitsize) 
						:	getResources().getDimension(R.dimen.tile_circle_3digitsize)));
		} else {
			ivChatButton.setImageResource(R.drawable.game_060_selector);
			chatButton_circle.setVisibility(View.GONE);
		}
	}
  
	/**
	 * The first child of the challenge button must be an ImageView. Any count above 0 swaps in the
	 * "new" selector.
	 */
	private void show_chal_indicator(int ch_count) {
		((ImageView) chalButton.getChildAt(0)).setImageResource(ch_count > 0 
				                         ? R.drawable.ch_060_new_selector
				                         : R.drawable.ch_060_selector);
	}

	
	/**
	 * Turns off clicks and long clicks on every control so nothing starts while a request, spin or
	 * navigation is under way.
	 */
	private void disable_buttons() {
		set_icons(false, false, false);
		rotateButton.setClickable(false);
		set_imagebutton(chatButton, 0);
		set_imagebutton(chalButton, 0);
		set_imagebutton(addicon, 0);
		space_a.setLongClickable(false);
		space_b.setLongClickable(false);
		space_c.setLongClickable(false);
		space_d.setLongClickable(false);
		rotateButton.setLongClickable(false);
	}
	
	/**
	 * Makes the tile area visible again and shows or hides the bottle according to show_bottle.
	 */
	private void enable_buttons() {
		addicon.setEnabled(true);
		abcdTiles.setVisibility(View.VISIBLE);
		set_icons(true, false, true);
		set_imagebutton(rotateButton, show_bottle ? 1 : 2);
		set_imagebutton(chatButton, 1);
		set_imagebutton(chalButton, 1);
		set_imagebutton(addicon, 1);
		space_a.setLongClickable(true);
		space_b.setLongClickable(true);
		space_c.setLongClickable(true);
		space_d.setLongClickable(true);
	}
	
	/**
	 * Status 0 shows the button without clicks, 1 shows it with clicks and long clicks, and 2
	 * hides it with GONE. Any other status only makes it visible.
	 */
	private void set_imagebutton(LinearLayout button, int status) {
		button.setVisibility(View.VISIBLE);
		switch(status) {
		case 0:
			// (visible) + disabled
			button.setClickable(false);
			button.setLongClickable(false);
			button.setVisibility(View.VISIBLE);
			break;
		case 1:
			// (visible) + enabled
			button.setClickable(true);
			button.setLongClickable(true);
			button.setVisibility(View.VISIBLE);
			break;
		case 2:
			// disabled + gone
			button.setClickable(false);
			button.setLongClickable(false);
			button.setVisibility(View.GONE);
			break;	
		}
		button.invalidate();
	}
	
	private void set_imagebutton(ImageButton button, int status) {
	}
	
	/**
	 * Returns the tile to open, from 0 to 3, or -1 when no tile is allowed.
	 */
	private int pick_tile() {
	    Random r = new Random();
	    int result = -1;
	    int nb_tiles = number_of_tiles();
	    int tile = appState.get_tile();

	    if (nb_tiles == 0) {
	        result = -1;
	    } else {
	        // With one tile the scan stops at its index. The mask keeps the value within 0 to 3.
	        if (nb_tiles < 2) {
	            result = 0;
	            while (result < 4 && !r_allowed[result])
	              result++;
	            result = result & 0x03;
	        } else {
	            // The appState counter gives tile a a turn once it exceeds nb_tiles. Example with
	            // all four allowed: the counter goes 0 to 5 over five spins that land on b to d,
	            // and the sixth spin picks a and resets it to 0.
	            if (r_allowed[0] && tile > nb_tiles) {
	                appState.set_tile(0);
	                result = 0;
	            } else {
	                // Starts at a random tile among b to d and walks forward, wrapping from 3 to
	                // 1, to the first allowed one. With at least two tiles, one of b to d is
	                // allowed, so the loop ends.
	                result = 1 + r.nextInt(3);
	                while (!r_allowed[result])
	                  result = (++result == 4) ? 1 : result;
	                if (r_allowed[0])
	                    appState.set_tile(tile+1);
	            }

	        }
	    }
	    return(result);
	}
	

	/**
	 * Selections 0 to 3 use rotate1, rotate3, rotate5 or rotate7; any other value, such as the 99
	 * used for waiting, plays the filler rotate animation.
	 */
	private void start_spin(int selection) { 
		switch (selection){
		case 0:
			mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate1);
			break;
		case 1:
			mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate3);
			break;
		case 2:
			mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate5);
			break;
		case 3:
			mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate7);
			break;
		default:
			mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		}
		// Attaching this activity as listener makes onAnimationEnd run the next step of the spin.
		mRotate.setAnimationListener(this);
		rotateButton.startAnimation(mRotate);
	}
	
	/**
	 * Polls the counts every GlobalVar.pic_update_time ms. Removing queued copies before posting
	 * again keeps one pending run of this runnable.
	 */
	private Runnable updatePicture = new Runnable() {
	    
    	@Override
	    public void run() {
            get_player_count(false);
		    pictureHandler.removeCallbacks(updatePicture);
		    pictureHandler.postDelayed(updatePicture, GlobalVar.pic_update_time);
	    }
	};

	/**
	 * 1 means filler spins while waiting for pictures, 2 means the final spin to final_pos, whose
	 * end calls jump.
	 */
	private int state = 1;
	private String my_id;
	private Animation mRotate = null;
	    
	private ImageButtonSquare rotateButton;
		private LinearLayout chatButton;
		private LinearLayout chalButton;
		private ImageViewSquare tile_a;
		private ImageViewSquare tile_b;
		private ImageViewSquare tile_c;
		private ImageViewSquare tile_d;
		private MyButton tile_b_circle;
		private MyButton tile_c_circle;
		private MyButton tile_d_circle;
		private MyButton chatButton_circle;
		private ImageView ivChatButton;
		private RelativeLayout space_a;
		private RelativeLayout space_b;
		private RelativeLayout space_c;
		private RelativeLayout space_d;
	private RelativeLayout abcdTiles;
	
		
		
	/**
	 * Tile order is a, b, c, d, the same order as the positions in jump and start_spin.
	 */
	private boolean[] r_allowed = {false, false, false, false}; 
	/**
	 * Count for tile a only, read by helptext.
	 */
	private int a_items;
	/**
	 * Set by onGetPlayers when the pictures reply succeeds.
	 */
	private boolean finished_loading = false;
	/**
	 * Number of filler spins finished in the current spin, compared with max_time.
	 */
	private int timeout;
	/**
	 * Tile chosen by pick_tile, read by the final spin and by jump.
	 */
	private int final_pos;
	/**
	 * Gender preference from the "partner" preference, read on every resume.
	 */
	private int partner;

	private SharedPreferences prefs;
	private int space_size;

	
	@Override
	public void onAnimationStart(Animation a) {}

	@Override
	public void onAnimationEnd(Animation a) {
		// The listener is detached first so a cancelled animation cannot re-enter here.
		// start_spin attaches it again to the next animation.
		a.setAnimationListener(null);
		// Example: the reply arrives during the second filler spin. When that spin ends, state
		// becomes 2 and the final spin starts, and its end calls jump. With no reply, the fourth
		// filler end reaches max_time and shows the error.
		if(state == 1) {
		  if(finished_loading) {
				state = 2;
				start_spin(final_pos);
		  } else {
				timeout++;
				if(timeout >= max_time) {
					if(mRotate != null) {
						mRotate.cancel();
						mRotate.setAnimationListener(null);
					}
				    enable_buttons();
					server_error();
					state = 1;
				} else
					start_spin(99);
		  }
		} else if(state == 2)
			jump(final_pos);
	}

	@Override
 	public void onAnimationRepeat(Animation a) {}
		
				
	/**
	 * Posts the first poll one interval later; updatePicture then posts the rest itself.
	 */
	private void start_picturehandler() {
        if(pictureHandler == null) {
		  	pictureHandler = new Handler();
        }
	    pictureHandler.postDelayed(updatePicture, GlobalVar.pic_update_time);
	}
		
	  
	/**
	 * Removes only updatePicture; other work on the shared handler stays queued.
	 */
	private void stop_picturehandler() {
	    if(pictureHandler != null)
		   pictureHandler.removeCallbacks(updatePicture);
	}

	  
	/**
	 * final_pos is stored before the spin because onAnimationEnd reads it. Polling stops so no
	 * count refresh redraws the tiles while the spin waits for get_player_pictures.
	 */
	private void start_loading_pictures(int pos) {
		final_pos = pos;
		rotateButton.setVisibility(View.VISIBLE);
		rotateButton.setClickable(false);
		appState.set_finished_loading(false);
		stop_picturehandler();
		start_spin(99);
		get_player_pictures(final_pos);	
	}
			
	/**
	 * Stores the selection in appState and opens the screen for tile 0, 1 or 2. Any other value
	 * opens Screen020_D.
	 */
	private void jump(int position) {
		appState.set_selection(position);
		Intent intent;
		switch(position) {
			case 0:
				intent = new Intent(this,Screen030_A.class);
				break;
			case 1:
				intent = new Intent(this,Screen010_B.class);
				break;
			case 2:
				intent = new Intent(this,Screen014_C.class);
				break;
			default:
				intent = new Intent(this,Screen020_D.class);
		}
		appState.set_org_screen(60);
		startActivity(intent);
		finish();
	}

	
	/**
	 * Placeholder avatars shown before the server reply: all male, all female, or male and female
	 * alternating for the mixed preference.
	 */
	private void set_avatars() {
		int partner = prefs.getInt("partner", GlobalVar.GENDER_PREF_MIXED);
		switch(partner) {
		case GlobalVar.GENDER_PREF_MALE:
			tile_a.setImageResource(R.drawable.avatar_m);
			tile_b.setImageResource(R.drawable.avatar_m);
			tile_c.setImageResource(R.drawable.avatar_m);
			tile_d.setImageResource(R.drawable.avatar_m);
			break;
		case GlobalVar.GENDER_PREF_FEMALE:
			tile_a.setImageResource(R.drawable.avatar_f);
			tile_b.setImageResource(R.drawable.avatar_f);
			tile_c.setImageResource(R.drawable.avatar_f);
			tile_d.setImageResource(R.drawable.avatar_f);
			break;
		default:
			tile_a.setImageResource(R.drawable.avatar_m);
			tile_b.setImageResource(R.drawable.avatar_f);
			tile_c.setImageResource(R.drawable.avatar_m);
			tile_d.setImageResource(R.drawable.avatar_f);
		}
	}
	
	/**
	 * On failure the library's error dialog is shown with request code 0, and no location service
	 * is started.
	 */
	private boolean isGooglePlayServicesAvailable() {       
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS)         
            return true;
        else 
        {
    		GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
    		return false;
        }   
    }
		
		
	/**
	 * Closes any visible help or commercial and stops polling. Leaving the bus here means replies
	 * that arrive while paused are dropped.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		Fragment f = getFragmentManager().findFragmentByTag("HELP");
	    if (f != null && f.isVisible())
	        getFragmentManager().beginTransaction()
					    			.remove(f)
					    			.commit();
	    
		// A commercial closed here also clears comm_screen and returns to portrait, so the next
		// onResume loads the tiles instead of restarting the video.
		f = getFragmentManager().findFragmentByTag("COMMERCIAL");
	    if (f != null && f.isVisible()) {
			comm_screen = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        getFragmentManager().beginTransaction()
	        					.remove(f)
	        					.commit();
	    }
	    
		// The help counts as seen once it has been active, so the first-time pages do not come
		// back.
		if(help_is_active)
			new FileFunctions.set_help(getApplicationContext()).execute(new String[] {"help060"});
			
		stop_picturehandler(); 
		show_progressbar(false);
		if(longClickDialog != null && longClickDialog.isShowing())
			longClickDialog.dismiss();
		AppVar.activityPaused();
		gcmReceiver = null;
		MyBus.getInstance().unregister(this);
		videoReceiver = null;
		// state returns to 1 so the next spin starts from filler spins.
		state = 1;
	}
		

	/**
	 * Cancels a running spin and detaches its listener, so the cancelled animation's end callback
	 * cannot trigger jump or the error path.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if(mRotate != null) {
			mRotate.cancel();
			mRotate.setAnimationListener(null);
		}

		// stop listeners
		if(fusedLocationService != null)
			fusedLocationService = null;
			
		// Closing the invite dialog here also re-enables the add icon, because neither dialog
		// callback runs.
		if(dialogComm != null) {
			dialogComm.dismiss();
			addicon.setEnabled(true);
		}
	}
	
	
	/**
	 * Drops the tile images in onDestroy, both bitmaps set by the picture loader and drawable
	 * resources.
	 */
	private void clear_tiles() {
		tile_a.setImageBitmap(null);
		tile_a.setImageResource(0);
		
		tile_b.setImageBitmap(null);
		tile_b.setImageResource(0);
		
		tile_c.setImageBitmap(null);
		tile_c.setImageResource(0);
	
		tile_d.setImageBitmap(null);
		tile_d.setImageResource(0);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		clear_tiles();
		System.gc();
	}
		
		
	/**
	 * Saves the four values onCreate restores under the same keys.
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
	{
		show_bottle = false;
		savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
		savedInstanceState.putString("c_contactid", appState.get_contactid());
		savedInstanceState.putBoolean("c_comm", comm_screen);
		savedInstanceState.putInt("c_result", result);
		super.onSaveInstanceState(savedInstanceState);
	}
		
	   
    /**
     * With the commercial visible, super.onBackPressed pops its back-stack entry, and the screen
     * returns to portrait with buttons and polling restored. Otherwise back never closes the
     * activity: it opens DialogSettings, or does nothing while help_is_active.
     */
    @Override
    public void onBackPressed() {
        // back should not be clickable while wizard is active
		Fragment f = getFragmentManager().findFragmentByTag("COMMERCIAL");
	    if (f != null && f.isVisible()) {
		    super.onBackPressed();
			comm_screen = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			enable_buttons();
			start_picturehandler();
	    }
	    else if(! help_is_active) {
			DialogSettings settingsdialog = new DialogSettings(this);
	    	settingsdialog.show();
	    }
	}
}
