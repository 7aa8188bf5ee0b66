package app.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
	public final Object first;
	public final Object second;
	public final Object third;
	public final Serializable fourth;
	
	public final int kind;

	public DialogClickHandler2(MainActivity address, Object objectArg, Object objectArg2, Object objectArg3, Serializable serializable, int i) {
		kind = i;
		activity = address;
		first = objectArg;
		second = objectArg2;
		third = objectArg3;
		fourth = serializable;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int dialogId) {
		switch (kind) {
			case 0:
				final Uri uri = (Uri) first;
				final ZoomableImageView preview = (ZoomableImageView) second;
				final Bitmap bitmap = (Bitmap) third;
				final boolean[] flag = (boolean[]) fourth;
				final MainActivity mainActivity = activity;
				try {
					final Uri saved = mainActivity.copyWallpaper(uri);
					final float[] offsets = MainActivity.computeCropOffsets(preview.bitmap,
							preview.getWidth(), preview.getHeight(), preview.panX, preview.panY, preview.zoom);
					mainActivity.getSharedPreferences("appearance", 0).edit().putString("wallpaper", saved.toString())
							.putFloat("wallpaper_focus_x", offsets[0]).putFloat("wallpaper_focus_y", offsets[1])
							.putFloat("wallpaper_zoom", preview.zoom).apply();
					Bitmap previous = mainActivity.wallpaperBitmap;
					mainActivity.wallpaperUri = saved.toString();
					mainActivity.wallpaperBitmap = bitmap;
					mainActivity.loadWallpaper();
					if (previous != null) {
						if (previous != bitmap) {
							if (!previous.isRecycled())
								previous.recycle();
						}
					}
					flag[0] = true;
					Toast.makeText(mainActivity, R.string.wallpaper_saved, Toast.LENGTH_SHORT).show();
					return;
				} catch (Exception unused) {
					Toast.makeText(mainActivity, R.string.wallpaper_save_failed, Toast.LENGTH_LONG).show();
					return;
				}
			case 1:
				final JSONArray drafts = (JSONArray) first;
				String searchQuery2 = (String) second;
				final String mimeType = (String) third;
				final String path = (String) fourth;
				final JSONObject template = drafts.optJSONObject(dialogId);
				if (template != null) {
					final MainActivity activity2 = activity;
					searchQuery2 = searchQuery2.regionMatches(true, 0, "Re:", 0, 3) ? searchQuery2
							: "Re: ".concat(searchQuery2);
					final SpannableString content = MailAppUtils.htmlToSpannable(null, template.optString("body"),
							template.optString("html"));
					activity2.openComposer(mimeType, searchQuery2, path, content, true, false);
					return;
				}
				return;
			default:
				String accountKey = (String) first;
				String displayName = (String) second;
				final MailMessage mailMessage = (MailMessage) third;
				final ArrayList fileList = (ArrayList) fourth;
				final List singleItem = Collections.singletonList(mailMessage);
				MainActivity mainActivity3 = activity;
				String folderName = (String) fileList.get(dialogId);
				mainActivity3.putFolderEntry(accountKey, displayName, folderName, singleItem);
		}
	}

	public final MainActivity activity;
}
