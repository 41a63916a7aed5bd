/*
 * Wraps a UUID as an immutable identifier that refuses the reserved EMPTY value on most paths.
 * fromString parses text: blank input gives null when allowNull is true and otherwise throws
 * InvalidOrMissingGuidException of kind MISSING, the EMPTY value throws MISSING, and unparseable
 * text throws INVALID. Text output is upper case, and equality compares the wrapped UUID, against
 * either another Guid or a bare UUID.
 */
package com.belsanex.shared.util;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.MessageBuilder;
import app.helper.LogUtils;

import com.belsanex.shared.InvalidOrMissingGuidException;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings({"unused"})
@Keep
public final class Guid implements Comparable<Guid>, Serializable
{
    @NonNull
    public final UUID value;

    @NonNull
    public static final UUID EMPTY_UUID = UUID.fromString("00000000-0000-0000-0000-00000000");

    @NonNull
    public static final Guid EMPTY = new Guid(EMPTY_UUID, false);


    public Guid(@NonNull final UUID value)
    {
        this(value, true);
    }


    @Nullable
    public static Guid fromString(@Nullable final String value)
    {
        return Guid.fromString(value, true);
    }


    @Nullable
    public static Guid fromUuidOrNull(@Nullable final String uuid)
    {
        if (LogUtils.isBlank(uuid)) {
            return null;
        }
        return Guid.fromString(uuid);
    }

    @NonNull
    public static Guid randomGuid()
    {
        return new Guid(UUID.randomUUID(), true);
    }

    @NonNull
    public Guid copy()
    {
        // Round-trips through text, so copying EMPTY throws MISSING.
        return Guid.fromString(this.value.toString());
    }

    @Override
    public boolean equals(@Nullable final Object obj)
    {
        if (obj instanceof Guid)
        {
            final Guid guid = (Guid) obj;
            return this.value.equals(guid.value);
        }
        else if (obj instanceof UUID) {
            return this.value.equals(obj);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Derived only from the wrapped UUID's hash, so Guids that are equal also hash equally.
        return value.hashCode() * -3;
    }

    @NonNull
    @Override
    public String toString()
    {
        // UUID.fromString accepts hex digits in either case, so this upper-case form parses back.
        return this.value.toString().toUpperCase(Locale.US);
    }

    public static final long serialVersionUID = -4057060799518618890L;

    @Nullable
    public static Guid fromString(@Nullable final String guid, final boolean allowNull)
    {
        if (LogUtils.isBlank(guid))
        {
            if (allowNull)
            {
                return null;
            }
            throw
                new InvalidOrMissingGuidException("Empty Guid", InvalidOrMissingGuidException.GuidErrorKind.MISSING);
        }

        try
        {
            Guid result = new Guid(UUID.fromString(guid), true);

            if (Guid.EMPTY.equals(result))
            {
                throw
                    new InvalidOrMissingGuidException("Empty Guid", InvalidOrMissingGuidException.GuidErrorKind.MISSING);
            }

            return result;
        }
        catch (IllegalArgumentException e)
        {
            // Parse failures from UUID.fromString are reported as INVALID, with the original
            // exception kept as the cause.
            throw new InvalidOrMissingGuidException(MessageBuilder.concat("Could not parse the Guid: ", guid), e, InvalidOrMissingGuidException.GuidErrorKind.INVALID);
        }
    }

    public Guid(@NonNull UUID guid, boolean failOnEmpty)
    {
        if (failOnEmpty && EMPTY_UUID.equals(guid))
        {
            throw
                new InvalidOrMissingGuidException("Empty Guid", InvalidOrMissingGuidException.GuidErrorKind.MISSING);
        }
        this.value = guid;
    }

    @Override
    public int compareTo(@Nullable Guid other)
    {
        if (other == null)
        {
            // Returning -1 orders any Guid before null.
            return -1;
        }
        return this.value.compareTo(other.value);
    }
}
