package callbacks;

import android.widget.Toast;

import app.tasks.OnFailureListener;

import com.rallavia.gurumail.MainActivity;

import java.util.Locale;

public final class ModelDownloadListener implements OnFailureListener {
    public final int mode;
    public final MainActivity activity;
    public final String language;

    public ModelDownloadListener(MainActivity activity, int mode, String language) {
        this.mode = mode;
        this.activity = activity;
        this.language = language;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (this.mode) {
            default: {
                // A translation model of downloadTranslationModels could not be downloaded (runs on the main thread)
                String name = Locale.forLanguageTag(this.language).getDisplayLanguage();
                String text = "Download del modello non riuscito: " + (name.isEmpty() ? this.language : name);
                if (exception != null && exception.getMessage() != null) {
                    text = text + " (" + exception.getMessage() + ")";
                }
                Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
