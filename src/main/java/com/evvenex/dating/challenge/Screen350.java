/*
 * Displays a carousel of challenge answers taken from a JSON response held in the application
 * object, either the user's own answers or other users' answers to one challenge, with the
 * selected answer's text, view count, reply count and author card. The order of lifecycle calls
 * matters: onStart parses the JSON into parallel arrays and answerList, then onResume registers on
 * the event bus and builds the carousel. index_of_position maps carousel positions to array
 * indexes and is rebuilt each time deleted entries are skipped. Deletions are only marked here;
 * for own answers they are passed to a background service in onPause, while geocoding and
 * profile-image events update answerList asynchronously.
 */
package com.evvenex.dating.challenge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.evvenex.dating.AppVar;
import com.evvenex.dating.AsyncJobs.LoadChallengeAnswerImageJob;
import com.evvenex.dating.AsyncJobs.ReverseGeoCodeChallengeAnswers;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.Events.MatchImageLoadedEvent;
import com.evvenex.dating.Events.RevGeoCodeChallengeAnswersResponseEvent;
import com.evvenex.dating.Models.ChallengeAnswer;
import com.evvenex.dating.PhotoViewActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.UserProfileViewActivity;
import com.evvenex.dating.VideoViewActivity;
import com.evvenex.dating.custom.ButtonSquare;
import com.evvenex.dating.custom.ImageButtonSquare;
import com.evvenex.dating.database.IntentService_DelChal;
import com.evvenex.dating.database.LoadPictures_Challenges;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.evvenex.dating.slider.PictureAdapter;
import com.evvenex.dating.slider.PictureItem;
import com.evvenex.dating.slider.PictureUtils;
import com.evvenex.dating.slider.PictureView;
import com.evvenex.dating.slider.Singleton;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Show challenges

public class Screen350 extends CustomTitle implements View.OnClickListener
{
	/**
	 * Application object that carries the JSON responses, the selection and the originating screen
	 * code between screens.
	 */
	private AppVar 					appState;

	// Variables for me challenges

	private String file_dir;
	private String my_id;
	/**
	 * Parallel arrays indexed by position in the response's "id" array, capped at 200 entries;
	 * chal holds each entry's challenge text.
	 */
	private String[] chal = new String[200];		// Lists of challenges for display

	/**
	 * id is the answering user's id, also used as a folder in file paths; chid is the answer's
	 * "_id"; pict is true for a photo answer and false for a video; taken is the raw "tdate"
	 * string.
	 */
	private String[] id = new String[200];
	private String[] chid = new String[200];
	private boolean[] pict = new boolean[200];
	private String[] taken = new String[200];
	private int[] views = new int[200];
	/**
	 * deleted marks entries removed on this screen, while index_of_position maps a carousel
	 * position to an array index; slots past chal_left keep values from earlier builds.
	 */
	private boolean[] deleted = new boolean[200];
	private int[] index_of_position = new int[200];
	/**
	 * Number of others' answers for each entry, filled only when showing own answers.
	 */
	private int[] others_answer_count = new int[200];
	/**
	 * Number of entries read from the JSON, never more than 200.
	 */
	private int nb_items;

	/**
	 * Parsed answers, in the same order as the arrays until a geocode event replaces them.
	 */
	private List<ChallengeAnswer> answerList = new ArrayList<>();
	/**
	 * Carousel position, not array index; restored from saved state and clamped after deletions.
	 */
	private int selected_position = 0;

	private RelativeLayout spinner;
	private TextView viewsNumber, challengeText;
	private ImageButtonSquare rightButton;
	private ButtonSquare leftButton;

	/**
	 * mychal means own answers are shown, others means other users' answers to one challenge; both
	 * come from intent extras or saved state.
	 */
	private boolean mychal, others;
	
	/**
	 * Count of entries not deleted, as of the last carousel build.
	 */
	private int chal_left;
	/**
	 * Side of a carousel picture in pixels, 40% of the screen height.
	 */
	private int p_size;

	/**
	 * Gap between carousel pictures, replaced in onCreate by 10 density-independent units
	 * converted to pixels.
	 */
	private int picture_spacing = 10;

	/**
	 * These annotated fields are filled by ButterKnife.bind in onCreate.
	 */
	@BindView(R.id.tvHeaderText)
	TextView tvHeaderText;

	@BindView(R.id.ivProfilePic)
	CircleImageView ivProfilePic;

	@BindView(R.id.tvUsername)
	TextView tvAuthorUsername;

	@BindView(R.id.tvLocation)
	TextView tvAuthorLocation;

	@BindView(R.id.tvIsOnline)
	TextView tvIsAuthorOnline;

	@BindView(R.id.ivOnlineIcon)
	ImageView ivIsAuthorOnlineIcon;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Layout
		setContentView (R.layout.screen350);

		ButterKnife.bind(this);

		SharedPreferences prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);

		appState = ((AppVar) getApplicationContext ());

		// On re-creation, restores the shared values and the JSON, writing the JSON back into the
		// slot that matches the others flag.
		if (savedInstanceState != null)
		{
			appState.set_org_screen  (savedInstanceState.getInt ("c_orgscreen"));
			appState.set_selection   (savedInstanceState.getInt ("c_sel"));
			appState.set_chal 	     (savedInstanceState.getInt ("c_chal"));
			appState.set_note        (savedInstanceState.getString("c_note"));
			appState.set_pict        (savedInstanceState.getBoolean("c_pict"));

			selected_position = savedInstanceState.getInt ("c_id");

			mychal = savedInstanceState.getBoolean ("c_mychal");
			others = savedInstanceState.getBoolean ("c_others");

			try
			{
				// A JSON parse failure is ignored and leaves the stored response as it was.
				if (others) appState.set_json_object2(new JSONObject(savedInstanceState.getString("c_json")));
				else appState.set_json_object(new JSONObject(savedInstanceState.getString("c_json")));
			}
			catch (JSONException e) {}
		}
		else
		{
			// On a fresh start both modes default to false when the extra is absent.
			mychal = getIntent ().getBooleanExtra ("c_mychal", false);
			others = getIntent ().getBooleanExtra ("c_others", false);
		}

		// Set the File directory

		file_dir = Helpers.fileDir (getApplicationContext ());

		// Header print
		Toolbar toolbar = findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Set the header title according to my challenges or others

		if (mychal) tvHeaderText.setText("My Answers");
		else tvHeaderText.setText("Others Answers");

		// Buttons

		setup_buttons();

		// Example: on a screen 1920 pixels high with density 3, p_size is 768, spacing is 30 and
		// the carousel height is 768 plus the subtitle height plus 15.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		float density = dm.density;
		int spinner_padding = (int) (5.0f * density);
		picture_spacing = (int) (10.0f * density);
		int text_height = (int) getResources().getDimension(R.dimen.chal_subtitle_size);

		p_size = dm.heightPixels * 4/10;
		// spinner was found by setup_buttons above, so that call must come first.
		spinner.getLayoutParams().height = p_size + text_height + spinner_padding;

		// Get the id

		my_id = prefs.getString ("id", "");

		
	} // onCreate

	/**
	 * Looks up the views that ButterKnife does not bind and routes both button clicks to onClick.
	 */
	private void setup_buttons ()
	{
		leftButton   = findViewById(R.id.leftButton);
		viewsNumber  = findViewById(R.id.viewsNumber);
		rightButton  = findViewById(R.id.rightButton);
		spinner = findViewById(R.id.spinner);
		challengeText = findViewById(R.id.challengeText);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	/**
	 * Runs on every resume, after setup_spinner has rebuilt the carousel.
	 */
	private void setup_buttons_visibility ()
	{
			spinner.setVisibility(View.VISIBLE);
			challengeText.setVisibility(View.VISIBLE);
	}

	// -------------------------------------------------------------------------------------------------------
	// Button clicked
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void onClick (View v)
	{
		switch (v.getId ())
		{
			case R.id.rightButton: delete_challenge(); break;

			// Requests all users' answers to the selected challenge; the response comes back
			// directly from the call.
			case R.id.leftButton:
				List<Pair<String, String>> params = new ArrayList<> ();
				params.add (new Pair<> ("id", my_id));
				// selected_position is a carousel position, so it goes through index_of_position to get the server index
				// of the challenge.
				params.add (new Pair<> ("chid", chid [index_of_position [selected_position]]));
				JSONObject json = ServerRequest.getJSON (getApplicationContext (), "ch_getallusers", params);
				params.clear ();
				// A null response does nothing, with no message.
				if (json != null)
				{
					try
					{
						switch (json.getInt ("res"))
						{
							case 0:
								// A zero count shows the "no challenges" dialog rather than
								// opening an empty screen.
								if (json.getInt ("count") > 0)
								{
									// The response travels through the second JSON slot, which the
									// new instance reads because c_others is true.
									appState.set_json_object2 (json);
									appState.set_org_screen (350);
									Intent intent = new Intent(this, Screen350.class);
									intent.putExtra("c_mychal", false);
									intent.putExtra("c_others", true);
									startActivity(intent);
								}
								else
								{
									DialogCustom info = new DialogCustom(this, getString (R.string.challenge), getString (R.string.nochallenges), null);
									info.show();
								}
								break;

							default:
								// Other server error
								Helpers.info_window (this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
								break;
						}
					}
					catch (JSONException e)
					{
						Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
					}
				}
				break;

			case R.id.optionicon: show_options(); break;
		}
	} // onClick

	/**
	 * Asks for confirmation; a value of 1 only marks the entry deleted, and the removal itself
	 * happens in onPause.
	 */
	private void delete_challenge ()
	{
		// Create the dialog

		String helptitle   = getString(R.string.remove);
		String helptext    = getResources().getString (R.string.removechallenge);
		String lefttext    = getResources().getString (R.string.yes);
		String righttext   = getResources().getString (R.string.no);

		DialogManage dialog = new DialogManage(this, helptitle, helptext, lefttext, righttext, true, new DialogManage.ManageClick ()
		{
			@Override
			public void onButtonClicked (int value)
			{
				if (value == 1)
				{
					deleted [index_of_position [selected_position]] = true;
					// With more entries left, the carousel is rebuilt with delete_cycle true so
					// the pictures are not reloaded; with the last entry removed, the screen is
					// left.
					if (chal_left > 1) setup_spinner (true);
					else onBackPressed ();
				}
			}
		});
		dialog.show ();
	}

	// -------------------------------------------------------------------------------------------------------
	// Get all the challenges
	// -------------------------------------------------------------------------------------------------------

	private void get_challenges ()
	{
		JSONObject json;

		// Reads the response from the slot that matches the current mode.
		if (others) json = appState.get_json_object2();
		else json = appState.get_json_object ();

		if (json != null)
		{
			try
			{
				switch (json.getInt ("res"))
				{
					case 0: // OK
						JSONArray arr = json.getJSONArray ("id");
						int count = json.getInt ("count");
						// Example: a count of 250 is cut to 200 so the fixed-size arrays never
						// overflow.
						if (count > 200) count = 200;
						nb_items = count;

						// Get the arrays
						try
						{
							// Each entry is parsed twice, once by Gson into a ChallengeAnswer and
							// once field by field into the arrays, and index_of_position starts as
							// the identity mapping.
							for (int i = 0; i < nb_items; i++)
							{
								JSONObject arr_obj = arr.getJSONObject(i);
								Gson gson = new Gson();
								ChallengeAnswer ca = gson.fromJson(arr_obj.toString(), ChallengeAnswer.class);
								answerList.add(ca);
								index_of_position[i] = i;
								// A missing field stops filling the remaining arrays for that
								// entry only; the loop goes on with the next one.
								try {
									id[i] = arr_obj.getString("id");
									chid[i] = arr_obj.getString("_id");
									pict[i] = arr_obj.getBoolean("pict");
									taken[i] = arr_obj.getString("tdate");
									views[i] = arr_obj.getInt("views");
									chal[i] = arr_obj.getString("chal");
								} catch (JSONException e) {
								}
							}

							// Geocoding runs in the background on the whole list, and its result
							// comes back through onReverseGeoCodeResponse; if an entry is not an
							// object, the outer catch skips this job.
							AppVar.getInstance().getJobManager().addJobInBackground(new ReverseGeoCodeChallengeAnswers(this, answerList));
						} catch (JSONException e) {
						}

						// Get the reactions (0 if there are none)

						if (mychal && !others)
						{
							try
							{
								// The "each" array gives a count per entry, and a missing array or
								// element gives 0.
								arr = json.getJSONArray ("each");
								for (int i = 0; i < nb_items; i++)
								{
									try
									{
										others_answer_count [i] = arr.getInt (i);
									}
									catch (JSONException e)
									{
										others_answer_count [i] = 0;
									}
								}
							}
							catch (JSONException e)
							{
								for (int i = 0; i < nb_items; i++) others_answer_count [i] = 0;
							}
						}
						break;

					// Any result other than 0 leaves the screen.
					default:
						onBackPressed ();
						finish();
						break;
				}
			}
			catch (JSONException e)
			{
				// A malformed response shows an error but leaves the screen open.
				Helpers.info_window (this, getResources().getString(R.string.error), getResources().getString(R.string.server_error));
			}
		}
	} // get_challenges

	// -------------------------------------------------------------------------------------------------------
	// Fill the spinner
	// -------------------------------------------------------------------------------------------------------

	private void setup_spinner (boolean delete_cycle)
	{
		// The carousel is rebuilt from scratch on each call.
		spinner.removeAllViews ();

		Singleton.getInstance();
		final ArrayList<PictureItem> pictureItems = new ArrayList<PictureItem>();

		int idx = 0;

		// Compacts the entries not deleted. Example: with 4 entries and entry 1 deleted, positions
		// 0, 1 and 2 map to indexes 0, 2 and 3.
		for (int i = 0; i < nb_items; i++)
		{
			if (!deleted [i])
			{
				// The picture path is built from the file directory, the user id and the answer
				// id.
				String fn = file_dir + "/" + id [i] + "/" + chid [i] + ".jpg";
				String subtitle = Helpers.jsdateToString (taken [i]);

				index_of_position [idx] = i;

				// The third argument is true for video answers.
				final PictureItem pictureItem = new PictureItem (fn, subtitle, !pict [i], 2, false);
				pictureItems.add (pictureItem);
				idx++;
			}
		}

		chal_left = idx;

		// When every entry is deleted, a dialog is shown, and dismissing it records 350 as the
		// origin and replaces this screen with Screen305.
		if (chal_left == 0)
		{
			DialogCustom info = new DialogCustom(this, getString (R.string.challenge), getString (R.string.nochallenges), null);
			info.show();

			info.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					appState.set_org_screen (350);
					Intent intent = new Intent(Screen350.this, Screen305.class);
					startActivity(intent);
					finish();
				}
			});
		}
		else
		{
			final PictureView coverFlow = new PictureView (this);
			PictureAdapter m_carouselAdapter = new PictureAdapter (this, pictureItems, p_size, p_size);

			// and assign adapter to carousel
			coverFlow.setAdapter (m_carouselAdapter);
			coverFlow.setSpacing (picture_spacing);

			// Clamps the selection after a deletion. With 3 left and selected_position 4, the selection
			// becomes 2.
			selected_position = selected_position > chal_left - 1 ? chal_left - 1 : selected_position;

			// Coming back from screen 375, the selection stored in appState is used instead of
			// selected_position.
			coverFlow.setSelection(appState.get_org_screen() == 375 ? appState.get_selection() : selected_position);
			coverFlow.setAnimationDuration (500);

			// Set item selected

			coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener ()
			{
				public void onItemSelected (AdapterView <?> parent, View view, int position, long id)
				{
					// answerList is looked up by array index, so its order must match the arrays.
					setupAuthorCard(answerList.get(index_of_position [position]));
					// From here on, selected_position is the position used with index_of_position and is saved in
					// onSaveInstanceState.
					selected_position = (int) id;
					int idx = index_of_position [selected_position];
					challengeText.setText(chal [idx]);
					viewsNumber.setText(Integer.toString(views [idx]) + " VIEWS");

					// The reply count shows only for own answers with a count above 0. Example: 7
					// shows "7" at the one-digit size, while 120 shows "99+" at the three-digit
					// size.
					if (mychal && others_answer_count [idx] > 0)
					{
						leftButton.setVisibility(View.VISIBLE);
						leftButton.setText(others_answer_count [idx] > 99 ? "99+" : Integer.toString (others_answer_count [idx]));
						leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, others_answer_count [idx] < 100 ? getResources ().getDimension (R.dimen.s350_circle_1digitsize) : getResources ().getDimension (R.dimen.s350_circle_3digitsize));
					}
					else
					{
						leftButton.setVisibility(View.GONE);
					}
					view.invalidate ();
				}

				public void onNothingSelected (AdapterView <?> parent) {}
			});

			coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
				{
					// Get the clicked params and open the right activity
					int real_index = index_of_position [(int) rowId];

					ChallengeAnswer answer = answerList.get(real_index);

					// Photo answers open the carousel item's picture path, while video answers
					// pass the relative path user id, answer id, then chvideo.mp4.
					if (answer.getPict())
					{
						String photoLocation = pictureItems.get(position).getImgPath();
						Intent i = new Intent(Screen350.this, PhotoViewActivity.class);
						i.putExtra("photoUrl", photoLocation);
						startActivity(i);
					} else {
						String video_location = id[real_index] + "/" + answer.get_id() + "/chvideo.mp4";
						Intent i = new Intent(Screen350.this, VideoViewActivity.class);
						i.putExtra("filename", video_location);
						startActivity(i);
					}

					// Records the clicked answer, its position and 350 as the origin, which
					// setup_spinner uses to restore the selection when the origin is 375.
					appState.set_id_index(id[real_index]);
					appState.set_chid_index(chid[real_index]);
					appState.set_selection((int) rowId);
					appState.set_org_screen(350);
				}
			});

			// Set the contact id

			appState.set_contactid(id [index_of_position [0]]);

			// Add the carousel to the layout

			PictureUtils.AddView (spinner, coverFlow, -1, -1, new int[][] {{RelativeLayout.CENTER_IN_PARENT}}, -1, -1, -1);
			
			// Load the pictures in memory
			// NB : do not reload if coming from screen 375
			
			if (appState.get_org_screen () != 375 && !delete_cycle)
				new LoadPictures_Challenges (getApplicationContext (), coverFlow).execute (others ? appState.get_json_object2() : appState.get_json_object ());
		}
	} // setup_spinner

	// -------------------------------------------------------------------------------------------------------
	// On start and resume
	// -------------------------------------------------------------------------------------------------------
	
	@Override
	public void onStart ()
	{
		super.onStart ();

		// The JSON is parsed on each start, before onResume builds the carousel from the arrays.
		get_challenges ();
	}
	
	@Override
	public void onResume () 
	{
		// The screen code is recorded before the superclass resume runs.
		appState.set_game_screen (350);
		super.onResume ();
		// Registration pairs with the unregister in onPause, so bus events arrive only while this
		// screen is resumed.
		MyBus.getInstance().register(this);
		setup_spinner (false);
		setup_buttons_visibility ();
	}

	// -------------------------------------------------------------------------------------------------------
	// onPause
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void onPause ()
	{
		super.onPause ();
		MyBus.getInstance().unregister(this);

		// In own-answers mode, the whole chid and deleted arrays with nb_items go to the service
		// on every pause, even when nothing was deleted.
		if (mychal && !others)
		{
			Intent intent = new Intent(getApplicationContext(), IntentService_DelChal.class);
			intent.putExtra("id", my_id);
			intent.putExtra("chid", chid);
			intent.putExtra("dir", file_dir);
			intent.putExtra("del", deleted);
			intent.putExtra("count", nb_items);
			startService(intent);
		}
	}

	// -------------------------------------------------------------------------------------------------------
	// onStop
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void onStop ()
	{
		// The carousel views are dropped on stop, and onResume builds them again.
		spinner.removeAllViews ();
		spinner.removeAllViewsInLayout();
		spinner.destroyDrawingCache();

		super.onStop ();
	}

	// -------------------------------------------------------------------------------------------------------
	// Deal with menu selection
	// -------------------------------------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish(); // close this activity and return to preview activity (if there is any)
				break;
			}
			default:
				break;
		}

		return super.onOptionsItemSelected (item);
	}

	// -------------------------------------------------------------------------------------------------------
	// On saveinstance
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void onSaveInstanceState (@NonNull Bundle savedInstanceState)
	{
		// The application object's values are saved along with the current mode's JSON, so
		// onCreate can restore them after re-creation.
		savedInstanceState.putInt ("c_orgscreen", appState.get_org_screen ());
		savedInstanceState.putInt ("c_sel", appState.get_selection ());
		savedInstanceState.putInt ("c_chal", appState.get_chal ());
		savedInstanceState.putBoolean ("c_mychal", mychal);
		savedInstanceState.putBoolean ("c_others", others);
		savedInstanceState.putString ("c_note", appState.get_note());
		savedInstanceState.putBoolean ("c_pict", appState.get_pict());
		savedInstanceState.putInt ("c_id", selected_position);
		// The JSON slot for the current mode must be non-null here, or toString throws.
		savedInstanceState.putString ("c_json", others ? appState.get_json_object2 ().toString () : appState.get_json_object ().toString ());

		super.onSaveInstanceState (savedInstanceState);
	}

	// -------------------------------------------------------------------------------------------------------
	// Deal with back button
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void onBackPressed ()
	{
		// Records 350 as the origin for the screen being returned to.
		appState.set_org_screen (350);
		super.onBackPressed ();
	}

	/**
	 * Fills the author card for one answer. The location shows "Unknown" until geocoding supplies
	 * a town name, and the picture is only replaced when an image path exists, so otherwise the
	 * previous bitmap stays. Tapping the picture opens the author's profile.
	 */
	private void setupAuthorCard(final ChallengeAnswer answer)
	{
		tvAuthorUsername.setText(answer.getSname());

		String location;

		if (answer.getTownName() != null) location = answer.getTownName();
		else location = "Unknown";

		tvAuthorLocation.setText(location);
		String isOnlineString;

		if (answer.getOnline()) isOnlineString = "Online";
		else isOnlineString = "Offline";

		if (answer.getImagePath() != null)
		{
			ivProfilePic.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(answer.getImagePath()), 0));
		}

		tvIsAuthorOnline.setText(isOnlineString);

		if (answer.getOnline())
		{
			ivIsAuthorOnlineIcon.setImageResource(R.drawable.ic_icon_online);
		} else {
			ivIsAuthorOnlineIcon.setImageResource(R.drawable.ic_icon_offline);
		}

		ivProfilePic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(Screen350.this, UserProfileViewActivity.class);
				intent.putExtra("contactID", answer.getUserID());
				startActivity(intent);
			}
		});
	}

	/**
	 * Stores the downloaded image path on every answer by the matching user, and the card shows it
	 * at the next selection.
	 */
	@Subscribe
	public void onProfileImageLoaded(MatchImageLoadedEvent event)
	{
		for (int i = 0; i < answerList.size(); i++)
		{
			if (answerList.get(i).getUserID().equals(event.getMatchID()))
			{
				answerList.get(i).setImagePath(event.getFileName());
			}
		}
	}

	/**
	 * Replaces answerList with the geocoded answers and then starts the profile-image job on them,
	 * so image events always follow geocoding.
	 */
	@Subscribe
	public void onReverseGeoCodeResponse(RevGeoCodeChallengeAnswersResponseEvent event)
	{
		answerList.clear();
		answerList.addAll(event.getChallengeAnswersGeoCoded());
		AppVar.getInstance().getJobManager().addJobInBackground(new LoadChallengeAnswerImageJob(this, answerList));
	}
}
