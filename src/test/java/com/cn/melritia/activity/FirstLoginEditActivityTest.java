/*
 * Checks the profile screen that a new QQ account sees after its first login.
 * Tencent.setLoginAnswer and UserInfo.setProfile set what the QQ login and profile fetch return.
 * choose clicks a row of the launch screen's login list and waits until the user is logged in.
 * started replays the activity starts that Robolectric recorded in order to build the edit screen.
 * The test then sets the avatar and nickname, shows that Done is refused while no gender is
 * picked, and checks the nickname and profile saved on the server.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.DynamicTestSupport;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountArea;
import backend.AppDriver;
import backend.BackendServer;

/** The first-login profile screen of a new account. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginEditActivityTest {
    /**
     * Position of the QQ row in the launch screen's login list, as clicked by choose.
     */
    private static final int QQ = 1;

    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Builds the row's view from the adapter, because performItemClick needs a view; the position
     * is also passed as the item id. After login it runs 300 more so that the screens started
     * after login are queued.
     */
    private Activity choose(int position) throws Exception {
        Activity launch = AppTestSupport.launch();
        ListView list = (ListView) launch.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.waitFor(() -> MemberPrefs.getInstance(launch).isLogin());
        AppDriver.run(300);
        return launch;
    }

    /** Starts what the app asked for and returns the first screen of this type. */
    private static <T extends Activity> T started(Class<T> type) throws Exception {
        T found = null;
        Intent next;
        // Drains every queued start, not only up to the match, so later calls see only newer
        // starts. Only the first intent naming the type is built and set up; if none names it, the
        // result is null.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName()) && found == null) {
                found = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        return found;
    }

    @Test
    public void newQqAccountSetsAvatarNicknameAndGender() throws Exception {
        server = AppTestSupport.startBackend();
        DynamicTestSupport.mountStorage();
        Tencent.setLoginAnswer("QQOPENID0002", "QQTOKEN0002");
        // The QQ profile brings a nickname, which is copied into the form, and a gender, which the
        // form does not pre-select.
        UserInfo.setProfile("qq nick", "男", "");
        choose(QQ);
        FirstLoginEditActivity edit = started(FirstLoginEditActivity.class);
        assertEquals("qq nick", ((EditText) edit.findViewById(R.id.first_login_edit_user_nikename)).getText().toString());

        // no gender is shown as chosen before the user picks one, so Done is refused
        assertEquals(-1, ((RadioGroup) edit.findViewById(R.id.first_login_edit_rGroup_sex)).getCheckedRadioButtonId());
        ImageView avatar = (ImageView) edit.findViewById(R.id.first_login_edit_user_avatar);
        avatar.performClick();
        // Reuses the avatar flow from ChangeUserInfoActivityTest to pick, crop and upload a
        // picture for this screen.
        ChangeUserInfoActivityTest.pickCropAndUpload(edit, avatar);

        ((EditText) edit.findViewById(R.id.first_login_edit_user_nikename)).setText("Kitty");
        // With a nickname but no gender, Done leaves the screen open even after the app runs for
        // 300.
        edit.findViewById(R.id.first_login_edit_button).performClick();
        AppDriver.run(300);
        assertTrue(!edit.isFinishing());
        ((RadioButton) edit.findViewById(R.id.first_login_edit_rButton_woman)).performClick();
        edit.findViewById(R.id.first_login_edit_button).performClick();
        AppTestSupport.waitFor(edit::isFinishing);
        // The uid comes from the new account's stored user info, because the backend creates the
        // account at login.
        String uid = UserInfoPrefs.getInstance(edit).getString("uid");
        assertEquals("Kitty", server.area(AccountArea.class).nickname(uid));
        // After the woman button is picked, the third "|"-separated field of the stored profile is
        // 2.
        assertTrue(server.area(AccountArea.class).profile(uid).startsWith("||2|"));
    }
}
