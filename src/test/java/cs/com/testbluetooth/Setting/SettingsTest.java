/*
 * Walks three entries of the settings panel in MainActivity: the background picture, the guide
 * pages and the about screen. openSetting first empties the queue of started activities, so what
 * it returns is the one the clicked row launched. The guide and about tests build that screen from
 * the recorded intent. The background test plays the permission grant and the gallery result back
 * to MainActivity by hand and reads the stored path from LocalData.
 */
package cs.com.testbluetooth.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cs.com.testbluetooth.Host;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.Setting.view.AboutActivity;
import cs.com.testbluetooth.Setting.view.OperateActivity;
import cs.com.testbluetooth.WebActivity;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;

/** Job 12: background picture, guide pages, about (shake on/off: ShakeAndPermissionTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Opens the settings panel, clicks a row and returns what it started. */
    private static Intent openSetting(MainActivity main, int row) {
        // Each call removes one recorded start, and the loop ends once the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's location permission request
        }
        main.findViewById(R.id.layoutSetting).performClick();
        main.findViewById(row).performClick();
        // The next start after the clicks; the background test ignores it and checks the panel
        // instead.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theBackgroundIsPickedFromTheGalleryAndCleared() {
        MainActivity main = Host.startMain();
        // A picture in the phone's gallery.
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "car.png");
        picture.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // Robolectric's content resolver stores the row and returns its Uri, which the result
        // below hands back as the user's pick.
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        openSetting(main, R.id.settingChangeBg);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSetPhone).getVisibility());

        // Storage permission first; once it is granted, the gallery opens.
        main.findViewById(R.id.selectPhone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant is recorded on the application before the result is delivered, so a later
        // permission check agrees with the result.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Other result requests may come first, so they are skipped until the ACTION_PICK one
        // appears.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        while (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            pick = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(Constant.REQUEST_CODE_PICK_IMAGE, pick.requestCode);
        // The stored path comes from the inserted row, so it holds the DCIM folder and the name
        // car.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Host.idle(100);
        assertTrue(LocalData.getInstance().getUserBg().contains("/DCIM/car"));
        // A picture gone from the gallery by the time it is read leaves the background as it was.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));
        Host.idle(100);
        assertTrue(LocalData.getInstance().getUserBg().contains("/DCIM/car"));

        main.findViewById(R.id.clearPhone).performClick();
        assertEquals("", LocalData.getInstance().getUserBg());
    }

    private static int dot(ViewGroup dots, int i) {
        // The resource id the dot's drawable was created from, which tells point_select from
        // point_unselect.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theGuidePagesDotsFollowThePagesAndWrap() {
        Intent started = openSetting(Host.startMain(), R.id.settingOperate);
        OperateActivity guide = Robolectric.buildActivity(OperateActivity.class, started).setup().get();
        ViewPager pager = guide.findViewById(R.id.operaterVp);
        ViewGroup dots = guide.findViewById(R.id.operatePointLayout);
        // The pager opens on position 1 with dot 0 selected, so the dot index is the position
        // minus one: 14 maps to dot 13.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.point_select, dot(dots, 0));

        // Before the first page comes the last, and after the last the first again.
        pager.setCurrentItem(0, false);
        assertEquals(14, pager.getCurrentItem());
        assertEquals(R.drawable.point_select, dot(dots, 13));
        assertEquals(R.drawable.point_unselect, dot(dots, 0));
        pager.setCurrentItem(15, false);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.point_select, dot(dots, 0));
        assertEquals(R.drawable.point_unselect, dot(dots, 13));
    }

    @Test
    @Config(qualifiers = "zh")
    public void aboutShowsTheVersionAndTheChineseBuildsAgreementPages() {
        Intent started = openSetting(Host.startMain(), R.id.settingAbout);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The version line is the v1 string followed by 1.0.
        assertEquals(about.getString(R.string.v1) + "1.0",
                ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        // Under the zh qualifier the lin1 block is shown.
        assertEquals(View.VISIBLE, about.findViewById(R.id.lin1).getVisibility());

        about.findViewById(R.id.rel_yongh).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").startsWith("http:"));
        // With targetSdkVersion 28 and above a phone's WebView loads http only where the app allows it.
        assertTrue((about.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }
}
