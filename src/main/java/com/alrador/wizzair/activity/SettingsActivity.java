/*
 * Shows the settings screen and carries out its actions. onCreate sets up the toolbar, shows
 * either the login or the logout button according to MyHelper, fills in the saved currency and
 * discount-alert state, adds the ad view and configures UserVoice. The public methods take the
 * clicked View; most record an analytics event, then open another screen or dialog, or write
 * settings through DatabaseHandler and Preferences. Logout clears local state at once on the UI
 * thread and tells the server on a separate thread, so the screen never waits on the network.
 */
package com.alrador.wizzair.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrador.wizzair.Ads;
import com.alrador.wizzair.Const;
import com.alrador.wizzair.GetFromOfficial.GetFromOfficial;
import com.alrador.wizzair.MyApplication;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.db.DatabaseHandler;
import com.alrador.wizzair.db.Preferences;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

public class SettingsActivity extends AppCompatActivity{

    /**
     * Created in onCreate and used by the logout, currency and login-state code, so every handler
     * assumes onCreate has already run.
     */
    private MyHelper myHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The back arrow starts MainActivity instead of calling finish(); CLEAR_TOP brings
                // an existing MainActivity in the task forward and removes the activities above
                // it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        myHelper =  new MyHelper(getApplicationContext());

        // Exactly one of the two buttons is visible; go_logout later flips the same pair without
        // rebuilding the screen.
        if (myHelper.i_am_login()){
            findViewById(R.id.settings_btn_logout).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_btn_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.settings_btn_logout).setVisibility(View.GONE);
            findViewById(R.id.settings_btn_login).setVisibility(View.VISIBLE);
        }

        // check currency
        ((TextView) findViewById(R.id.settings_currency_selected)).setText(myHelper.get_my_currency());

        // check discount alert
        if (myHelper.i_have_discount_club()) {
            ((CheckBox) findViewById(R.id.settings_discount_alert_checkbox)).setChecked(true);
        }

        // add ads
        Ads ad = new Ads(SettingsActivity.this, (LinearLayout) findViewById(R.id.linearLayoutAds), getApplicationContext());
        ad.add_admob();

        // UserVoice is set up here, before go_to_feedback can call launchForum.
        Config config = new Config(Const.uservoice_site_url);
        UserVoice.init(config, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just the first display, so coming back from
        // About logs another screen view.
        MyApplication.getInstance().trackScreenView("Settings");
    }


    /*
    * Logout button
    * */
    public void go_logout(View v){
        // Remove local session
        DatabaseHandler dh= new DatabaseHandler(this);
        // A null value makes prefrence_set delete the stored session row rather than write a
        // value.
        dh.prefrence_set("session", null);

        // remove price alerts
        Preferences.removeString(myHelper.get_context(), Const.preferences_price_alerts);

        // show toast
        Context context = getApplicationContext();
        CharSequence text = getResources().getString(R.string.toast_logout_ok);
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();

        // The UI switches to the logged-out state at once, before the server has been told.
        findViewById(R.id.settings_btn_logout).setVisibility(View.GONE);
        findViewById(R.id.settings_btn_login).setVisibility(View.VISIBLE);

        // send to server
        Runnable runnable_get_results = new Runnable() {
            @Override
            public void run() {
                logout_send_to_server();
            }
        };
        // Android rejects network access on the main thread, so the request runs on its own
        // thread; nothing reports its outcome back to the screen.
        Thread thread = new Thread(runnable_get_results);
        thread.start();

        MyApplication.getInstance().trackEvent("settings", "click", "logout");
    }
    private void logout_send_to_server(){
            // Try to connect to server
            String url = myHelper.api_url("user","logout");
            // Any exception is only logged; the local session was already removed in go_logout, so
            // a failed request does not restore the login.
            try {
                ServerComunication.getJSON(url);

            } catch (Exception e) {
                // writing error to Log
                MyHelper.Log("Error logout send to server " + e.getMessage());
            }
    }

    /*
   * Login button
   * */
    public void go_login(View v){
        // go main with open login section
        MyApplication.getInstance().trackEvent("settings", "click", "login");

        Intent intent = new Intent(this, MainActivity.class);
        // The show_fragment extra with value login is the only data passed to MainActivity; unlike
        // the back arrow, no CLEAR_TOP flag is added here.
        intent.putExtra("show_fragment", "login");
        startActivity(intent);
    }

    public void go_to_about(View v){
        MyApplication.getInstance().trackEvent("settings", "click", "about");
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }
    public void go_to_feedback(View v){
        UserVoice.launchForum(this);
    }

    public void go_to_test(View v){

        GetFromOfficial getFromOfficial = new GetFromOfficial(getApplicationContext());

        getFromOfficial.start();
    }

    public void settings_change_discount_club(View v){
        // save discount alert settings
        boolean checked_discount_alert = ((CheckBox) findViewById(R.id.settings_discount_alert_checkbox)).isChecked();
        // A checked box stores true; an unchecked box removes the key instead of storing false, so
        // this method never writes false.
        if (checked_discount_alert){
            // setBoolean save value
            Preferences.setBoolean(getBaseContext(), Const.preferences_discount_alert, checked_discount_alert);
        } else {
            // remove
            Preferences.removeString(getBaseContext(), Const.preferences_discount_alert);
        }

        MyApplication.getInstance().trackEvent("settings_discount_alert", "toggle", checked_discount_alert ? "checked" :"unchecked");
    }

    public void settings_change_currency(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pref_dialogTitle_currency);
        // The same R.array.currencies feeds both the list and the lookup below, so which indexes
        // straight into it; tapping the third entry gives which = 2 and saves currencys[2].
        builder.setItems(R.array.currencies, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String[] currencys = getResources().getStringArray(R.array.currencies);
                MyHelper.Log("Select on index: " + which + currencys[which]);

                Preferences.setString(getApplicationContext(), Const.preferences_currency, currencys[which]);


                if (myHelper.i_am_login()){

                }

                TextView textView_currency = (TextView) findViewById(R.id.settings_currency_selected);
                textView_currency.setText(currencys[which]);

                MyApplication.getInstance().trackEvent("settings_change_currency", "select", currencys[which]);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Fires as soon as the dialog opens, whatever the user picks; the select event inside the
        // listener records the actual choice.
        MyApplication.getInstance().trackEvent("settings_change_currency", "show", "settings");
    }

}
