package com.torvolin.ttylmessenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvolin.ttylmessenger.util.MessageUtils;

/**
 * Triggered when a message's scheduled time comes. Sends the message whose ID is the long extra
 * MESSAGE_ID.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageUtils.sendMessage(context, intent.getLongExtra("MESSAGE_ID", 0));
	}
}
