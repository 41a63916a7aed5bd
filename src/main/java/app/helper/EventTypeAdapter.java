/*
 * Gson adapter that writes an IEventType as the bare string from getType(). It reads such a string
 * back by asking the injected factory for the matching instance, so event types round-trip as
 * plain JSON strings. When Gson needs a fresh instance, it receives the factory's entry for
 * "none".
 */
package app.helper;

import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.enums.IEventType;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

@SuppressWarnings("rawtypes")
public class EventTypeAdapter implements JsonSerializer, JsonDeserializer, InstanceCreator
{

    public final IEventFactory factory;

    public EventTypeAdapter(IEventFactory factory)
    {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
    {
        IEventType type = (IEventType) src;
        return new JsonPrimitive(type.getType());
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // Throws if the JSON value is not a primitive, such as an object or array.
        String str = json.getAsJsonPrimitive().getAsString();
        return this.factory.getByStringType(str);
    }

    @Override
    public Object createInstance(Type type) {
        return this.factory.getByStringType("none");
    }
}
