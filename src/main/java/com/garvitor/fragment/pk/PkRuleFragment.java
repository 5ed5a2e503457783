/*
 * Shows a static rules page with a back button and a fixed title. The status bar uses dark text
 * only while this view exists: ImmersionBar switches dark font on in onViewCreated and off in
 * onDestroyView.
 */
package com.garvitor.fragment.pk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;

public class PkRuleFragment extends BaseFragment {

	private static final String EXTRA_CONTENT = "content";
	private ImageView mBackView;
	private TextView mTitleView;

	public static PkRuleFragment newInstance(String content) {
		Bundle arguments = new Bundle();

		arguments.putString(EXTRA_CONTENT, content);
		PkRuleFragment tabContentFragment = new PkRuleFragment();
		tabContentFragment.setArguments(arguments);
		return tabContentFragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_pk_rule, null);

		return contentView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBackView = view.findViewById(R.id.back);
		mBackView.setOnClickListener(v -> finish());
		mTitleView = view.findViewById(R.id.title);
		mTitleView.setText("竞价规则");
		// Dark status-bar font suits this page's light header. It is reverted in onDestroyView so
		// the screen underneath gets light status-bar text again.
		ImmersionBar.with(this).statusBarDarkFont(true).init();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// super runs first, then the status bar is reset to light text for whatever screen is
		// shown next.
		ImmersionBar.with(this).statusBarDarkFont(false).init();
	}
}
