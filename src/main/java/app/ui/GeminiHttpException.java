package app.ui;

import java.io.IOException;

public final class GeminiHttpException extends IOException
{
    public final int statusCode;

    public GeminiHttpException(int statusCode)
    {
        super(D1.a_2.k(statusCode, "Gemini HTTP "));
        this.statusCode = statusCode;
    }
}
