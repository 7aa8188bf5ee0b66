package form;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

public final class PortSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object target;

    public PortSelectionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.mode) {
            default: {
                // Manual account form: SSL (0) uses SMTP port 465, STARTTLS (1) port 587; a port typed by hand stays
                EditText port = (EditText) this.target;
                String current = port.getText().toString().trim();
                if (current.isEmpty() || current.equals("465") || current.equals("587")) {
                    port.setText(position == 1 ? "587" : "465");
                }
                return;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
