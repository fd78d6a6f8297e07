/*
 * Hosts RegisterFragment in frameLayout and, as OnLoginListener, handles its outcomes.
 * showLoginResult swaps in a ResultLoginFragment on the back stack. onLoginSuccess either opens
 * the user's own live room or returns a login flag to the caller.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.AnchorDao;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.listener.OnLoginListener;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.fragment.RegisterFragment;
import com.cn.melritia.fragment.ResultLoginFragment;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class RegisterActivity extends YFragmentActivity implements OnLoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        registerActivity();
        bindBackButton();
        setTitleText(getResources().getString(R.string.register_signin));
        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // adding it again would stack duplicates.
        if (savedInstanceState == null) {
            RegisterFragment registerFragment = new RegisterFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout, registerFragment).commit();
        }
    }

    @Override
    public void showLoginResult(Object... objs) {
        // The arguments must arrive as title, content, a Boolean success flag and nickname. Fewer
        // than four throws an index error, and a non-Boolean third argument throws
        // ClassCastException.
        String title = objs[0].toString();
        String content = objs[1].toString();
        boolean isLoginSucess = (Boolean) objs[2];
        String nickname = objs[3].toString();
        ResultLoginFragment resultLoginFragment = ResultLoginFragment
                .newInstance(title, content, nickname, isLoginSucess, true);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.frameLayout, resultLoginFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Lets the back key return from the result view to the registration form.
        ft.addToBackStack(null);
        // Allows the commit even after state has been saved, where a plain commit would throw
        // IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onLoginSuccess() {
        AnchorDao anchorDao = new AnchorDao(this);
        Anchorinfo anchorinfo = anchorDao.getAnchorInfo();
        // Goes to the live room only when stored anchor info has both a user id and a room id.
        if (anchorinfo != null && !StringUtils.isEmpty(anchorinfo.getUserId())
                && !StringUtils.isEmpty(anchorinfo.getRoomId())) {
            unregisterActivity();
            // Closes any open login and live screens by class name before starting a fresh live
            // room.
            MelritiaApplication.getInstance().finishActivity(
                    "com.cn.melritia.activity.LoginActivity");
            MelritiaApplication.getInstance().finishActivity(
                    "com.cn.melritia.activity.LiveActivity");
            Intent intent = new Intent(RegisterActivity.this,
                    LiveActivity.class);
            intent.putExtra("roomId", anchorinfo.getRoomId());
            intent.putExtra("targetId", anchorinfo.getUserId());
            intent.putExtra("isAttention", anchorinfo.getAttention());
            intent.putExtra("attentionCount", anchorinfo.getAttentionCount());
            intent.putExtra("avatar", anchorinfo.getIcon());
            intent.putExtra("nikename", anchorinfo.getNickName());
            intent.putExtra("targetUserlevel",
                    anchorinfo.getUserLevel());
            intent.putExtra("targetAnchorlevel",
                    anchorinfo.getAnchorLevel());
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("isLogin", true);
            // Reports result code 0 with isLogin true to whichever screen started registration.
            setResult(0, intent);
            unregisterActivity();
        }
    }

}
