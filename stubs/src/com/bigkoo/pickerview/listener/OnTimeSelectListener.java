// Stand-in for Android-PickerView's time listener (com.bigkoo.pickerview.listener): called with the picked date.
// (Java: callers override it with Date and with Date?.)
package com.bigkoo.pickerview.listener;

import android.view.View;
import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
