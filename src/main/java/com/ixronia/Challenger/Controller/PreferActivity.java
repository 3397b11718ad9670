/*
 * Shows the settings screen from an XML preference layout stored in a named shared-preferences
 * file, and wires each entry to an action. Feedback, share, about and logout act when clicked. The
 * mute, push and night-mode checkboxes log each new value and let it be saved. Logout only reports
 * back to the launching activity through the result Intent. Night mode is applied by overriding
 * this window's brightness, both when toggled and on every resume.
 */
package com.ixronia.Challenger.Controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.OptionManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.util.UncaughtExceptionHandler;
import com.ixronia.ChallengerTX.R;

public class PreferActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide, so it replaces any earlier one for all threads of
        // the app, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        MobclickAgent.onError(this);
        // Must come before addPreferencesFromResource so the loaded preferences read and write
        // this named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(getString(R.string.preferences_key));
        addPreferencesFromResource(R.xml.preferences);
       
    	// Each findPreference below expects its key to exist in the XML; a missing key returns
    	// null, and setting the listener would then throw.
    	Preference feedback = (Preference) findPreference(getString(R.string.preferences_feedback_key));
    	feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                UmengFeedbackManager.instance().showfeadback();
                UsageLog.instance().sendMessage("Set_Feedback");
				// Returning true marks the click as handled.
				return true;
			}
    	});
    	Preference back = (Preference) findPreference(getString(R.string.preferences_back_key));
    	back.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				finish();
				return false;
			}
    	});
    	Preference share = (Preference) findPreference(getString(R.string.preferences_share_key));
    	share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
		        final AlertDialog.Builder builder = new AlertDialog.Builder(PreferActivity.this);
		        final View shareView = LayoutInflater.from(PreferActivity.this)
		                .inflate(R.layout.shareview, null);
		        builder
		            .setTitle(R.string.share_to)
		            .setView(shareView)
		            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		        final AlertDialog shareDialog = builder.create();
		        View.OnClickListener sysmsgOnClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						// The smsto: URI carries no number, so the composer opens with the
						// prefilled body and the user picks the recipient.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
						intent.putExtra("sms_body", "我真的很喜欢《答题王》，想与你一决高低！下载地址是：http://t.cn/zHBpnwK");
						startActivity(intent);
						shareDialog.dismiss();
					}
		        };
		        // Each share option is bound to both its icon and its surrounding layout, so a tap
		        // on either does the same thing.
		        shareView.findViewById(R.id.share_sysmsg).setOnClickListener(sysmsgOnClickListener);
		        shareView.findViewById(R.id.share_sysmsg_layout).setOnClickListener(sysmsgOnClickListener);
		        View.OnClickListener weixinOnClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// setPackage limits the send to one app's package. If that app is absent,
						// startActivity throws ActivityNotFoundException, a toast is shown and the
						// dialog stays open.
						intent.setPackage("com.tencent.mm");
						intent.putExtra(Intent.EXTRA_TEXT, "我真的很喜欢《答题王》，想与你一决高低！下载地址是：http://t.cn/zHBpnwK");	    
						try {
							startActivity(intent);
							shareDialog.dismiss();
						} catch (ActivityNotFoundException e) {
							Toast.makeText(PreferActivity.this, "请先安装微信！", Toast.LENGTH_SHORT).show();
						}
					}
		        };
		        shareView.findViewById(R.id.share_weixin).setOnClickListener(weixinOnClickListener);
		        shareView.findViewById(R.id.share_weixin_layout).setOnClickListener(weixinOnClickListener);
		        View.OnClickListener friendOnClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						// This option only shows a toast; nothing is sent.
						Toast.makeText(PreferActivity.this, "即将开放，敬请期待！", Toast.LENGTH_SHORT).show();
					}
		        };
		        shareView.findViewById(R.id.share_friends).setOnClickListener(friendOnClickListener);
		        shareView.findViewById(R.id.share_friends_layout).setOnClickListener(friendOnClickListener);
		        shareDialog.show();
           	return false;
			}
    	});
    	Preference about = (Preference) findPreference(getString(R.string.preferences_about_key));
    	about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                UsageLog.instance().sendMessage("SET_about");
            	// Stays empty if the package lookup fails, so the placeholder is then replaced
            	// with an empty string.
            	String versionName = "";
            	PackageManager manager;  
            	PackageInfo info = null;  
            	try {  
            	    manager = getPackageManager();  
            	    info = manager.getPackageInfo(getPackageName(), 0);
            	    versionName = info.versionName;
            	} catch (PackageManager.NameNotFoundException e) {
            	}
            	View aboutView = PreferActivity.this.getLayoutInflater().inflate(R.layout.about_dialog, null);
            	TextView aboutText = (TextView)aboutView.findViewById(R.id.text1);
				// The braces are escaped because replaceAll takes a regex. Both placeholders are
				// filled before the text is parsed as HTML.
				String _aboutext = PreferActivity.this.getString(R.string.about_text).replaceAll("\\{VersionName\\}", versionName);
				aboutText.setText(Html.fromHtml(_aboutext.replaceAll("\\{Packname\\}", PreferActivity.this.getPackageName())));
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferActivity.this);
                builder.setIcon(R.drawable.icon)
                    .setTitle(R.string.app_name)
                    .setView(aboutView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                builder.show();
				return false;
			}
    	});
    	Preference logoutPreference = (Preference) findPreference(getString(R.string.preferences_logout_key));
    	logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UsageLog.instance().sendMessage("SET_logout", AuthManager.instance().GetOpenid());    	
				Intent it = new Intent();
				it.putExtra("logout", "1");
				// -1 is Activity.RESULT_OK. The caller receives it with the "logout" extra set to
				// "1" and is left to act on it.
				setResult(-1, it);
				finish();
				return false;
			}
    	});
    	
    	CheckBoxPreference mute = (CheckBoxPreference) findPreference(getString(R.string.preferences_mute_key));
    	mute.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new checked state arrives as a Boolean; returning true lets the preference
				// save it.
				UsageLog.instance().sendMessage("SET_sound", Boolean.toString(((Boolean)newValue).booleanValue()));    	
				return true;
			}
    	});
    	CheckBoxPreference push = (CheckBoxPreference) findPreference(getString(R.string.preferences_push_key));
    	push.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				UsageLog.instance().sendMessage("SET_notice", Boolean.toString(((Boolean)newValue).booleanValue()));    	
				return true;
			}
    	});    	
    	CheckBoxPreference night = (CheckBoxPreference) findPreference(getString(R.string.preferences_night_key));
    	night.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        // 0.004 is near the bottom of the 0 to 1 brightness range, and -1 drops the override
	        // so the system brightness applies again. The change takes effect at once, before the
	        // preference is saved.
	        lp.screenBrightness = ((Boolean)newValue).booleanValue() ? (float) 0.004: (float) -1;
	        getWindow().setAttributes(lp);    
				UsageLog.instance().sendMessage("SET_night", Boolean.toString(((Boolean)newValue).booleanValue()));    	
				return true;
			}
    	});
    }
    @Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent i) {
    	// A RESULT_OK (-1) from any activity started for a result closes this screen as well.
    	if (resultCode == -1) {
			try {
				finish();
			} catch (Exception e) {
			}
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
		// Paired with the onResume call so the analytics library can time the session.
		MobclickAgent.onPause(this);
    }
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Reads OptionManager's nightmode flag, not the checkbox, so the brightness after a resume
        // follows that flag.
        lp.screenBrightness = OptionManager.instance().nightmode ? (float) 0.004: (float) -1;
        getWindow().setAttributes(lp);		
	}

}
