/*
 * Sets up a simple screen from activity_revise_pw. It pads the nav bar's top by the status height,
 * shows the user's stored background when one is set, and closes when the back button is tapped.
 */
package cs.com.testbluetooth.Setting.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cs.com.testbluetooth.BaseActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;

public class RevisePwActivity extends BaseActivity {

    private RelativeLayout lightingSettingNav, layoutBack;
    private ImageView lightingSettingBg;

    public RevisePwActivity() {
        super(R.layout.activity_revise_pw);
    }

    @Override
    public void initData() {

    }

    @Override
    public void findViewById() {
        lightingSettingNav = (RelativeLayout) findViewById(R.id.lightingSettingNav);
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        lightingSettingBg = (ImageView) findViewById(R.id.lightingSettingBg);
    }

    @Override
    public void setViews() {
        // Uses the same rule as the other setting screens: an empty stored background keeps the
        // layout's own image, and any other value goes to ImageUtils.
        lightingSettingNav.setPadding(0, getStatusHeight(), 0, 0);
        if (!"".equals(LocalData.getInstance().getUserBg())) {
            ImageUtils.setImage2Iv(LocalData.getInstance().getUserBg(), this, lightingSettingBg);
        }
    }

    @Override
    public void setListener() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
