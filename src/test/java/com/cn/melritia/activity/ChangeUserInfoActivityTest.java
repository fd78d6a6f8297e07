/*
 * Edits the logged-in user's profile from the Me tab and checks both the Me tab and the backend's
 * stored profile. Robolectric does not deliver activity results on its own, so after each child
 * screen finishes, returnTo feeds its result code and intent back to the parent that started it
 * for result. Dialog choices are made in ShadowDialog's latest dialog, and the driver runs for a
 * second after each so the server request completes. The backend keeps the profile as one
 * pipe-separated string, which the tests compare whole or by prefix.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.nineshowslibrary.custom.wheel.WheelView;
import com.ymts.wwzb.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;

/** Editing the own profile from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserInfoActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Me tab, edit profile. */
    private static Activity edit(MainActivity main) throws Exception {
        return edit(main, "Alice");
    }

    private static Activity edit(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.main_tab_me).performClick();
        // Waiting for the name shows the Me tab has loaded this user's profile before the edit
        // screen is opened from it.
        AppTestSupport.waitFor(() -> text(main, R.id.me_top_name).equals(name));
        main.findViewById(R.id.me_top_changeInfo).performClick();
        Activity edit = AppDriver.follow(main);
        assertTrue(edit instanceof ChangeUserInfoActivity);
        return edit;
    }

    /** Taps the row holding the view (the rows carry the onClick). */
    private static void tapRow(Activity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
    }

    /** Hands the result of the screen it started back to the activity. */
    private static void returnTo(Activity parent, Activity child) {
        // Takes the next start-for-result that the parent recorded, so each returnTo must pair
        // with one screen the parent started, in the order they were started.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * In the shown picture dialog, picks a picture from the gallery and has the crop app write the
     * square picture; waits for the upload's toast and sees the avatar show the cropped picture.
     */
    static void pickCropAndUpload(Activity screen, ImageView avatar) throws Exception {
        // The avatar choice uses the picture dialog; its picture entry starts a gallery pick for
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_userinfo_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with a content uri, after which the screen starts the crop as a second
        // result request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop is told to write to the path in EXTRA_OUTPUT, and that folder must already
        // exist; the caller mounts external storage beforehand.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(out.getParentFile().isDirectory());
        // Writes a 200 by 200 JPEG where the crop was told to; the crop result carries no intent,
        // so the avatar width check shows the screen used this file.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> screen.getString(R.string.edit_userinfo_uploadIcon_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // the cropped picture, made round
        assertEquals(200, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void nicknameAndSignatureShowOnTheMeTab() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity edit = edit(main);

        // The nickname row opens its own screen; save finishes it, and returnTo hands the new name
        // back so the edit screen's row shows it.
        tapRow(edit, R.id.personal_info_nickname);
        Activity name = AppDriver.follow(edit);
        ((EditText) name.findViewById(R.id.modify_et_nickname)).setText("Alice W");
        name.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(name::isFinishing);
        returnTo(edit, name);
        assertEquals("Alice W", text(edit, R.id.personal_info_nickname));

        tapRow(edit, R.id.personal_info_signature);
        Activity signature = AppDriver.follow(edit);
        ((EditText) signature.findViewById(R.id.modify_et_signature)).setText("Singing every night");
        signature.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(signature::isFinishing);
        returnTo(edit, signature);

        // Back finishes the edit screen; only after its result is returned to main does the Me tab
        // show the new name and signature.
        edit.findViewById(R.id.back).performClick();
        returnTo(main, edit);
        AppTestSupport.waitFor(() -> text(main, R.id.me_top_name).equals("Alice W"));
        assertEquals("Singing every night", text(main, R.id.me_top_signature));
    }

    @Test
    public void aGenderChangeKeepsAnUnsetBirthdayUnset() throws Exception {
        server = AppTestSupport.startBackend();
        Activity edit = edit(AppTestSupport.launchLoggedIn("10002", "bob123"), "Bob");
        // In the gender dialog the entry with id edit_userinfo_picture is the choice the backend
        // stores as 2; with birthday and address unset, the profile starts with two empty fields
        // and then 2.
        tapRow(edit, R.id.personal_info_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_userinfo_picture).performClick();
        AppDriver.run(1000);
        assertTrue(server.area(backend.AccountArea.class).profile("10002").startsWith("||2|"));
    }

    @Test
    public void genderBirthdayAddressAndAvatarReachTheServer() throws Exception {
        server = AppTestSupport.startBackend();
        // the phone's sd card, where the picked picture is cropped to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity edit = edit(main);

        tapRow(edit, R.id.personal_info_sex);
        // The take_pic entry of the gender dialog is the choice stored as 1, as the final profile
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_userinfo_take_pic).performClick();
        AppDriver.run(1000);

        tapRow(edit, R.id.personal_info_birthday);
        Dialog birthday = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) birthday.findViewById(R.id.year);
        // Moves the year wheel five items back and confirms, after which the edit screen shows
        // 1990-05-05.
        year.setCurrentItem(year.getCurrentItem() - 5);
        birthday.findViewById(R.id.confirm).performClick();
        AppDriver.run(1000);
        assertEquals("1990-05-05", text(edit, R.id.personal_info_birthday));

        // the seed's address until it is changed
        assertEquals("上海市市辖区浦东新区", text(edit, R.id.personal_info_address));
        tapRow(edit, R.id.personal_info_address);
        Dialog address = ShadowDialog.getLatestDialog();
        ((WheelView) address.findViewById(R.id.id_province)).setCurrentItem(1);
        address.findViewById(R.id.confirm).performClick();
        AppDriver.run(1000);

        // avatar: pick from the gallery, then the crop app writes the square picture
        tapRow(edit, R.id.personal_info_avatar);
        pickCropAndUpload(edit, (ImageView) edit.findViewById(R.id.personal_info_avatar));

        edit.findViewById(R.id.back).performClick();
        returnTo(main, edit);
        AppDriver.run(1000);
        // The profile's fields are read in order as birthday, address, gender, avatar path and
        // signature, each set by a step above.
        backend.AccountArea area = server.area(backend.AccountArea.class);
        // no signature was set: the screen's "no data" text is not saved as one
        assertEquals("1990-05-05|天津市市辖区和平区|1|/files/avatar1.jpg|", area.profile("10001"));
    }
}
