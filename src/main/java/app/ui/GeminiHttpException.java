package app.ui;

import java.io.IOException;

public final class GeminiHttpException extends IOException
{
    public final int statusCode;

    public GeminiHttpException(int statusCode)
    {
        super(androidx.activity.f_2.j(statusCode, "Gemini HTTP "));
        this.statusCode = statusCode;
    }
}
