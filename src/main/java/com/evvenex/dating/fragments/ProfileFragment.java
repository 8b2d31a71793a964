/*
 * Shows one contact's profile and lets the user start or continue a game with them, or block them.
 * onCreateView binds the views, hides the scroll view, takes the contact id from the fragment
 * arguments or the shared AppVar state, and sends a "get_contact" server request. The reply comes
 * back as an AsyncJSONRequestEvent on the Otto bus, which this fragment only receives between
 * onResume and onPause. onGetContact copies the JSON into instance fields, then set_field_data and
 * set_fields fill the views and reveal the scroll view. The screens the two buttons open depend on
 * the parsed smstate and currentRound.
 */
package com.evvenex.dating.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.ActiveGamesActivity;
import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.NewRequestsActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.SentRequestsActivity;
import com.evvenex.dating.StartTruthOrDareActivity;
import com.evvenex.dating.chat.ChatAndPlayActivity;
import com.evvenex.dating.database.LoadPictures_ChallOne;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.AsyncJSONRequestEvent;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener {

	private Context applicationContext;
	private  View rootView;
	
	ScrollView scrollview;
	ImageView userImage, userFrame;
	@BindView(R.id.tvAge)
	TextView tvAge;
	TextView subtitleText, genderText, maritalText, heightText;

	LinearLayout address;
	TextView addressText; //  in res/strings only Location
	TextView cityText, countryText; // visible data


	@BindView(R.id.profTitlerow)
	LinearLayout profTitleRow;
	TextView profTitle; // My profession is 
	TextView profText;  // inserted data;

	@BindView(R.id.whatilikerow)
	LinearLayout whatilikerow;
	TextView wIlikeTitle; // What i like is
	TextView wIlike;    // inserted data;

	@BindView(R.id.whatisimportantrow)
	LinearLayout whatisimportantrow;
	TextView wIsimportantTitle; // What is important is
	TextView wIsimportant;  // inserted data;


	@BindView(R.id.whatidontlikerow)
	LinearLayout whatidontlikerow;
	TextView wIdontlikeTitle; // What i dont like is
	TextView wIdontlike;  // inserted data;
	
	private LinearLayout phoneRow;
	
	@BindView(R.id.gamePlayButtonRow)
	LinearLayout gamePlayButtonRow;

	@BindView(R.id.btnBlock)
	LinearLayout btnBlock;
	@BindView(R.id.btnChatAndPlay)
	LinearLayout btnChatAndPlay;

	
	SharedPreferences prefs;

	AppVar appState;
	@BindView(R.id.tool_bar)
	Toolbar toolbar;

	/**
	 * These strings stay null until a reply with res 0 is parsed, and display_name, set_fields and
	 * set_field_data call methods on them, so those may only run after onGetContact has filled
	 * them.
	 */
	private String contact_id, firstname, sname, dob, country, city, state, ccode, prof, like, important, dislike, cityonly;
	/**
	 * smstate keeps its previous value (0 on first load) when the reply has no "smstate" or a null
	 * one.
	 */
	private int gender, height, smstate, m_status, currentRound;
	int org_screen; // for backtracking to calling screen
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.screen400, container, false);
		ButterKnife.bind(this, rootView);
		toolbar.setVisibility(View.GONE);
		// The cast requires the app's Application object to be an AppVar, which holds the org
		// screen, game screen and contact id shared between screens.
		applicationContext = getActivity().getApplicationContext();
		appState = ((AppVar)applicationContext);

		prefs = applicationContext.getSharedPreferences("AppPref", Context.MODE_PRIVATE);

		// Saved values are written back into appState before org_screen and the contact id are
		// read from it below, so a recreated fragment shows the same contact.
		if (savedInstanceState != null) {
			appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
		    appState.set_game_screen(savedInstanceState.getInt("c_gamescreen"));
	        appState.set_cid(savedInstanceState.getString("c_id"));

		}


		// Must come after ButterKnife.bind, because it uses the bound gamePlayButtonRow, and
		// before the scroll view is hidden on the next line.
		setup_buttons();
		// make scrollview invisible for showing loading data at first
		scrollview.setVisibility(View.INVISIBLE);

		org_screen = appState.get_org_screen();



		contact_id = appState.get_cid(); // contact_id of the daterequest
		// A non-null "contactID" argument takes priority over the id in appState.
		if (getArguments() != null) {
			if (getArguments().getString("contactID") != null) {
				contact_id = getArguments().getString("contactID");
			}
		}

		// Only sends the request; the fields are filled later in onGetContact.
		get_contact_data();


		// target screen depends on the game state (smstate) and the current round
		btnChatAndPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (smstate == 0) {
					Intent intent = new Intent(getActivity(),StartTruthOrDareActivity.class);
					intent.putExtra("userID", contact_id);
					// Requires userImage to carry a tag, since toString() is called on it
					// directly.
					intent.putExtra("imagePath", userImage.getTag().toString());
					// display_name needs sname and firstname from a completed get_contact
					// response.
					intent.putExtra("userName", display_name());
					intent.putExtra("location", city);
					ProfileFragment.this.startActivity(intent);
					// Leaves this profile after launching the game screen, so back from the game
					// does not return here.
					getActivity().onBackPressed();
				} else if (smstate == 1) {if (currentRound == 0){

						// Please wait for their challenge
						Intent intent = new Intent(getActivity(),SentRequestsActivity.class);
						ProfileFragment.this.startActivity(intent);
					} else {
						if (currentRound > 0) {
							Intent intent = new Intent(getActivity(), ChatAndPlayActivity.class);
							ProfileFragment.this.startActivity(intent);
						}
					}
				} else if (smstate == 2) {
					openActiveGames("MY_TURN");
				} else if (smstate == 3) {if (currentRound == 0){

						// their turn: Please wait for their challenge
						openActiveGames("THEIR_TURN");

					} else {
						if (currentRound > 0) {
							Intent intent = new Intent(getActivity(), ChatAndPlayActivity.class);
							ProfileFragment.this.startActivity(intent);
						}
					}
				}
				else if (smstate == 4) {if (currentRound == 0){
						Intent intent = new Intent(getActivity(), NewRequestsActivity.class);
						ProfileFragment.this.startActivity(intent);
					} else {
						if (currentRound > 0) {
							openActiveGames("MY_TURN");
						}
					}
				}
				else if (smstate == 5) {if (currentRound == 0){

						// their turn
						openActiveGames("THEIR_TURN");

					} else {
						if (currentRound > 0) {
							Intent intent = new Intent(getActivity(), ChatAndPlayActivity.class);
							ProfileFragment.this.startActivity(intent);
						}
					}
				} else if (smstate == 6) {
					openActiveGames("MY_TURN");

				}
			}
		});

		btnBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocking needs a known contact; display_name also needs the names from a parsed
				// reply.
				if (contact_id != null) {
					showConfirmBlockDialog(contact_id, display_name());
				}
			}
		});

		return rootView;
	}


	/**
	 * defaultTurn tells ActiveGamesActivity which list to open first, "MY_TURN" or "THEIR_TURN".
	 */
	private void openActiveGames(String defaultTurn) {
		Intent intent = new Intent(getActivity(), ActiveGamesActivity.class);
		intent.putExtra("defaultTurn", defaultTurn);
		startActivity(intent);
	}

	/**
	 * Sends the own id stored under "id" in AppPref, the contact id and status "2"; with no stored
	 * id nothing is sent. onJSONTaskResult has no "block_user" case, so its reply is not handled
	 * in this fragment.
	 */
	protected void blockUser(String contactID) {
		String my_id = prefs.getString("id", "");
		if (!my_id.isEmpty()) {
			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			params.add(new Pair("id", my_id));
			params.add(new Pair("contactid", contactID));
			params.add(new Pair("status", "2"));
			ServerRequest.getJSON2(getActivity(), "block_user", params);
		}

	}

	/**
	 * Dismissing the dialog does nothing; only the "Block" button calls blockUser.
	 */
	protected void showConfirmBlockDialog(final String userID, final String username) {
		// Pressing the dialog's "Block" button is what triggers the block.
		DialogCustom dialog = new DialogCustom(getActivity(), "Message", getString(R.string.confirm_block_dialog_message, username), "Block");

		dialog.setOnButtonPressListener(new DialogCustom.OnButtonPressListener() {

			@Override
			public void onDismissed() {
            }
			
			@Override
			public void onButtonPressed() {
				blockUser(userID);
			}
		});
		
		dialog.show();
	}

	private void setup_buttons() {

		scrollview = rootView.findViewById(R.id.scrollview);
		userImage = rootView.findViewById(R.id.user_picture);
		userFrame = rootView.findViewById(R.id.user_frame);
		subtitleText = rootView.findViewById(R.id.subtitleText);

		genderText = rootView.findViewById(R.id.genderText);
		maritalText = rootView.findViewById(R.id.maritalText);
		heightText = rootView.findViewById(R.id.heightText);
		
		address = rootView.findViewById(R.id.address);
		addressText = rootView.findViewById(R.id.addressText);
		cityText = rootView.findViewById(R.id.cityText);
		countryText = rootView.findViewById(R.id.countryText);

		profTitle = rootView.findViewById(R.id.profTitle);
		profText = rootView.findViewById(R.id.profText);
		
		wIlikeTitle = rootView.findViewById(R.id.whatilikeTitle);
		wIlike = rootView.findViewById(R.id.whatilike);
		
		wIsimportantTitle = rootView.findViewById(R.id.whatisimportantTitle);
		wIsimportant = rootView.findViewById(R.id.whatisimportant);

		wIdontlikeTitle = rootView.findViewById(R.id.whatidontlikeTitle);
		wIdontlike = rootView.findViewById(R.id.whatidontlike);
		phoneRow = rootView.findViewById(R.id.phoneRow);
		gamePlayButtonRow.setVisibility(View.VISIBLE);
	}

	/**
	 * Every id falls to default and returns; the two buttons use their own listeners set in
	 * onCreateView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				return;
		}
	}

 	/**
 	 * Each text row is hidden when its string is empty, e.g. prof "" sets profTitleRow to GONE.
 	 * Making the scroll view visible here ends the loading state set in onCreateView.
 	 */
 	private void set_fields() {
		// name, location, profession, like important dislike
		subtitleText.setText(display_name());
		tvAge.setText(Integer.toString(Helpers.get_age(dob)) + " YEARS OLD");
		addressText.setText(R.string.location_c);
		cityText.setText(city);
		profTitleRow.setVisibility(prof.isEmpty() ? View.GONE : View.VISIBLE);
		whatilikerow.setVisibility(like.isEmpty() ? View.GONE : View.VISIBLE);
		whatisimportantrow.setVisibility(important.isEmpty() ? View.GONE : View.VISIBLE);
		whatidontlikerow.setVisibility(dislike.isEmpty() ? View.GONE : View.VISIBLE);
		gamePlayButtonRow.setVisibility(View.VISIBLE);
		phoneRow.setVisibility(View.GONE);
		scrollview.setVisibility(View.VISIBLE);

		View btnrow = rootView.findViewById(R.id.buttonrow);
		btnrow.setVisibility(View.GONE);
	}

	/**
	 * sname wins when it is non-empty; firstname is used only when sname is "". Calling this
	 * before the names are parsed throws on the null sname.
	 */
	private String display_name() {
		String s_title;
		if (sname.isEmpty()) {
			s_title = firstname;
		} else {
			s_title = sname;
		}
		return s_title;
	}

	///////////////////////////////////////////////////////
	////   Get contact (single) from server
	///////////////////////////////////////////////////////
	
    private void get_contact_data() {
		// A null id shows the no-user dialog; an empty own id sends nothing, so the scroll view
		// stays invisible.
		if (contact_id == null) {

			no_user();
		} else {
			String my_id = prefs.getString("id", "");
			if (!my_id.isEmpty()) {
				List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair("id", contact_id));
				params.add(new Pair("userid", my_id));
				ServerRequest.getJSON2(applicationContext, "get_contact", params);
			}
		}
	}
    
    /**
     * Otto calls this for every AsyncJSONRequestEvent posted while registered; only "get_contact"
     * results are handled, others are ignored.
     */
    @Subscribe
	public void onJSONTaskResult (AsyncJSONRequestEvent event) {
		switch (event.getCommand()) {
			case "get_contact":
				onGetContact(event.getResult());
				break;
		}
	}
	
	/**
	 * The cast requires the host activity to be a CustomTitle. A res other than 0 or any missing
	 * key (JSONException) shows a server error dialog; a null reply shows the no-user dialog.
	 */
	private void onGetContact(JSONObject jsonObject) {
		((CustomTitle)getActivity()).show_progressbar(false);

		if (jsonObject!= null) {
			try {
				switch (jsonObject.getInt("res")){
					case 0:
						firstname = jsonObject.getString("firstname");
						sname = jsonObject.getString("sname");
						gender = jsonObject.getInt("gender");
						m_status = jsonObject.getInt("marital");
						height = jsonObject.getInt("height");
						dob = jsonObject.getString("dob");

						country = jsonObject.getString("country");
						// Must run right after country is read, because set_field_data needs the
						// ccode it sets.
						country_name(); // resolves country name and code

						city = jsonObject.getString("city");
						state = jsonObject.getString("state");
						prof = jsonObject.getString("prof");
                        like = jsonObject.getString("like");
						important = jsonObject.getString("important");
						dislike = jsonObject.getString("dislike");
						if (jsonObject.has("smstate") && !jsonObject.isNull("smstate")) {
							smstate = jsonObject.getInt("smstate");
						}

						// Unlike smstate, "round" is required; a reply without it fails with
						// JSONException before any view is filled.
						currentRound = jsonObject.getInt("round");
						// set_field_data fills the detail views first; set_fields then sets
						// visibilities and shows the scroll view.
						set_field_data();
						set_fields();

						break;
					default:
						Helpers.info_window(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.server_error));
				}
			} catch (JSONException e) {
				Helpers.info_window(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.server_error));
			}
		} else {
			no_user();
		}
		
	}
private void no_user() {
		
	String helptitle = this.getResources().getString(R.string.error);
	String helptext = this.getResources().getString(R.string.nouserdisplay);

	
	// Null button text; the dialog only shows the error message, and its dismiss listener does
	// nothing.
	Dialog info_dialog = new DialogCustom(getActivity(), helptitle, helptext, null);
	info_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    public void onDismiss(DialogInterface dialog) {
	    }
	});
	info_dialog.show();

	
}

/**
 * Trace for entry "Germany DEU": the last four characters " DEU" are removed, giving "Germany",
 * which a country of "germany" matches; country becomes "Germany" and ccode "DEU". A country of
 * three or fewer characters such as "deu" is compared with the last three characters instead. With
 * no match, country and ccode stay unchanged, so ccode can remain null. Entries shorter than four
 * characters would make substring throw.
 */
private void country_name() {
	// entries are "<country name> <3-letter code>"; match by name or by code
	String [] countries = getResources().getStringArray(R.array.countries);
	for (String item : countries) {
		if (country.length() > 3) {
			if (item.replace(item.substring(item.length() - 4), "").equalsIgnoreCase(country)) {
				country = item.substring(0, item.length() - 4);
				ccode = item.substring(item.length() - 3);
				return;
			}
		} else if (item.substring(item.length() - 3).equalsIgnoreCase(country)) {
			country = item.substring(0, item.length() - 4);
			ccode = item.substring(item.length() - 3);
			return;
		}
	}
}

/**
 * True only when ccode equals an entry of countries_with_state ignoring case; a null ccode matches
 * none, so the result is false.
 */
public boolean show_state() {

	String [] countries_with_state = getResources().getStringArray(R.array.countries_with_state);
    boolean show_state = false;
    for(String currentString : countries_with_state) {
        if (currentString.equalsIgnoreCase(ccode)) {
            show_state = true;
            break;
        }
    }
	return show_state;
}
/**
 * For ccode "USA", a state whose trimmed length is 2 or less, e.g. "TX", sets sh_state to false so
 * only the city is used; a longer state is cut to its first two characters.
 */
private void set_field_data() {
       boolean sh_state = show_state();
       if (ccode != null) {
            if (ccode.equalsIgnoreCase("USA")){
                if (state.trim().length() > 2) {
                    state = state.substring(0,2); // two-letter state code
                } else {
                    sh_state = false;
                }

            }
        }
        // E.g. city "Springfield", a shown state "IL" gives "Springfield, IL"; without a shown
        // state it is just the city.
        cityonly = city + (sh_state ? ", " + state : "");


	// Gender 1 gets the female avatar, any other value the male one, as a placeholder before
	// LoadPictures_ChallOne runs with the contact id.
	userImage.setImageResource(gender == 1?R.drawable.avatar_f:R.drawable.avatar_m);
	new LoadPictures_ChallOne(applicationContext, true, userImage, 0, 0).execute("user", contact_id, "");
	subtitleText.setText(display_name());
	tvAge.setText(Integer.toString(Helpers.get_age(dob)) + " YEARS OLD");
	// gender and m_status are used as indexes into resource arrays, so values outside the arrays
	// throw ArrayIndexOutOfBoundsException.
	genderText.setText(getResources().getStringArray(R.array.gender)[gender]);
	maritalText.setText(getResources().getStringArray(R.array.status)[m_status]);
	heightText.setText(Helpers.get_height(height));
	cityText.setText(city);
	countryText.setText(country);
	profText.setText(prof);
	wIlike.setText(like);
	wIsimportant.setText(important);
	wIdontlike.setText(dislike);
}

///////////////////////////////////////////////////////////////////	
////////////////////  Fragment Methods
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means a server reply that arrives while
		// paused is not delivered to this fragment.
		MyBus.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MyBus.getInstance().unregister(this);
	}



	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
		// keep screen state and contact id across recreation
		savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
		savedInstanceState.putInt("c_gamescreen", appState.get_game_screen());
		savedInstanceState.putString("c_id", contact_id);

		super.onSaveInstanceState(savedInstanceState);
	}


}
