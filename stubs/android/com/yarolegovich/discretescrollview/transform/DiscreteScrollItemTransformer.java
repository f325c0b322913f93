/* Stand-in for DiscreteScrollView's DiscreteScrollItemTransformer (not served here): changes an item
 * by its position, the distance of its centre from the view's centre in item widths (0 = centred,
 * -1 = one item to the left, 1 = one item to the right). */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
