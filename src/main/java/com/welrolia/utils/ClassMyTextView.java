/*
 * An AppCompatTextView subclass with no behaviour of its own; its three constructors pass straight
 * to the parent, so it can be built in code or inflated from layout XML.
 */
package com.welrolia.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a chosen pack in the product list.
 */
public class ClassMyTextView extends AppCompatTextView {

    public ClassMyTextView(Context context) {
        super(context);
    }

    public ClassMyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassMyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
