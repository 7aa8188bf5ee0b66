/*
 * Captures the activity's screen state at one moment: layout views, account and folder
 * identifiers, filter values, the message list and pending-undo data are read from a MainActivity
 * in the constructor and held in fields. Every field except dirty is final, so a ContentTag keeps
 * what was current when it was built, and later reassignment of the activity's own fields does not
 * reach it.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public final class ContentTag {
	public final FrameLayout contentFrame;
	public final LinearLayout contentLayout;
	public final LinearLayout contentLayout2;
	public final LinearLayout headerLayout2;
	public final LinearLayout bottomBar2;

	public final MessageListView messageListView;
	public final LinearLayout actionBarLayout;
	public final boolean bottomPaddingApplied;
	public final int bottomInset;
	public final String accountEmail;
	public final String accountName;
	public final String currentFolder2;
	public final String activeAccountKey;
	public final List messageList;
	public final boolean multiAccountMode;
	public final String multiInboxKey;
	public final String currentAccount3;
	public final String ccText;
	public final String savedFolder;
	public final List accountList;
	public final boolean filterActive;
	public final String fallbackKey;
	public final IdentityHashMap messageAccounts;
	public final String filterText;
	public final String currentAccount;
	public final String backLabel;

	public final int buttonColor;

	public final ArrayList attachmentUris;
	public final ArrayList rowViews;
	public final boolean hasPendingUndo;
	/**
	 * The only mutable field; it starts false and the constructor never sets it.
	 */
	public boolean dirty;
	public final Runnable pendingAction;

	public ContentTag(final MainActivity state) {
		contentFrame = state.contentFrame;
		contentLayout = state.contentLayout;
		contentLayout2 = state.contentLayout2;
		headerLayout2 = state.headerLayout2;
		bottomBar2 = state.bottomBar2;
		messageListView = state.messageListView;
		actionBarLayout = state.actionBarLayout;
		bottomPaddingApplied = state.bottomPaddingApplied;
		bottomInset = state.bottomInset;
		accountEmail = state.accountEmail;
		accountName = state.accountName;
		currentFolder2 = state.currentFolder2;
		activeAccountKey = state.activeAccountKey;
		messageList = state.messageList;
		multiAccountMode = state.multiAccountMode;
		multiInboxKey = state.multiInboxKey;
		currentAccount3 = state.currentAccount3;
		ccText = state.ccText;
		savedFolder = state.savedFolder;
		accountList = state.accountList;
		filterActive = state.filterActive;
		fallbackKey = state.fallbackKey;
		// The map and the two ArrayLists are copied, so later adds or removes on the activity's
		// collections leave this snapshot unchanged; messageList and accountList share the
		// activity's list objects instead.
		messageAccounts = new IdentityHashMap<>(state.messageAccounts);
		filterText = state.filterText;
		currentAccount = state.currentAccount;
		backLabel = state.backLabel;
		buttonColor = state.buttonColor;
		attachmentUris = new ArrayList<>(state.attachmentUris);
		rowViews = new ArrayList<>(state.rowViews);
		hasPendingUndo = state.hasPendingUndo;
		pendingAction = state.pendingAction;
	}
}
