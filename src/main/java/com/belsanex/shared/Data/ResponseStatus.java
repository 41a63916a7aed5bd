/*
 * Describes the error status of a service response: a code, message, stack trace and per-field
 * error entries. The numeric code is read from the text before any dot, and toString(boolean)
 * joins the message and entries into one readable line.
 */
package com.belsanex.shared.Data;

import app.helper.LogUtils;

import java.util.List;

public class ResponseStatus {
    public String ErrorCode;

    public int getErrorCode() {
        int errorCodeValue = 0;
        try {
            if (LogUtils.isEmpty(ErrorCode)) {
                return errorCodeValue;
            }
            
            // Only the part before the first dot is parsed, so "404.2" gives 404; an empty or
            // non-numeric code gives 0.
            int subStringCharIndex = ErrorCode.indexOf('.');
            if (subStringCharIndex > -1) {
                errorCodeValue = Integer.parseInt(ErrorCode.substring(0, subStringCharIndex));
            }
            else {
                errorCodeValue = Integer.parseInt(ErrorCode);
            }
        }
        catch (NumberFormatException nfe) {
        }
        return errorCodeValue;
    }

    public String Message;
    public String StackTrace;
    public List<ResponseError> Errors;

    @SuppressWarnings("javadoc")
    public String toString(boolean includeErrorCode) {
        StringBuilder response = new StringBuilder();
        if (includeErrorCode) {
            response.append(this.ErrorCode);
            response.append(": ");
        }

        // Counts the parts written so far, so "; " separates each entry from whatever came before,
        // including the message.
        int errorCount = 0;
        if (!LogUtils.isBlank(this.Message)) {
            response.append(this.Message);
            errorCount++;
        }

        // Iterate through all of the error entries in the API response message body.
        if (this.Errors != null && this.Errors.size() != 0) {
            for (ResponseError error : this.Errors) {
                errorCount++;
                if (errorCount > 1) {
                    response.append("; ");
                }
                response.append(error.ErrorCode).append(" ").append(error.FieldName).
                        append(": ").append(error.Message);
            }
        }
        else if (LogUtils.isBlank(this.Message)) {
            // This fallback appears only when there are neither entries nor a message.
            response.append("No error message available");
        }
        return response.toString();
    }
}
