/*
 * Hosts an OrderListFragment under a toolbar titled for looking up top-up orders.
 */
package com.solviro.reader.activity.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class OrderCheckActivity extends BaseFragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_balance_order);
        final View rootView = findViewById(R.id.root);
        final View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, "充值订单查询");
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_balance_order, new OrderListFragment()).commit();
        }
	}
}
