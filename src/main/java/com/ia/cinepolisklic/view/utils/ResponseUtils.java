/*
 * Turns a failed Retrofit response into one of the app's exception types. The type depends on
 * whether the error body is empty, on the status code, and on whether the body parses as JSON. The
 * exception is returned rather than thrown.
 */
package com.ia.cinepolisklic.view.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ia.cinepolisklic.domain.repository.user.ErrorReponse;
import com.ia.cinepolisklic.exception.CinepolisException;
import com.ia.cinepolisklic.exception.CinepolisHttpException;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.exception.CinepolisUnknownHttpException;

import java.io.IOException;

import retrofit2.Response;

public class ResponseUtils {

    public static CinepolisException processErrorReponse(Response response) {
        try {
            // Reads the whole error body into a string, which consumes it, so the body cannot be
            // read again afterwards.
            String errorBody = response.errorBody().string();
            if (TextUtils.isEmpty(errorBody)) {
                // With no body, a 504 becomes a network error; any other code, e.g. 500, becomes
                // an unknown HTTP error with the status message and code.
                if (response.code() == 504) {
                    return new CinepolisNetworkException("Network error");
                } else {
                    return new CinepolisUnknownHttpException(response.message(), response.code());
                }
            } else {
                Gson gson = new Gson();

                // A non-empty body is parsed with Gson, and its message is kept together with the
                // HTTP status code.
                ErrorReponse error = gson.fromJson(errorBody, ErrorReponse.class);

                return new CinepolisHttpException(error.getMessage(), response.code());
            }
        } catch (IOException exeption) {
            // A failed read keeps its cause; malformed JSON, below, falls back to the HTTP status
            // message instead of the body text.
            return new CinepolisUnknownHttpException("Error parsing message", exeption, response.code());
        } catch (JsonSyntaxException exeption) {
            return new CinepolisUnknownHttpException(response.message(), response.code());
        }
    }
}
