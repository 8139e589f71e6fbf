package com.ixvavo.mygeniuskidfruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

//  the parents' settings: music and speech on or off, and the user's own invitation code to pass on
public class SettingActivity extends AppCompatActivity {

    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // This is the same file that holds the referral code and the discount.
        settings = getSharedPreferences("MYGENIUSKIDPREFS", Context.MODE_PRIVATE);

        bindVoiceSwitch((Switch) findViewById(R.id.musicSwitch), "isMusicVoiceOff");
        bindVoiceSwitch((Switch) findViewById(R.id.speechSwitch), "isSpeechVoiceOff");

        TextView referralCode = (TextView) findViewById(R.id.referralCode);
        // Before any code has been stored this shows the label alone.
        referralCode.setText("کد دعوت شما: " + settings.getString("referralcode", ""));
    }

//  a switch is on while its voice plays, the stored key says when it is off
    private void bindVoiceSwitch(Switch voiceSwitch, final String offKey) {
        // A missing key reads as false, so each voice starts out on.
        voiceSwitch.setChecked(!settings.getBoolean(offKey, false));
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The stored value is the opposite of the switch: unchecked stores true.
                settings.edit().putBoolean(offKey, !isChecked).apply();
            }
        });
    }
}
