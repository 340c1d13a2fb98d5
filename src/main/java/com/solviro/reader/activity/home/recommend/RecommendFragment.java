/*
 * Configures the recommend home tab for BaseHomeListFragment by supplying an ordered list of shelf
 * layout types and the request path "/recommend/template".
 */
package com.solviro.reader.activity.home.recommend;

import com.solviro.reader.activity.home.BaseHomeListFragment;
import com.solviro.reader.activity.home.views.ShelfViewCreator;

import java.util.ArrayList;

public class RecommendFragment extends BaseHomeListFragment {

	@Override
	public void initShelfType() {
		// Each call replaces the list with a new one. Entries keep insertion order and duplicates
		// are kept, so Layout_1 appears three times and Layout_11 and Layout_2 twice each.
		shelfTypeList = new ArrayList<ShelfViewCreator.EnumShelfLayoutType>();

		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_9);
		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_11);
		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_1);
		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_11);
		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_2);
		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_2);
		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_1);
		shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_1);
	}

	@Override
	public String getRelUrl() {
		return "/recommend/template";
	}

}
