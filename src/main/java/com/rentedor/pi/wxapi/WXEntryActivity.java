/*
 * Activity class that adds nothing of its own, taking all behavior from EntryActivity.
 */
package com.rentedor.pi.wxapi;

public class WXEntryActivity extends EntryActivity {

}
