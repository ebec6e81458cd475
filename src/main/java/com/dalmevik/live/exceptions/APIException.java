/*
 * Holds the HTTP status code of a failed API call and sorts it into one of three kinds, so callers
 * can check getExceptionType instead of parsing the response body. Only an unauthorized status
 * with a non-null body is inspected further, and every other path ends as API_ERROR.
 */
package com.dalmevik.live.exceptions;

import android.content.Context;

import com.dalmevik.live.application.Commons;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an API exception.
 */
public class APIException extends Exception {

    public static final String TAG = "api_exception";
    private static final String UNLINKED_ACCOUNT = "uid";
    private static final String EXPIRED_TOKEN = "token";
    private Context context;
    private int errorCode;
    private ExceptionType exceptionType;

    /**
     * Initializes an APIException.
     *
     * @param errorCode error code
     */
    public APIException(int errorCode, Context context, JSONObject jsonObject) {
        this.errorCode = errorCode;
        this.context = context;
        if (errorCode == Commons.HTTP_STATUS_UNAUTHORIZED && jsonObject != null) {
            String codeAttribute = null;
            // A missing error_type object or attribute_key throws JSONException, which leaves
            // codeAttribute null and so yields API_ERROR below.
            try {
                JSONObject errorJsonObject = jsonObject.getJSONObject("dalmevik:error_type");
                codeAttribute = errorJsonObject.getString("attribute_key");
            } catch (JSONException e) {
                //Nothing to do at this point, handled in the if below, just send to generic error code
            }

            // matches needs the whole attribute to fit the pattern, so "token" maps to expired
            // token and "uid" to unlinked account, while a value such as "token_x" falls to
            // API_ERROR.
            if (codeAttribute != null) {
                if (codeAttribute.matches(EXPIRED_TOKEN)) {
                    exceptionType = ExceptionType.API_ERROR_EXPIRED_TOKEN;
                } else if (codeAttribute.matches(UNLINKED_ACCOUNT)) {
                    exceptionType = ExceptionType.API_ERROR_UNLINKED_ACCOUNT;
                } else {
                    exceptionType = ExceptionType.API_ERROR;
                }
            } else {
                exceptionType = ExceptionType.API_ERROR;
            }
        } else {
            exceptionType = ExceptionType.API_ERROR;
        }
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public enum ExceptionType {
        API_ERROR,
        API_ERROR_EXPIRED_TOKEN,
        API_ERROR_UNLINKED_ACCOUNT,
    }
}
