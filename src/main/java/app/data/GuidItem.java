/*
 * Contract for items that expose a Guid for lookup.
 */
package app.data;

import com.belsanex.shared.util.Guid;

/**
 * An item that CircularList can find by its guid.
 */
public interface GuidItem {
    Guid getGuid();
}
