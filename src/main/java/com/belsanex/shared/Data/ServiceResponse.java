package com.belsanex.shared.Data;

import app.helper.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for web-service responses. The {@link ResponseStatus status} holds any error
 * information, and the {@link #hasErrors() hasErrors()} method tells whether any is present.
 */
@SuppressWarnings("WeakerAccess")
public class ServiceResponse
        implements IServiceResponse {
    /*
     * Public Properties
     */

    /**
     * The {@link ResponseStatus} object reference for this instance.
     */
    public ResponseStatus responseStatus;

    /**
     * The responseStatus field.
     */
    @Override
    public ResponseStatus getResponseStatus()
    {
        return responseStatus;
    }

    /**
     * Returns {@code true} if the response status has an error code or
     * at least one error entry.
     */
    @Override
    public boolean hasErrors() {
        boolean result = false;

        if (this.responseStatus != null) {
            // Any non-empty ErrorCode counts as an error, even a code that getErrorCode parses to
            // 0.
            result = !LogUtils.isEmpty(this.responseStatus.ErrorCode);

            if (!result) {
                result = this.responseStatus.Errors != null && this.responseStatus.Errors.size() > 0;
            }
        }

        return result;
    }

    public void merge(ServiceResponse added) {
        // added must not be null; its null status is treated as nothing to merge.
        if (added.getResponseStatus() == null) {
            // Nothing to merge.
            return;
        }

        if (getResponseStatus() == null) {
            setResponseStatus(new ResponseStatus());
        }

        // An empty Errors list is created even when added has none. After a merge, Errors is never
        // null.
        if (getResponseStatus().Errors  == null) {
            getResponseStatus().Errors = new ArrayList<ResponseError>();
        }

        if (added.getResponseStatus().Errors != null) {
            getResponseStatus().Errors.addAll(added.getResponseStatus().Errors);
        }

        // Scalar fields from added only fill blanks; values already set here are kept. The first
        // non-blank code, message and trace win.
        if (LogUtils.isBlank(getResponseStatus().ErrorCode) &&
                !LogUtils.isBlank(added.getResponseStatus().ErrorCode)) {
            getResponseStatus().ErrorCode = added.getResponseStatus().ErrorCode;
        }

        if (LogUtils.isBlank(getResponseStatus().Message) &&
                !LogUtils.isBlank(added.getResponseStatus().Message)) {
            getResponseStatus().Message = added.getResponseStatus().Message;
        }

        if (LogUtils.isBlank(getResponseStatus().StackTrace) &&
                !LogUtils.isBlank(added.getResponseStatus().StackTrace)) {
            getResponseStatus().StackTrace = added.getResponseStatus().StackTrace;
        }
    }

    /**
     * The responseStatus field.
     */
    @Override
    public void setResponseStatus(ResponseStatus responseStatus)
    {
        this.responseStatus = responseStatus;
    }
}
