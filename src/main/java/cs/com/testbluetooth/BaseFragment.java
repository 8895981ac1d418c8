/*
 * Inflates the constructor's layout once per fragment instance and reuses it on later onCreateView
 * calls, then runs initData, findViewById, setViews and setListener on it each time.
 */
package cs.com.testbluetooth;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private View contentView;
    private int layoutID;

    public BaseFragment(int layoutID) {
        this.layoutID = layoutID;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(layoutID, container, false);
        }
        // A cached view may still be attached to its previous container; detaching it avoids the
        // framework rejecting a child that already has a parent.
        ViewGroup mViewGroup = (ViewGroup) contentView.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(contentView);
        }
        // Runs on every onCreateView, so the hooks must tolerate running again on the same view.
        init();
        return contentView;
    }

    private void init() {
        initData();

        findViewById();

        setViews();

        setListener();
    }

    public View getContentView() {
        return contentView;
    }

    public abstract void initData();

    public abstract void findViewById();

    public abstract void setViews();

    public abstract void setListener();

}
