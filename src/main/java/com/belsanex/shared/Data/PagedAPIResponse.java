package com.belsanex.shared.Data;

/**
 *
 * A set of properties that correspond to a paginated response for an API call.
 *
 */
public class PagedAPIResponse
        extends ServiceResponse
{
    // Public Properties

    /** The current page number. */
    public int Page;

    /** The count of the total number of items per page. */
    public int PageSize;

    /** The total count of pages available. */
    public int PageCount;

    /** The total count of the number of items available on all pages combined. */
    public int TotalCount;
}
