/*
 * Payment entry activity that adds nothing to BaseWXPayEntryActivity.
 */
package com.melvozo.business.wxapi;

import com.belravex.store.base.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
