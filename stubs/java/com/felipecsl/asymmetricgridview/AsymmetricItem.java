// Stand-in for AsymmetricGridView's com.felipecsl.asymmetricgridview.AsymmetricItem (the served 2.0.1
// has another API): how many grid columns and rows an item covers.
package com.felipecsl.asymmetricgridview;

public interface AsymmetricItem {
    int getColumnSpan();

    int getRowSpan();
}
