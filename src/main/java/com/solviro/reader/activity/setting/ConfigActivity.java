/*
 * Shows the settings list. Two switch rows have their state read from and saved under their keys
 * by SampleAdapter, and two plain rows open the FAQ and feedback screens. Clicks are routed by row
 * position alone, so the order in which onCreate adds rows must match the row constants.
 */
package com.solviro.reader.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.common.SampleAdapter;
import com.solviro.reader.activity.common.SampleAdapter.EnumSampleItemType;
import com.solviro.reader.activity.common.SampleAdapter.SampleItem;
import com.solviro.reader.model.service.ConfigService;

/**
 * 设置：推送和图片开关（SampleAdapter 保存），常见问题和意见反馈
 */
public class ConfigActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	// rows 0 and 1 are the push and image switches: SampleAdapter turns push on and off for row 0
	private static final int ROW_FAQ = 2;
	private static final int ROW_FEEDBACK = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_config);
		setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar), getString(R.string.setting_title));

		SampleAdapter adapter = new SampleAdapter(this);
		// Both switches default to on when nothing is stored yet. The key given is where
		// SampleAdapter keeps the toggled value.
		adapter.add(new SampleItem(getString(R.string.setting_push), ConfigService.getBooleanValue("config_push", true),
				"config_push", EnumSampleItemType.CHECKED));
		adapter.add(new SampleItem(getString(R.string.setting_show_image), ConfigService.getBooleanValue("config_show_image", true),
				"config_show_image", EnumSampleItemType.CHECKED));
		// Plain rows have no key and no checked state; they act only through onItemClick.
		adapter.add(new SampleItem(getString(R.string.setting_normal_faq), false, "", EnumSampleItemType.NORMAL));
		adapter.add(new SampleItem(getString(R.string.setting_feedback), false, "", EnumSampleItemType.NORMAL));
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case ROW_FAQ:
			startActivity(new Intent(this, FAQActivity.class));
			break;
		case ROW_FEEDBACK:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		// The switch rows need nothing here, since their change is kept by SampleAdapter.
		default:
			break;
		}
	}
}
