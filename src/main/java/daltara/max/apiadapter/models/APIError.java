package daltara.max.apiadapter.models;

import com.google.gson.Gson;

import retrofit2.Response;

/**
 * The error a server answers with: its JSON "message", or the HTTP reason when the body holds none.
 */
public class APIError {
    private String message;

    public String getMessage() {
        return message;
    }

    public static APIError parseError(Response<?> response) {
        APIError error = null;
        try {
            error = new Gson().fromJson(response.errorBody().charStream(), APIError.class);
        } catch (Exception ignored) {
        }
        if (error == null || error.message == null) {
            error = new APIError();
            error.message = response.message();
        }
        return error;
    }
}
