/*
 * Reads the "type" extra, turns it into an EnumConsumeType to title the toolbar, and hosts a
 * DetailListFragment in fragment_content. If the extra matches no type, the title stays "记录".
 */
package com.solviro.reader.activity.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.dic.EnumConsumeType;

public class DetailCheckActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_detail_check);
		View rootView = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		String typeStr = getIntent().getStringExtra("type");
		EnumConsumeType detailType = EnumConsumeType.getEnumConsumeType(typeStr);
		String title = "记录";
		if(detailType != null){
			title = detailType.getDesc();
		}
		setToolBarHeight(rootView, toolBar, title);
		// After recreation, the fragment manager restores the existing fragment, so adding it
		// again here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new DetailListFragment()).commit();
		}
	}
}
