/*
 * Receives the read and trash broadcasts from mail notifications and hands them to
 * MailNotificationAction as one-time background work. The notification key and action travel as
 * input data, and the work is enqueued under a name built from the key, so requests for the same
 * notification share one unique-work slot.
 */
package com.rallavia.gurumail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.ConstantUtils;

import app.mail.worker.Constraints;
import app.mail.worker.InputData;
import app.mail.worker.OneTimeWorkBuilder;
import app.mail.worker.WorkManager;
import app.mail.worker.WorkRequest;
import app.mail.worker.WorkRequestBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import workspec.WorkSpec;

import network.NetworkRequestHolder;

import support.WorkRequestValidator;

import app.ui.FilterContext;
import app.ui.MailAppUtils;

import collections.Sets;

public final class MailNotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String notificationKey = intent.getStringExtra("notification_key");

        // Other actions, a missing key or a notification whose stored data is gone are ignored
        // without scheduling anything.
        if (notificationKey != null && ("read".equals(action) || "trash".equals(action))) {
            FilterContext item = MailAppUtils.loadMailNotification(context, notificationKey);
            if (item != null) {
                WorkRequestBuilder builder = new OneTimeWorkBuilder(MailNotificationAction.class);

                LinkedHashMap map = new LinkedHashMap();
                map.put("key", notificationKey);
                map.put("action", action);

                InputData inputData = new InputData(map);
                WorkRequestValidator.validate(inputData);
                builder.workSpec.input = inputData;

                Object networkType = NetworkRequestHolder.networkType;
                LinkedHashSet tags = new LinkedHashSet();
                NetworkRequestHolder networkRequest = new NetworkRequestHolder(null);
                Set tagSet = Sets.unmodifiableSet(tags);
                // Same constraint arguments as MailWatch builds for its own requests.
                Constraints constraints = new Constraints(networkRequest, 2, false, false, false, false, -1L, -1L, tagSet);
                builder.workSpec.constraints = constraints;

                // On API 31 and above the work spec is marked expedited and given out-of-quota
                // policy 1, the same settings scheduleNow applies with autostart.
                if (Build.VERSION.SDK_INT >= 31) {
                    ConstantUtils.requireNonNullMessage(1, "policy");
                    WorkSpec mutableWork = builder.workSpec;
                    mutableWork.expedited = true;
                    mutableWork.outOfQuotaPolicy = 1;
                }

                WorkRequest request = builder.build();
                // For key k1 the unique name is mail-action-k1; policy 2 governs how a second tap
                // on the same notification treats work already queued under that name.
                WorkManager.getInstance(context).enqueueUniqueWork("mail-action-".concat(notificationKey), 2, request);
            }
        }
    }
}
