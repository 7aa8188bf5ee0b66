package com.rallavia.gurumail;
import android.widget.TextView;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.ui.PendingAction;

public class MainActivity extends FragmentActivity {

    public int strokeColor;
    public boolean isBatchUpdating;
    public String detailsLabel = "";
    // Pending actions grouped by key
    public final HashMap<String, List<PendingAction>> folderStates = new HashMap<>();

    // Keys that are already queued
    public final HashSet<String> listenerSet = new HashSet<>();

    // Keys waiting to be processed
    public final ArrayDeque<String> keyQueue = new ArrayDeque<>();


    public final void enqueueView(String folderState, String emailTitle, String folderName,
                             String account, TextView view, int maxLabelWidthPx) {

        String key = f_2.m(folderName, "_", account);
        PendingAction action = new PendingAction(folderState, emailTitle, folderName, account, view, maxLabelWidthPx);

        // Add to map
        folderStates
                .computeIfAbsent(key, k -> new ArrayList<>())
                .add(action);

        // Prevent double processing for same key
        if (!listenerSet.add(key)) return;

        // Queue the key for processing
        keyQueue.addLast(key);

        showTranslationDialog();
    }

}
