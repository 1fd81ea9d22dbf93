package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Holds one HTTP result. The body is parsed into type as soon as it is set, but only for status
 * 200.
 */
public class HttpResponse<T> {
    @NonNull
    public String body;
    public int code;
    @Nullable
    public final Class<T> type;
    @NonNull
    public final HttpCallback<T> parser;

    @Nullable
    public T parsed;

    public void setCode(int code) {
        this.code = code;
    }

    // Getter for parsed content
    @Nullable
    public T getParsed() {
        return parsed;
    }

    public void setBody(@Nullable String body){
        this.body = body;
        this.parseBody();
    }

    /**
     * type and parser are assigned before setCode and setBody. setBody triggers parseBody, which
     * reads both type and code.
     */
    public HttpResponse(int code, @Nullable String body, @Nullable Class<T> clazz, @NonNull HttpCallback<T> parser) {
        this.type = clazz;
        this.parser = parser;
        this.setCode(code);
        this.setBody(body);
    }

    // Getter methods for body, code, etc.
    @Nullable
    public String getBody() { return body; }

    // Checks that a body is present and the code is 200
    public boolean isSuccess() {
        int code = this.code;
        return this.body != null && code == 200;
    }

    // Checks for the error codes 400 or 413
    public boolean isRetryableError() {
        int code = this.code;
        return code == 400 || code == 413;
    }

    public int getCode() {
        return code;
    }

    public boolean hasType() {
        return this.type != null;
    }

    // Parses the body when a target type is set and the code is 200
    public final void parseBody() {
        // With no type or a non-200 code, parsed keeps its previous value.
        if (!hasType() || this.code != 200) {
            return;
        }
        try {
            this.parsed = new Gson().fromJson(this.body, this.type);
        } catch (JsonSyntaxException e) {
            ErrorLogger.log(e);
        }
    }
}
