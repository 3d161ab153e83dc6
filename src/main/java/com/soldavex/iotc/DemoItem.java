package com.soldavex.iotc;

import com.felipecsl.asymmetricgridview.AsymmetricItem;

/**
 * One cell of a channel grid page: how many columns and rows it spans.
 */
public class DemoItem implements AsymmetricItem {

	private final int columnSpan;
	private final int rowSpan;

	public DemoItem(int columnSpan, int rowSpan) {
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
	}

	@Override
	public int getColumnSpan() {
		return columnSpan;
	}

	@Override
	public int getRowSpan() {
		return rowSpan;
	}
}
