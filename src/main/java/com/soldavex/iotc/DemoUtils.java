package com.soldavex.iotc;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cells of one channel grid page.
 */
public class DemoUtils {

	/**
	 * @param sum        cells in one layout template
	 * @param views      cells on the page
	 * @param columnSpan span of a template's big cell (columns and rows)
	 * @param isSame     all cells 1x1; otherwise the first cell of each template is big, as in
	 *                   the 6-view page: one 2x2 cell and five 1x1 cells on 3 columns
	 */
	public List<DemoItem> moarItems(int sum, int views, int columnSpan, boolean isSame) {
		List<DemoItem> items = new ArrayList<DemoItem>();
		for (int i = 0; i < views; i++) {
			if (!isSame && sum > 0 && i % sum == 0 && columnSpan > 1) {
				items.add(new DemoItem(columnSpan, columnSpan));
			} else {
				items.add(new DemoItem(1, 1));
			}
		}
		return items;
	}
}
