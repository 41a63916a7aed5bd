/*
 * Gson adapter that writes a Guid as its upper-case string and reads it back through
 * Guid.fromString with allowNull true, so the parsing rules in Guid decide what is accepted.
 */
package com.belsanex.shared.util;

import androidx.annotation.Keep;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

@Keep
public class GuidTypeAdapter implements JsonSerializer<Guid>, JsonDeserializer<Guid>, InstanceCreator<Guid>
{
    public Guid createInstance(Type type)
    {
        // A null string with allowNull true returns null, so Gson receives null rather than a new
        // instance.
        return Guid.fromString(null, true);
    }

    public Guid deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        final String value = json.getAsJsonPrimitive().getAsString();
        // A blank string becomes null, while the EMPTY value or malformed text throws
        // InvalidOrMissingGuidException.
        return Guid.fromString(value, true);
    }

    public JsonElement serialize(Guid src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src.toString());
    }
}
