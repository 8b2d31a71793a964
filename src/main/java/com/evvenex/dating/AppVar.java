/*
 * Application object holding process-wide state: a static reference to itself, static server host,
 * port and storage bucket chosen by isDevMode, a static activity-visible flag, plain getter and
 * setter slots for values set and read elsewhere, and one JobManager for background jobs. onCreate
 * builds the JobManager at startup through getJobManager, which is synchronized so concurrent
 * first calls build it only once. Both scheduler services fetch the manager through getInstance,
 * so jobs woken by the system run on the same manager as the rest of the app.
 */
package com.evvenex.dating;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evvenex.dating.chat.GcmIntentService;
import com.evvenex.dating.database.IntentService_Video;

import org.json.JSONObject;

public class AppVar extends MultiDexApplication {

	/**
	 * Static, so it reflects the most recent call to activityResumed or activityPaused from any
	 * screen; it is only as accurate as those calls.
	 */
	private static boolean activityVisible;
	private boolean pict;
	/**
	 * Plain slots with no validation; each starts at the Java default of 0, false or null until a
	 * setter runs.
	 */
	private int org_screen, selection, item, chal, tile, game_screen;
	private CognitoCachingCredentialsProvider aws_connect;
	private String twitter_key, twitter_secret;
	private JSONObject json_object, json_object2, json_060;
	private String contactname, contactid;
	private String text, cid;
	private String id_index, chid_index;
	private String note;
	private long millis;
	private long aws_exp;
	private boolean finished_loading;
	private IntentService_Video.OnVideoIntentListener video_listener;
	private GcmIntentService.OnGcmReceivedListener gcm_listener;
	private static final int ssl_port = 3030;
	private static final String ip_address = "elb.app.example";
	private static final String ip_address_dev = "elbtest.app.example";
	private static final String s3bucket = "p2dprod";
	private static final String s3bucket_dev = "p2dtest";
    /**
     * Package-private and false by default, which selects the production host and bucket below.
     */
    static boolean isDevMode = false;
    /**
     * Null until set_gcm_sender_id is called.
     */
    private static String gcm_sender_id;
    private JobManager jobManager;

    /**
     * Picks the host from isDevMode on every call, so changing the flag affects later requests
     * straight away.
     */
    public static String get_ip_address(){
	    if (isDevMode) return ip_address_dev;
	    else return ip_address;
    }

    public static int get_ssl_port(){
        return ssl_port;
    }

    public static String get_s3_bucket() {
        if (isDevMode) return s3bucket_dev;
        else return s3bucket;
    }

    public static boolean isActivityVisible() {
	    return activityVisible;
    }
    public static void activityResumed() {
	    activityVisible = true;
    }
    public static void activityPaused() {
	    activityVisible = false;
    }
    
    public static String get_gcm_sender_id(){
	    return gcm_sender_id;
    }

    public static void set_gcm_sender_id(String id){
       gcm_sender_id = id;
    }
    
    public boolean get_pict(){
    	return pict;
    }
    
    public void set_pict(boolean value){
    	pict = value;
    }

    public int get_org_screen(){
	    return org_screen;
    }

    public void set_org_screen(int value){
	    org_screen = value;
    }

	public int get_selection(){
    	return selection;
    }

	public void set_selection(int value){
		selection = value;
	}

	public int get_item(){
		return item;
	}

	public void set_item(int value){
		item = value;
	}

	public int get_game_screen(){
		return game_screen;
	}

	public void set_game_screen(int value){
		game_screen = value;
	}

	public CognitoCachingCredentialsProvider get_aws_connect(){
		return aws_connect;
	}

	public void set_aws_connect(CognitoCachingCredentialsProvider value){
		aws_connect = value;
	}

	public String get_twitter_key(){
		return twitter_key;
	}

	public void set_twitter_key(String value){
		twitter_key = value;
	}

	public String get_twitter_secret(){
		return twitter_secret;
	}

	public void set_twitter_secret(String value){
		twitter_secret = value;
	}
	
	public long get_aws_exp(){
		return aws_exp;
	}

	public void set_aws_exp(long value){
		aws_exp = value;
	}

	public JSONObject get_json_object(){
   		return json_object;
   	}
	
	public void set_json_object(JSONObject value){
		json_object = value;
	}
	
	public JSONObject get_json_object2(){
   		return json_object2;
   	}
	
	public void set_json_object2(JSONObject value){
		json_object2 = value;
	}
	
	public JSONObject get_json_060(){
   		return json_060;
   	}
	
	public void set_json_060(JSONObject value){
		json_060 = value;
	}

	public String get_contactname(){
   		return contactname;
   	}
	
	public void set_contactname(String value){
		contactname = value;
	}
	
	public String get_contactid(){
   		return contactid;
   	}
	
	public void set_contactid(String value){
		contactid = value;
	}

	public String get_cid(){
   		return cid;
   	}
	
	public void set_cid(String value){
		cid = value;
	}
	
	public String get_id_index(){
   		return id_index;
   	}
	
	public void set_id_index(String value){
		id_index = value;
	}
	
	public String get_chid_index(){
   		return chid_index;
   	}
	
	public void set_chid_index(String value){
		chid_index = value;
	}

	public long get_millis(){
  		return millis;
  	}
	
	public void set_millis(long value){
		millis = value;
	}
	
	public String get_text(){
   		return text;
   	}
	
	public void set_text(String value){
		text = value;
	}
	
	public int get_chal(){
   		return chal;
   	}
	
	public void set_chal(int value){
		chal = value;
	}

	public int get_tile(){
   		return tile;
   	}
	
	public void set_tile(int value){
		tile = value;
	}
	
	public String get_note(){
		return note;
	}
	
	public void set_note(String value){
		note = value;
	}
	
	public boolean get_finished_loading(){
		return finished_loading;
	}

	public void set_finished_loading(boolean value){
		finished_loading = value;
	}

	public IntentService_Video.OnVideoIntentListener get_video_listener(){
		return video_listener;
	}

	public void set_video_listener(IntentService_Video.OnVideoIntentListener value){
		video_listener = value;
	}

	public GcmIntentService.OnGcmReceivedListener get_gcm_listener(){
		return gcm_listener;
	}

	public void set_gcm_listener(GcmIntentService.OnGcmReceivedListener value){
		this.gcm_listener = value;
	}

	/**
	 * MultiDex.install has to run here, before classes stored in secondary dex files are loaded.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Builds the JobManager eagerly so that job services and activities find it ready.
		getJobManager();
	}

	/**
	 * Sets the job logger, a pool of one to three consumers at three jobs each, a 120-second
	 * keep-alive, and a system scheduler when one is available.
	 */
	private void configureJobManager() {
		Configuration.Builder builder = new Configuration.Builder(this)
				.customLogger(new CustomLogger() {
					private static final String TAG = "JOBS";
					@Override
					public boolean isDebugEnabled() {
						// Returning true means every d() message is logged.
						return true;
					}

					@Override
					public void d(String text, Object... args) {
						// Formats the library's message template with its arguments before logging
						// under the JOBS tag.
						Log.d(TAG, String.format(text, args));
					}

					@Override
					public void e(Throwable t, String text, Object... args) {
						Log.e(TAG, String.format(text, args), t);
					}

					@Override
					public void e(String text, Object... args) {
						Log.e(TAG, String.format(text, args));
					}

					// Verbose messages are dropped.
					@Override
					public void v(String text, Object... args) {

					}
				})
				.minConsumerCount(1)//always keep at least one consumer alive
				.maxConsumerCount(3)//up to 3 consumers at a time
				.loadFactor(3)//3 jobs per consumer
				.consumerKeepAlive(120);//wait 2 minutes

		// From API 21 the framework JobScheduler service is used; below that the GCM scheduler is
		// used only when Play services reports SUCCESS, and otherwise no scheduler is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class), true);
		} else {
			int playServicesResult = GoogleApiAvailability.getInstance()
					.isGooglePlayServicesAvailable(this);
			if (playServicesResult == ConnectionResult.SUCCESS) {
				builder.scheduler(GcmJobSchedulerService.createSchedulerFor(
						this, MyGcmJobService.class), true);
			}
		}

		jobManager = new JobManager(builder.build());
	}

	/**
	 * Resolves the manager through the singleton, so a service started by the system uses the same
	 * manager as the app.
	 */
	public static class MyJobService extends FrameworkJobSchedulerService {

		@NonNull
		@Override
		protected JobManager getJobManager() {
			return AppVar.getInstance().getJobManager();
		}
	}

	public static class MyGcmJobService extends GcmJobSchedulerService {

		@NonNull
		@Override
		protected JobManager getJobManager() {
			return AppVar.getInstance().getJobManager();
		}
	}

	/**
	 * Lazy and synchronized, so the first caller builds the manager and later callers get that
	 * same instance.
	 */
	public synchronized JobManager getJobManager() {
		if (jobManager == null) {
			configureJobManager();
		}
		return jobManager;
	}

	/**
	 * Set in the constructor, which the system runs once per process; getInstance returns null
	 * only before that.
	 */
	private static AppVar instance;

	public AppVar() {
		instance = this;
	}

	public static AppVar getInstance() {
		return instance;
	}

}
