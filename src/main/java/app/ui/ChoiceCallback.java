package app.ui;

// Receives the answer of a two-button choice (BooleanDialogClick: false / true).
public interface ChoiceCallback {
    void accept(Boolean value);
}
