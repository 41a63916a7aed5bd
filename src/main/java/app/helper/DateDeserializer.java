/*
 * Gson deserializer that parses a JSON string into a Date in GMT, using the REST client's date
 * pattern read on every call; an unparseable string becomes a JsonParseException that carries the
 * bad value.
 */
package app.helper;

import com.belsanex.shared.service.RestClient;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deserializes dates in the REST JSON date format (GMT).
 */
public class DateDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        final String date = element.getAsString();

        // A fresh formatter per call keeps SimpleDateFormat state from being shared between
        // concurrent deserializations.
        final SimpleDateFormat formatter = new SimpleDateFormat(RestClient.getJsonDateFormat(), Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            throw new JsonParseException("Could not parse date " + date, e);
        }
    }
}
