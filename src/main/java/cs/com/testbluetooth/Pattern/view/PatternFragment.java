/*
 * Hosts the pattern pages as hidden child fragments in patternContent and shows one at a time as
 * its tab is clicked. setViews adds all three fragments hidden and then shows the first. setSelect
 * hides the previous fragment and moves the tab's selected state. The static callBack, created in
 * initData, lets other code show or hide the third tab and its divider by passing a View
 * visibility value.
 */
package cs.com.testbluetooth.Pattern.view;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cs.com.testbluetooth.BaseFragment;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.Interface.OneParameterCallBack;
import cs.com.testbluetooth.common.data.LocalData;

public class PatternFragment extends BaseFragment {

	private TextView patternTabBar1, patternTabBar3;
	private View patternTabBar1Div;

	private Fragment pattern1Fragment;
	private Fragment pattern2Fragment;
	private Fragment pattern3Fragment;

	private TextView selectTab;
	private Fragment selectFragment;

	public PatternFragment() {
		super(R.layout.fragment_pattern);
	}

	@Override
	public void initData() {
		pattern1Fragment = new Pattern1Fragment();
		pattern2Fragment = new Pattern2Fragment();
		pattern3Fragment = new Pattern3Fragment();
		
		callBack = new OneParameterCallBack() {

			@Override
			public void callBack(Object t) {
				// Unboxing throws for a null or non-Integer argument; the value is expected to be
				// View.VISIBLE, INVISIBLE or GONE.
				int visibility = (Integer) t;
				setDIYVisible(visibility);
			}
		};

	}

	/**
	 * Static, so it stays null until a PatternFragment runs initData, and each later initData
	 * replaces it with one bound to that instance.
	 */
	public static OneParameterCallBack callBack;

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void findViewById() {
		patternTabBar1 = (TextView) getContentView().findViewById(
				R.id.patternTabBar1);
		patternTabBar1Div = getContentView().findViewById(
				R.id.patternTabBar1Div);
		patternTabBar3 = (TextView) getContentView().findViewById(
				R.id.patternTabBar3);

	}

	private void setDIYVisible(int visible) {
		patternTabBar1Div.setVisibility(visible);
		patternTabBar3.setVisibility(visible);
		// The first tab uses selector_pattern11 only while the third tab is visible, and
		// selector_pattern1 otherwise.
		if (visible == View.VISIBLE) {
			patternTabBar1
					.setBackgroundResource(R.drawable.selector_pattern11);
		} else {
			patternTabBar1.setBackgroundResource(R.drawable.selector_pattern1);
		}
	}

	@Override
	public void setViews() {

		// Each page is added once and then toggled with hide and show, so a page keeps its state
		// between tab switches instead of being recreated.
		getFragmentManager().beginTransaction()
				.add(R.id.patternContent, pattern1Fragment)
				.hide(pattern1Fragment)

				.add(R.id.patternContent, pattern2Fragment)
				.hide(pattern2Fragment)

				.add(R.id.patternContent, pattern3Fragment)
				.hide(pattern3Fragment)

				.commit();

		setSelect(patternTabBar1, pattern1Fragment);
	}

	@Override
	public void setListener() {
		patternTabBar1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Page 1, the pattern page as MainActivity's tab sets it, goes with the first tab. Page 7
				// goes with the third tab and matches the value Pattern3Fragment sets.
				LocalData.getInstance().currentPage = 1;
				setSelect(patternTabBar1, pattern1Fragment);
			}
		});

		patternTabBar3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalData.getInstance().currentPage = 7;
				setSelect(patternTabBar3, pattern3Fragment);
			}
		});

	}

	/**
	 * Hide and show run in separate commits that apply asynchronously, so reselecting the current
	 * fragment hides it and then shows it again. A null fragment changes nothing, and a null txV
	 * switches the fragment but leaves the tab selection alone.
	 */
	private void setSelect(TextView txV, Fragment showFragment) {
		if (showFragment == null) {
			return;
		}

		// 取消之前的
		if (selectFragment != null) {
			getFragmentManager().beginTransaction().hide(selectFragment)
					.commit();
		}
		// 显示新选中
		getFragmentManager().beginTransaction().show(showFragment).commit();

		selectFragment = showFragment;

		if (txV == null) {
			return;
		}

		// 取消之前的
		if (selectTab != null) {
			selectTab.setSelected(false);
		}
		// 选中新选中
		txV.setSelected(true);

		selectTab = txV;

	}

}
