/*
 * Third registration screen: hosts Register3Fragment in the panel view and opens the next activity
 * when the fragment reports a result code. On a fresh start the fragment is added under the tag
 * "REGISTER3" with the square value as an argument. The origin screen read from AppVar at creation
 * decides what the back key does.
 */
package com.evvenex.dating.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.MainMenuActivity;
import com.evvenex.dating.MyProfileEditActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.fragments.Register3Fragment;

public class S133_Register3 extends CustomTitle implements Register3Fragment.OnEventListener {
    RelativeLayout panel;
    AppVar appState;
    int org_screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s133_register3);

       appState = ((AppVar) getApplicationContext());
        panel = findViewById(R.id.panel);
        // The fragment is added only on a fresh create; after recreation the FragmentManager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
        } else {
            Fragment newFragment = new Register3Fragment();
            Bundle b = new Bundle();
            b.putBoolean("square", square);
            newFragment.setArguments(b);

            FragmentManager fragMgr = getFragmentManager();
            FragmentTransaction transaction = fragMgr.beginTransaction();
            transaction.add(R.id.panel, newFragment, "REGISTER3").commit();
        }
        // Read once, after any restore: the screen that opened this one, such as 132, which
        // S132_Register2 sets before starting it.
        org_screen = appState.get_org_screen();
    }

    /**
     * Result 134 opens S134_Register4, 400 opens profile editing and 60 opens the main menu; other
     * codes do nothing. This activity is not finished, so it stays in the back stack.
     */
    @Override
    public void registerFinished(int result) {
        switch (result) {
            case 134:
                Intent newpage = new Intent(this, S134_Register4.class);
                startActivity(newpage);
                break;
            case 400:
                Intent editpage = new Intent(this, MyProfileEditActivity.class);
                startActivity(editpage);
                break;
            case 60:
                Intent menupage = new Intent(this, MainMenuActivity.class);
                startActivity(menupage);
            default:
        }
    }

    @Override
    public void onResume() {
        // Records this screen as the current one before the base class resumes.
        appState.set_game_screen(133);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Back acts only while the fragment is visible; otherwise the key does nothing. From screen
     * 132, 134 or 400 it goes back normally, and from any other origin it opens S130_Login
     * instead.
     */
    @Override
    public void onBackPressed() {
        appState.set_org_screen(133);
        Fragment f = getFragmentManager().findFragmentByTag("REGISTER3");
        if (f != null && f.isVisible()) {
            if (org_screen == 132 || org_screen == 134 || org_screen == 400)
                super.onBackPressed();
            else {
                Intent loginIntent = new Intent(this, S130_Login.class);
                startActivity(loginIntent);
            }
        }
    }
}
