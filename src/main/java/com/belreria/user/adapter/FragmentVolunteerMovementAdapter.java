/*
 * The constructor commits fragment 0 and only then registers itself as the group's listener. After
 * that, onCheckedChanged turns a checked id into a position and hands it to showTab. currentTab is
 * the state the two share: it names the fragment to hide on the next switch.
 */
package com.belreria.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches fragments in a container with a RadioGroup: the i-th RadioButton shows fragment i.
 * Fragment 0 is shown at once. A fragment is added the first time it is shown and hidden, not
 * removed, when another one is checked.
 */
public class FragmentVolunteerMovementAdapter implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Called after the fragment for a checked button has been handled, with that button's
	 * position; it is also called when the button belongs to the tab already showing.
	 */
	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentVolunteerMovementAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// fragments must hold at least one element, or get(0) throws here before any listener is
		// set.
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		currentTab = 0;
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// index counts only RadioButton children, so other views in the group do not shift
		// positions: with children [button A, divider, button B], checking B gives index 1. A
		// checkedId that matches no child, such as -1 after the group is cleared, ends the loop
		// with no effect. A button whose position is past the end of the list is matched but
		// ignored, and the listener is not told.
		int index = 0;
		for (int i = 0; i < rgs.getChildCount(); i++) {
			View child = rgs.getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			if (child.getId() == checkedId) {
				if (index < fragments.size()) {
					showTab(index);
					if (onRgsExtraCheckedChangedListener != null) {
						onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup,
								checkedId, index);
					}
				}
				return;
			}
			index++;
		}
	}

	private void showTab(int index) {
		// Re-checking the tab already showing needs no transaction, though the caller still
		// notifies its listener.
		if (index == currentTab) {
			return;
		}
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.hide(fragments.get(currentTab));
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		// Run now, so a quick second switch sees the fragment as added.
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
		// Updated only after the commit, so the next switch hides the fragment now on screen.
		currentTab = index;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
}
