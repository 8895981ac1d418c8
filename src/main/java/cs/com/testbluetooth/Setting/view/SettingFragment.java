/*
 * Runs the settings screen: it binds six setting rows and a background-picture panel from the
 * layout, labels them, and wires their clicks. The fields set in findViewById are used by setViews
 * and setListener, so those must run after it. The background flow shows the panel, checks or
 * requests storage read permission, opens the gallery, resolves the returned Uri to a file path in
 * getFileByUri (kept in iconURL), and then saves that path in LocalData and asks MainActivity to
 * redraw. The clear button stores an empty path instead, and the shake row flips a stored boolean.
 */
package cs.com.testbluetooth.Setting.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.MainActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.Constant;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.MToast;
import cs.com.testbluetooth.common.tools.RequestPermissionTools;
import cs.com.testbluetooth.common.view.UserSettingItem;

import java.io.File;

public class SettingFragment extends BaseFragment {

    /**
     * Rows of the settings list. settingShake is the only one given a right-side switch drawable.
     */
    private UserSettingItem settingPw;
    private UserSettingItem settingColor;
    private UserSettingItem settingChangeBg;
    private UserSettingItem settingShake;
    private UserSettingItem settingOperate;
    private UserSettingItem settingAbout;

    /**
     * Panel holding the three buttons below. It is shown by the change-background row and hidden
     * by tapping the panel itself or cancelSelect.
     */
    private RelativeLayout layoutSetPhone;
    private Button cancelSelect;
    private Button clearPhone;
    private Button selectPhone;

    /**
     * Passes the layout resource to BaseFragment. Every lookup in findViewById goes through
     * getContentView().
     */
    public SettingFragment() {
        super(R.layout.fragment_setting);
    }


    @Override
    public void initData() {

    }

    @Override
    public void findViewById() {

        settingPw = (UserSettingItem) getContentView().findViewById(R.id.settingPw);
        settingColor = (UserSettingItem) getContentView().findViewById(R.id.settingColor);
        settingChangeBg = (UserSettingItem) getContentView().findViewById(R.id.settingChangeBg);
        // The layout id is settingShark; the field bound to it is settingShake.
        settingShake = (UserSettingItem) getContentView().findViewById(R.id.settingShark);
        settingOperate = (UserSettingItem) getContentView().findViewById(R.id.settingOperate);
        settingAbout = (UserSettingItem) getContentView().findViewById(R.id.settingAbout);

        layoutSetPhone = (RelativeLayout) getContentView().findViewById(R.id.layoutSetPhone);
        cancelSelect = (Button) getContentView().findViewById(R.id.cancelSelect);
        clearPhone = (Button) getContentView().findViewById(R.id.clearPhone);
        selectPhone = (Button) getContentView().findViewById(R.id.selectPhone);
    }

    @Override
    public void setViews() {

        settingPw.setLeftIcon(R.drawable.setting_password);
        settingPw.setLeftText(getString(R.string.pwdSetting));

        settingColor.setLeftIcon(R.drawable.setting_set);
        settingColor.setLeftText(getString(R.string.chasingSetting));


        settingChangeBg.setLeftIcon(R.drawable.setting_picture);
        settingChangeBg.setLeftText(getString(R.string.changeBg));

        settingShake.setLeftIcon(R.drawable.setting_shake);
        settingShake.setLeftText(getString(R.string.shake));
        settingShake.setRightArrow(R.drawable.selector_main_switch);

        // Sets the switch from the stored value, so it matches the saved state each time the view
        // is set up.
        settingShake.selectRightArrow(LocalData.getInstance().getCanShake());

        settingOperate.setLeftIcon(R.drawable.seeting_guide);
        settingOperate.setLeftText(getString(R.string.guide));

        settingAbout.setLeftIcon(R.drawable.setting_about);
        settingAbout.setLeftText(getString(R.string.about));

    }

    @Override
    public void setListener() {

        // Tapping the panel area closes it, just as cancelSelect does.
        layoutSetPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSetPhone.setVisibility(View.GONE);
            }
        });
        cancelSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSetPhone.setVisibility(View.GONE);
            }
        });

        clearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // An empty string means no custom background; SettingPwActivity checks for ""
               // before loading a picture. The cast throws ClassCastException unless the hosting
               // activity is a MainActivity. The panel stays visible after clearing.
               LocalData.getInstance().setUserBg("");
                ((MainActivity)getActivity()).setBg();
                MToast.toast(getActivity(),getString(R.string.resetSuccess));
            }
        });

        selectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions =
                        {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                //验证是否许可权限
                if (RequestPermissionTools.hasPermission(getActivity(), permissions[0])) {
                    // If the permission is already granted the picker opens at once; otherwise it
                    // opens from onRequestPermissionsResult once this request comes back granted.
                    getImageFromAlbum();
                }else {
                    //申请权限
                    RequestPermissionTools.requestPermission(getActivity(), Constant.CODE_READ_EXTERNAL_STORAGE, permissions[0]);
                }
            }
        });

        settingColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FantasyColorActivity.class);
                startActivity(intent);

            }
        });

        settingPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingPwActivity.class);
                startActivity(intent);
            }
        });

        settingChangeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the panel. The actual pick starts from selectPhone.
                layoutSetPhone.setVisibility(View.VISIBLE);
            }
        });

        settingShake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag, saves its negation, then reads it back to drive the
                // switch, so the switch shows what was stored. For example, true becomes false and
                // the switch is deselected.
                LocalData.getInstance().setCanShake(!LocalData.getInstance().getCanShake());
                settingShake.selectRightArrow(LocalData.getInstance().getCanShake());
            }
        });

        settingOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OperateActivity.class);
                startActivity(intent);
            }
        });

        settingAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 从相册获得图片
     */
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setType("image/*");

        // The request code must match the case in onActivityResult.
        startActivityForResult(intent, Constant.REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. A cancelled pick (any result other than RESULT_OK)
        // leaves the saved background unchanged.
        switch (requestCode) {
            case Constant.REQUEST_CODE_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri mImageCaptureUri = data.getData();
                    // getFileByUri stores the resolved path in iconURL and its return value is not
                    // used here, so it must run before iconURL is saved. For a scheme other than
                    // file or content, or a picture with no path, iconURL keeps its earlier value.
                    getFileByUri(mImageCaptureUri);
                    LocalData.getInstance().setUserBg(iconURL);
                    ((MainActivity)getActivity()).setBg();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Last path resolved by getFileByUri. It is null until the first successful resolve and is
     * kept across picks.
     */
    private String iconURL;

    /**
     * 通过Uri 获取文件
     */
    public File getFileByUri(Uri uri) {
        // Resolves a picked Uri to a filesystem path. A file Uri is decoded and looked up in
        // MediaStore images; a content Uri is queried for its DATA column. It returns a File for
        // the path or null, and it sets iconURL only when a path is found.
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = getActivity().getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(_data=?)". The ? is bound to the decoded path through the
                // selection arguments.
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA}, buff.toString(), new String[]{path}, null);
                // Zero means no MediaStore row matched. If the loop does not run, path stays the
                // decoded file path.
                int index = 0;
                // The loop keeps the id and path of the last matching row.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur.getColumnIndex((MediaStore.Images.ImageColumns.DATA)));
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            // Reached with a non-null path whenever the Uri had an encoded path, matched or not.
            if (path != null) {
                iconURL = path;
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
            // Only the first row is read; if the cursor is empty, path stays null and iconURL is
            // left as it was.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
            if (path != null) {
                iconURL = path;
                return new File(path);
            }
        } else {
            // Any other scheme is only logged, and the method falls through to return null.
            Log.i("SetUserIconActivity", "Uri Scheme:" + uri.getScheme());
        }

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The same request code is passed to requestPermission in the selectPhone listener.
        if (requestCode == Constant.CODE_READ_EXTERNAL_STORAGE) {
            // grantResults can be empty if the request was interrupted. A denial does nothing and
            // shows no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageFromAlbum();
            }
        }
    }
}
