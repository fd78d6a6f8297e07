/*
 * Lets the user switch five room display flags, kept in MemberPrefs, from one dialog. Each flag is
 * read into a field when the dialog is built, and each switch updates only its own field. Confirm
 * writes all five fields back, while cancel, back or an outside tap discards the changes. The
 * fields thus act as a draft shared by the switch listeners and the confirm handler.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.util.MemberPrefs;
import com.ymts.wwzb.R;

public class RoomMoreSettingDialog extends Dialog {
    private boolean runHornEnabled;
    private boolean giftEffectsEnabled;
    private boolean carEffectsEnabled;
    private boolean scrollNoticeEnabled;
    private boolean playPoolEnabled;

    public RoomMoreSettingDialog(Context context, int theme) {
        super(context, theme);

        // These true defaults are overwritten by initViews from the preferences before any switch
        // shows them.
        runHornEnabled = true;
        giftEffectsEnabled = true;
        carEffectsEnabled = true;
        scrollNoticeEnabled = true;
        playPoolEnabled = true;

        // Window setup runs before initViews, since the views it finds come from the layout set
        // there.
        configureWindow(context);
        initViews();
    }

    private void initViews() {
        // The same string keys are read here and written in the confirm handler; a key changed in
        // only one place would break the round trip.
        runHornEnabled = MemberPrefs.getInstance(getContext()).isEnabled("isRunHorn");
        giftEffectsEnabled = MemberPrefs.getInstance(getContext()).isEnabled("isGiftEffects");
        carEffectsEnabled = MemberPrefs.getInstance(getContext()).isEnabled("isCarEffects");
        scrollNoticeEnabled = MemberPrefs.getInstance(getContext()).isEnabled("isScrollNotice");
        playPoolEnabled = MemberPrefs.getInstance(getContext()).isEnabled("isPlayPool");

        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the writes loses nothing, since the fields keep their values
                // after the dialog closes.
                RoomMoreSettingDialog.this.dismiss();
                // All five flags are written, whether changed or not.
                MemberPrefs.getInstance(getContext()).setFlagValue("isRunHorn", runHornEnabled);
                MemberPrefs.getInstance(getContext()).setFlagValue("isGiftEffects", giftEffectsEnabled);
                MemberPrefs.getInstance(getContext()).setFlagValue("isCarEffects", carEffectsEnabled);
                MemberPrefs.getInstance(getContext()).setFlagValue("isScrollNotice", scrollNoticeEnabled);
                MemberPrefs.getInstance(getContext()).setFlagValue("isPlayPool", playPoolEnabled);
            }
        });

        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without writing, so toggles made since opening are lost; the next
                // dialog rereads the preferences.
                RoomMoreSettingDialog.this.dismiss();
            }
        });

        CompoundButton isRunHorn = (CompoundButton)findViewById(R.id.room_more_setting_isRunHorn);
        // setChecked runs before the listener is attached, so restoring the stored state does not
        // fire it.
        isRunHorn.setChecked(runHornEnabled);
        isRunHorn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the draft field changes here; nothing is saved until confirm.
                runHornEnabled = isChecked;
            }
        });

        CompoundButton isGiftEffects = (CompoundButton)findViewById(R.id.room_more_setting_isGiftEffects);
        isGiftEffects.setChecked(giftEffectsEnabled);
        isGiftEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                giftEffectsEnabled = isChecked;
            }
        });

        CompoundButton isCarEffects = (CompoundButton)findViewById(R.id.room_more_setting_isCarEffects);
        isCarEffects.setChecked(carEffectsEnabled);
        isCarEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                carEffectsEnabled = isChecked;
            }
        });

        CompoundButton isScrollNotice = (CompoundButton)findViewById(R.id.room_more_setting_isScrollNotice);
        isScrollNotice.setChecked(scrollNoticeEnabled);
        isScrollNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                scrollNoticeEnabled = isChecked;
            }
        });

        CompoundButton isPlayPool = (CompoundButton)findViewById(R.id.room_more_setting_isPlayPool);
        isPlayPool.setChecked(playPoolEnabled);
        isPlayPool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playPoolEnabled = isChecked;
            }
        });
    }

    private void configureWindow(Context context) {
        setContentView(R.layout.dialog_room_more_setting);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Centered and 100 narrower than the screen-size first value; touching outside or pressing
        // back closes it without saving.
        lp.width = DisplaySize.getScreenSize(context).first - 100;

        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }
}
