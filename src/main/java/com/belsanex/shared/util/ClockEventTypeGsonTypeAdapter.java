/*
 * Lets Gson read and write ClockEventType as a plain JSON string. serialize writes the enum's
 * toString value, deserialize looks the text up through getByApiString, and createInstance gives
 * None whenever Gson needs an instance without reading JSON.
 */
package com.belsanex.shared.util;

import androidx.annotation.Keep;

import com.belsanex.shared.enums.ClockEventType;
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
public class ClockEventTypeGsonTypeAdapter implements JsonSerializer<ClockEventType>, JsonDeserializer<ClockEventType>, InstanceCreator<ClockEventType>
{
    public ClockEventType createInstance(Type type)
    {
        return ClockEventType.None;
    }

    public ClockEventType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // getAsJsonPrimitive throws if the element is an object or an array, so only scalar JSON
        // values are accepted.
        final String value = json.getAsJsonPrimitive().getAsString();
        return ClockEventType.getByApiString(value);
    }

    public JsonElement serialize(ClockEventType src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src.toString());
    }
}
