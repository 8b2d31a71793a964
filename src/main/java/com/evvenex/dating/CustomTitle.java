/*
 * Base activity that wires the shared title-bar icons, shows the settings and help dialogs and
 * sends a logged-out user to Screen001. onContentChanged finds the icons after any setContentView
 * and routes their taps to onClick, which subclasses override. show_options and show_help switch
 * the icons off while their dialog is open and restore them in the dialog's dismiss listener. They
 * read optionicon, p2dicon and helpicon without null checks, so they need a layout that has all
 * three icons.
 */
package com.evvenex.dating;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evvenex.dating.custom.ImageButtonSquare;
import com.evvenex.dating.database.ClearFiles;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTitle extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Found in onContentChanged; null when the current layout lacks that id.
	 */
	public ImageView p2dicon, optionicon, helpicon;
	public ImageButtonSquare addicon;
	/**
	 * Never assigned in this class; show_progressbar does nothing while it stays null.
	 */
	public ProgressBar progressbar;
	public boolean square;

	/**
	 * Does nothing here; the icons registered in onContentChanged call it, so a subclass must
	 * override it for their taps to act.
	 */
	public void onClick(View v) 
	{
	}

	/**
	 * Looks up the title bar icons once a screen has set its layout. Taps on them go to the screen's onClick.
	 */
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		p2dicon = findViewById(R.id.p2dicon);
		optionicon = findViewById(R.id.optionicon);
		helpicon = findViewById(R.id.helpicon);
		addicon = findViewById(R.id.addicon);
		for (View icon : new View[] {p2dicon, optionicon, helpicon})
			if (icon != null) icon.setOnClickListener(this);
	}
	
	/**
	 * Reset to 0 before the request so that a null response, a non-zero result or a parse error
	 * leaves 0 stored; only a result of 0 fills in the score, the other two counters and the
	 * replaced value.
	 */
	@SuppressLint("CommitPrefEdits")
	public void show_options()
	{
		boolean active_p = p2dicon.isActivated();
		boolean active_h = helpicon.isActivated();

		optionicon.setActivated(false);
		optionicon.setEnabled(false);
		p2dicon.setActivated(false);
		helpicon.setActivated(false);

		SharedPreferences prefs = this.getSharedPreferences("AppPref", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GlobalVar.pSstat, 0).commit();
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<>(GlobalVar.pId, prefs.getString(GlobalVar.pId, "")));		
		JSONObject json = ServerRequest.getJSON(getApplicationContext(), "get_points", params);
		params.clear();
		// Check received data
		if(json!=null) try
		{
			if (json.getInt(GlobalVar.dbResult)==0)
			{
				editor.putInt(GlobalVar.pScore, json.getInt("p")).commit();
				editor.putInt(GlobalVar.pSstat, json.getInt("cs")).commit();
				editor.putInt(GlobalVar.pSdays, json.getInt("cd")).commit();			
			}
		} catch (JSONException e) 
		{
			editor.putInt(GlobalVar.pSstat, 0).commit();
		}

		// The listener is set after show(), which still works because it only fires when the
		// dialog is later dismissed; it restores the icon states captured at the start.
		DialogSettings settingsdialog = new DialogSettings(this);
		settingsdialog.show();
		settingsdialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			public void onDismiss(DialogInterface pdialog) 
			{
				optionicon.setActivated(true);
				optionicon.setEnabled(true);
				p2dicon.setActivated(active_p);
				helpicon.setActivated(active_h);
			}
		});
	}	

	/**
	 * Only the option and p2d states are saved; the help icon is also disabled so it can't open a
	 * second dialog until this one is dismissed. The icon argument is not read.
	 */
	public void show_help(String helptext, int icon)
	{
		boolean option_state = optionicon.isActivated();
		boolean p2d_state = p2dicon.isActivated();
		
		optionicon.setActivated(false);
		p2dicon.setActivated(false);
		helpicon.setActivated(false);
		helpicon.setEnabled(false);
		
		Dialog helpdialog = new DialogCustom(this, getResources().getString(R.string.whatyoucando), helptext, null);
		helpdialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			public void onDismiss(DialogInterface pdialog) 
			{
				optionicon.setActivated(option_state);
				p2dicon.setActivated(p2d_state);
				helpicon.setActivated(true);
				helpicon.setEnabled(true);
			}
		});
		helpdialog.show();			
		
	}
	
	/**
	 * Null checks let this run on layouts that omit some icons, unlike show_options and show_help.
	 */
	public void set_icons(boolean option, boolean p2d, boolean help)
	{
		if (optionicon != null) optionicon.setActivated(option);
		if (p2dicon != null) p2dicon.setActivated(p2d);
		if (helpicon != null) helpicon.setActivated(help);
	}
	
	public void show_progressbar(boolean show)
	{
		if(progressbar!=null)
			progressbar.setVisibility(show?View.VISIBLE:View.GONE);
	}

	public void onResume()
	{
		// Starts the login screen with both logout extras; CLEAR_TOP removes the activities above
		// an existing Screen001 in the task. super.onResume still runs afterwards because the
		// framework requires it.
		if(!ClearFiles.userIsLoggedIn(getApplicationContext()))
		{
			Intent loginIntent = new Intent(this, Screen001.class);
			loginIntent.putExtra(GlobalVar.pLogout, true);
			loginIntent.putExtra(GlobalVar.pFlogout, true);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
		}
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}
}
