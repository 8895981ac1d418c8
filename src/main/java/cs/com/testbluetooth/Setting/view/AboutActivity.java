/*
 * Shows the about screen through BaseActivity's hooks: findViewById binds the views and wires the
 * two agreement rows, setViews applies padding, the stored background and the version text, and
 * setListener wires the back button. Each agreement row opens WebActivity with a fixed page
 * address. The row group lin1 is shown only when the lang string resource equals "cn".
 */
package cs.com.testbluetooth.Setting.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cs.com.testbluetooth.BaseActivity;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.WebActivity;
import cs.com.testbluetooth.common.data.LocalData;
import cs.com.testbluetooth.common.tools.ImageUtils;
import cs.com.testbluetooth.common.tools.SystemTools;

public class AboutActivity extends BaseActivity {

    private RelativeLayout lightingSettingNav, layoutBack;
    private ImageView lightingSettingBg;
    private TextView appVersion;
    public RelativeLayout rel_yongh, rel_yings;
    public Context mContext;
    public LinearLayout lin1;

    public AboutActivity() {
        super(R.layout.activity_about);
    }

    @Override
    public void initData() {

    }

    @Override
    public void findViewById() {
        // mContext is set here because the click listeners below build their Intents with it.
        mContext = this;
        lightingSettingNav = (RelativeLayout) findViewById(R.id.lightingSettingNav);
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        lightingSettingBg = (ImageView) findViewById(R.id.lightingSettingBg);
        appVersion = (TextView) findViewById(R.id.appVersion);

        lin1 = (LinearLayout) findViewById(R.id.lin1);
        rel_yongh = (RelativeLayout) findViewById(R.id.rel_yongh);
        rel_yings = (RelativeLayout) findViewById(R.id.rel_yings);
        // The lang string is resolved from the active locale's resources, so lin1 stays visible
        // only for resource sets whose lang is "cn" and is removed from layout otherwise.
        if ("cn".equals(AboutActivity.this.getResources().getString(R.string.lang))) {
            lin1.setVisibility(View.VISIBLE);
        } else {
            lin1.setVisibility(View.GONE);
        }
        rel_yongh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // WebActivity receives the page address under the "URL" extra key.
                intent.putExtra("URL", "http://vendor.example/pro1/prorgbUser.html");
                startActivity(intent);

            }
        });
        rel_yings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("URL", "http://vendor.example/pro1/prorgbPrivacy.html");
                startActivity(intent);

            }
        });

    }

    @Override
    public void setViews() {
        // Pads the top of the nav bar by getStatusHeight() pixels so its content sits below that
        // height.
        lightingSettingNav.setPadding(0, getStatusHeight(), 0, 0);
        // An empty stored background keeps the layout's own image; any other value is passed to
        // ImageUtils.
        if (!"".equals(LocalData.getInstance().getUserBg())) {
            ImageUtils.setImage2Iv(LocalData.getInstance().getUserBg(), this, lightingSettingBg);
        }
        // Joins the v1 label string directly to SystemTools.getVersion(this), with no separator.
        appVersion.setText(getResources().getString(R.string.v1)+SystemTools.getVersion(this));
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
